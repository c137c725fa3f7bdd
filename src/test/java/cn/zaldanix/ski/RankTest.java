/*
 * Drives SkiOrderActivity against rankings built from the runs listed in server.runs: twelve at
 * field 101 and one at field 201. The helpers read the my-rank label, the adapter's row maps by
 * key, and the name colour of a freshly built row view. Each test builds the screen and awaits the
 * asynchronous load before asserting. The tab buttons switch between rankings that were already
 * loaded. The my-rank label pages to the user's block, the title opens the ski-area picker, and a
 * preselected field that has no runs makes the load fail.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.ski.common.PreferenceUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import skiserver.SkiServer;

/** The rank tab on rankings the server stand-in builds from reported runs. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends TestServer {
	private Context app;
	private SharedPreferences prefs;
	private SkiOrderActivity screen;

	/** Eleven other skiers faster than this device at Nanshan, and one slower at Wanlong. */
	@Before
	public void setUp() {
		app = resetStorage();
		prefs = PreferenceUtils.getCodePreferences(app);
		// Cleared so the rankings hold only the runs added below.
		server.runs.clear();
		for (int i = 1; i <= 11; i++) {
			// Skier i has a max speed of 10+i and a distance of 100*i. So skier11 tops the
			// max-speed list at 21, shown as 21 × 3.6 = 75.60 km/h.
			server.runs.add(run("device-" + i, "skier" + i, "101", 10 + i, 100 * i));
		}
		// With a max of 5, "me" is last by speed at field 101. Its distance of 5000 heads the
		// distance tab.
		server.runs.add(run("device-a", "me", "101", 5, 5000));
		server.runs.add(run("device-w", "wan", "201", 3, 50));
	}

	private static SkiServer.Run run(String device, String name, String field, double maxSpeed, double distance) {
		SkiServer.Run r = new SkiServer.Run();
		r.device = device;
		r.username = name;
		r.skifield = field;
		r.maxSpeed = maxSpeed;
		// The average is half the max, so skier11's average of 10.5 shows as 37.80 km/h.
		r.averageSpeed = maxSpeed / 2;
		r.distance = distance;
		r.occurtime = 1700000000;
		return r;
	}

	private String mine() {
		return ((TextView) screen.findViewById(R.id.myselft_order)).getText().toString();
	}

	private ListAdapter rows() {
		return ((ListView) screen.findViewById(R.id.listview)).getAdapter();
	}

	@SuppressWarnings("unchecked")
	private String row(int position, String key) {
		return ((Map<String, String>) rows().getItem(position)).get(key);
	}

	/**
	 * Builds a new row view from the adapter instead of reading a child of the list, so the colour
	 * can be read whether or not the list has been laid out.
	 */
	private int colour(int position) {
		View view = rows().getView(position, null, (ListView) screen.findViewById(R.id.listview));
		return ((TextView) view.findViewById(R.id.name)).getCurrentTextColor();
	}

	@Test
	public void firstLoadTabsMyRankAndSharing() throws Exception {
		screen = Robolectric.buildActivity(SkiOrderActivity.class).setup().get();
		await(() -> mine().startsWith("您击败了"));
		// Overall there are thirteen runs. Only wan (max 3) is slower than me (max 5), so me ranks
		// 12; beating 1 of 13 is about 7.7%, shown as 8%.
		assertEquals("您击败了 8% 用户　排名第 12", mine());
		// Only ten of the thirteen runs fit on the first page.
		assertEquals(10, rows().getCount());
		assertEquals("skier11", row(0, "name"));
		assertEquals("75.60 km/h", row(0, "speed"));

		// No await follows a tab click: every ranking arrived with the first load, so switching is
		// synchronous.
		screen.findViewById(R.id.avg_speed).performClick();
		assertEquals("37.80 km/h", row(0, "speed"));
		screen.findViewById(R.id.total_distance).performClick();
		assertEquals("me", row(0, "name"));
		assertEquals("5000.00 m", row(0, "speed"));
		// Me's own row is drawn in red, and the other rows in the order_ski colour.
		assertEquals(app.getResources().getColor(R.color.red), colour(0));
		assertEquals(app.getResources().getColor(R.color.order_ski), colour(1));
		// Switching back to max speed first means the my-rank page below is the one that holds
		// rank 12 by speed.
		screen.findViewById(R.id.max_speed).performClick();

		// my rank: the page that holds rank 12, numbered from 11, my row in red
		screen.findViewById(R.id.myselft_order).performClick();
		// Thirteen runs leave three rows on the page that starts at 11, so a count of 3 shows that
		// the my-rank page has loaded. The label is awaited too, because the load sets it again.
		await(() -> rows() != null && rows().getCount() == 3 && mine().startsWith("您击败了"));
		assertEquals("11", row(0, "order"));
		assertEquals("me", row(1, "name"));
		assertEquals("12", row(1, "order"));
		assertEquals(app.getResources().getColor(R.color.red), colour(1));

		screen.findViewById(R.id.share).performClick();
		// The share action opens an alert dialog, and its message holds the text to be shared.
		String share = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(share, share.startsWith("内容：#雪道先锋#的排行榜很赞"));
	}

	@Test
	public void choosingASkiAreaReloadsItsRanking() throws Exception {
		screen = Robolectric.buildActivity(SkiOrderActivity.class).setup().get();
		await(() -> mine().startsWith("您击败了"));
		// The title starts the ski-area picker, and the intent it sent is captured to build that
		// picker.
		screen.findViewById(R.id.title).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		ShowSnowActivity list = Robolectric.buildActivity(ShowSnowActivity.class, choose).setup().get();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.listview);
		assertEquals("总排名", ((TextView) view.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// The flat position converts the packed group/child position into the list index that
		// performItemClick needs. Child 0 of group 0 is the area that comes back as the title
		// asserted below.
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		view.performItemClick(new View(list), flat, 0);
		// receiveResult hands the picker's result intent to the screen, as the system would when
		// the picker finishes.
		shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("北京南山滑雪场", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		// At field 101, me is last of twelve and beats no one, hence 0% and rank 12.
		await(() -> mine().equals("您击败了 0% 用户　排名第 12") && rows() != null);
		assertEquals(10, rows().getCount());
		// A normal page load numbers its rows from 1, unlike the my-rank page.
		assertEquals("page 1 numbers from 1", "1", row(0, "order"));
		assertEquals(app.getResources().getColor(R.color.order_ski), colour(1));

		screen.findViewById(R.id.share).performClick();
		String share = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The max speed of 5 appears as 5.0km/h and the average of 2.5 as 2.5km/h, so the share
		// text uses the stored value without the 3.6 conversion.
		assertTrue(share, share.startsWith("内容：我在北京南山滑雪场的极速排行榜中，击败了0%人，最高速度达到5.0km/h！"));
		screen.findViewById(R.id.avg_speed).performClick();
		screen.findViewById(R.id.share).performClick();
		share = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(share, share.startsWith("内容：我在北京南山滑雪场的均速排行榜中，击败了0%人，平均速度达到2.5km/h！"));

		// the overall entry goes back to all ski areas
		screen.findViewById(R.id.title).performClick();
		choose = shadowOf(screen).getNextStartedActivity();
		list = Robolectric.buildActivity(ShowSnowActivity.class, choose).setup().get();
		((ExpandableListView) list.findViewById(R.id.listview)).getChildAt(0).performClick();
		shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("总排名", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		await(() -> mine().equals("您击败了 8% 用户　排名第 12"));
		// The overall reload keeps the average-speed tab that was chosen earlier.
		assertEquals("the average speed tab stays", "37.80 km/h", row(0, "speed"));
		assertEquals("1", row(0, "order"));
	}

	@Test
	public void aFailedLoadSaysSo() throws Exception {
		// Field 999 is preselected, and none of the runs uses it.
		prefs.edit().putLong(PreferenceUtils.SKI_FIELD_ID, 999).commit();
		screen = Robolectric.buildActivity(SkiOrderActivity.class).setup().get();
		await(() -> "英雄榜加载失败！".equals(mine()));
	}
}
