/*
 * Robolectric tests of SkiCountActivity against the test server. record fills the track-point
 * buffer with generated runs and saves it through TrackManager. open starts the screen and polls
 * until its totals and day list reach the expected counts, because the screen loads them in the
 * background. Each test then reads the header, the rows built by the adapter, or the chart dialog.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.utils.DateTools;
import cn.zaldanix.ski.utils.DateUtils;
import cn.zaldanix.ski.utils.Ut;
import cn.zaldanix.ski.view.ChartDialog;

import com.obverio.maps.applib.trackwriter.WritedDatabaseManage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The analysis tab: totals, days with their runs, deleting runs, and a day's chart. */
@RunWith(RobolectricTestRunner.class)
public class CountTest extends TestServer {
	/**
	 * The days are exactly 24 hours apart, so each recorded track falls on its own calendar day
	 * and gets its own list group.
	 */
	private static final long DAY1 = 1_700_000_000_000L, DAY2 = DAY1 + 86_400_000L, DAY3 = DAY2 + 86_400_000L;
	private Context app;
	private TrackManager tm;
	private SkiCountActivity screen;

	@Before
	public void setUp() {
		app = resetStorage();
		tm = TrackManager.getInstance(app);
		// the day list fills its adapter in doInBackground; run the tasks at once so that a
		// layout cannot fall between that and the notify
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Buffers one descent of 60 m per run, joined by lifts, and saves them as a track. */
	private Track record(long start, long skifield, int runs) {
		// This is the buffer the track writer fills; the later checks show that saveTrack turns
		// its whole contents into one track.
		WritedDatabaseManage buffer = WritedDatabaseManage.getInstance(app, DataConstant.App.DB_WRITED_POINTS_PATH);
		int i = 0;
		for (int r = 0; r < runs; r++) {
			// Each run is 31 points, each 2 seconds after the last, descending 2 m per point from
			// 1600 m to 1540 m at 8 + r m/s; latitude grows with every point.
			for (int k = 0; k <= 30; k++, i++) {
				buffer.addPoint(40.52 + i * 0.0002, 116.92, 1600 - 2 * k, 8 + r, start + i * 2000L);
			}
			// Between runs, 30 lift points climb back to 1600 m at 3 m/s. The loop condition skips
			// them after the last run, so 2 runs give 31 + 30 + 31 = 92 points and 1 run gives 31.
			for (int k = 1; r < runs - 1 && k <= 30; k++, i++) {
				buffer.addPoint(40.52 + i * 0.0002, 116.92, 1540 + 2 * k, 3, start + i * 2000L);
			}
		}
		return tm.saveTrack(skifield, skifield == 101 ? "北京南山滑雪场" : "崇礼万龙滑雪场");
	}

	/** Opens the tab and waits for both loads: the totals and the days. */
	private void open(String runs, int days) throws Exception {
		screen = Robolectric.buildActivity(SkiCountActivity.class).setup().get();
		awaitReload(runs, days);
	}

	private void awaitReload(String runs, int days) throws Exception {
		// For zero days the empty view must also be visible, because a group count of 0 also holds
		// before the load finishes.
		await(() -> head(R.id.tv_totalCircle).equals(runs) && adapter().getGroupCount() == days
				&& (days > 0 || screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE));
	}

	private ExpandableListAdapter adapter() {
		return ((ExpandableListView) screen.findViewById(R.id.listview)).getExpandableListAdapter();
	}

	private String head(int id) {
		// The header fields are looked up from the list's root view, which covers the whole
		// window.
		return ((TextView) ((ExpandableListView) screen.findViewById(R.id.listview)).getRootView().findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void withNoRunTheEmptyViewShows() throws Exception {
		open("0", 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertEquals("0", head(R.id.tv_totalCircle));
		assertEquals(0, adapter().getGroupCount());
	}

	@Test
	public void totalsDaysAndRunsThenDeletingRuns() throws Exception {
		// Two runs on day 1 at one field and one run on day 2 at another, so the header should
		// show 3 runs and 2 fields.
		Track first = record(DAY1, 101, 2);
		Track second = record(DAY2, 201, 1);
		open("3", 2);
		List<Track.TrackCircle> runs = tm.getTrackCircleByTrackID(first.getId());
		double distance = 0, max = 0;
		for (Track t : new Track[] { first, second }) {
			for (Track.TrackCircle c : tm.getTrackCircleByTrackID(t.getId())) {
				distance += c.getDistance();
				max = Math.max(max, c.getMaxSpeed());
			}
		}
		assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
		assertEquals("3", head(R.id.tv_totalCircle));
		assertEquals("2", head(R.id.tv_totalSnowPack));
		// Speeds are stored in m/s and shown in km/h with two decimals, hence the × 3.6. The total
		// distance is summed in metres and shown in km.
		assertEquals(new DecimalFormat("#0.00").format(max * 3.6), head(R.id.tv_maxSpeed));
		assertEquals(new DecimalFormat("#0.00").format(distance / 1000), head(R.id.tv_totalDistance));

		ExpandableListAdapter days = adapter();
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.listview);
		assertEquals(2, days.getGroupCount());
		// Group 0 is the first day, so the list is expected oldest first.
		View day = days.getGroupView(0, true, null, list);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(DAY1)), text(day, R.id.tv_currentDayDate));
		assertEquals("2", text(day, R.id.circle_count));
		View run = days.getChildView(0, 0, false, null, list);
		// Run rows show the begin time on a 12-hour clock with AM/PM; the day header shows only
		// the date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd h:mm a").format(new Date(runs.get(0).getStartDate())), text(run, R.id.tv_begin_date));
		assertEquals(DateUtils.getTimeString((long) runs.get(0).getDuration()), text(run, R.id.tv_duration));
		assertEquals("北京南山滑雪场", text(run, R.id.tv_ski_field));
		assertEquals(new DecimalFormat("#0.00").format(runs.get(0).getMaxSpeed() * 3.6), text(run, R.id.tv_maxSpeed));
		assertEquals(new DecimalFormat("#0.00").format(runs.get(0).getAvgSpeed() * 3.6), text(run, R.id.tv_avgSpeed));
		assertEquals(new DecimalFormat("#0.00").format(runs.get(0).getDistance()), text(run, R.id.tv_distance));
		assertEquals(View.GONE, run.findViewById(R.id.delete_layout).getVisibility());

		// edit mode: delete one run of the first day, then the only run of the second day
		screen.findViewById(R.id.btn_edit).performClick();
		// The row is built again after the edit click, because the old view still reflects the
		// earlier mode.
		run = adapter().getChildView(0, 0, false, null, list);
		assertEquals(View.VISIBLE, run.findViewById(R.id.delete_layout).getVisibility());
		run.findViewById(R.id.btn_delete).performClick();
		awaitReload("2", 2);
		assertEquals(1, tm.findTrackById(first.getId(), false).getCircle());
		assertEquals(1, tm.getTrackCircleByTrackID(first.getId()).size());
		// Deleting a run also removes its points from the track.
		assertTrue(tm.findPointsByTrackid(first.getId()).stream().noneMatch(p -> p.getCircleid() == runs.get(0).getId()));

		// The second day is now group 1. Deleting its only run removes both the day and the track,
		// so the lookup then yields the id -999.
		adapter().getChildView(1, 0, false, null, list).findViewById(R.id.btn_delete).performClick();
		awaitReload("1", 1);
		assertEquals(-999, tm.findTrackById(second.getId(), false).getId());

		// the next day saved holds only its own points
		Track third = record(DAY3, 101, 1);
		// Only 31 points means the buffer was emptied when the earlier tracks were saved.
		assertEquals(31, tm.findPointsByTrackid(third.getId()).size());
		assertEquals(DAY3, third.getStartTime());
		// 31 points, 2 seconds apart, span 30 × 2 = 60 seconds.
		assertEquals(60, third.getDuration(), 0);
	}

	@Test
	public void aRunShowsTheTimeItWasSkiedInChina() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is fixed so the expected wall-clock text is known; the finally block
		// restores it so other tests keep their own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			SimpleDateFormat skied = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The parsed local time goes through Ut.getUtcTimeMinus before it is recorded, and the
			// row must still show the local time it was parsed from.
			record(Ut.getUtcTimeMinus(skied.parse("2026-01-20 10:05").getTime()), 101, 1);
			open("1", 1);
			ViewGroup list = (ViewGroup) screen.findViewById(R.id.listview);
			assertEquals("2026-01-20 10:05 AM", text(adapter().getChildView(0, 0, false, null, list), R.id.tv_begin_date));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theChartOfADayDrawsItsTrackAndSendsTheAnswer() throws Exception {
		Track track = record(DAY1, 101, 2);
		open("2", 1);
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.listview);
		adapter().getGroupView(0, true, null, list).findViewById(R.id.chart).performClick();
		ChartDialog dialog = (ChartDialog) ShadowDialog.getLatestDialog();
		LinearLayout body = (LinearLayout) dialog.findViewById(R.id.char_layout);
		// The chart is added to the dialog only after the dialog opens, so the test waits for it.
		await(() -> body.getChildCount() == 1);
		GraphicalView chart = (GraphicalView) body.getChildAt(0);
		int points = tm.findPointsByTrackid(track.getId()).size();
		// There are two series over all the track's points: altitude first, starting at 1600 m,
		// then speed in km/h, starting at 8 × 3.6 = 28.8.
		assertEquals(2, chart.getDataset().getSeriesCount());
		assertEquals(points, chart.getDataset().getSeriesAt(0).getItemCount());
		assertEquals(1600, chart.getDataset().getSeriesAt(0).getY(0), 0.001);
		assertEquals(8 * 3.6, chart.getDataset().getSeriesAt(1).getY(0), 0.001);
		assertTrue(chart.getDataset().getSeriesAt(0).getX(points - 1) > 1000);
		assertTrue(((TextView) dialog.findViewById(R.id.info)).getText().toString().contains("一共完成了 2 次滑行"));

		dialog.findViewById(R.id.ok).performClick();
		// The server stores the answer under the device id and the track's day, joined by a bar.
		String key = "device-a|" + DateTools.formatDate(track.getStartTime());
		await(() -> server.feedback.containsKey(key));
		assertEquals(1, (int) server.feedback.get(key).get(0));
		// After sending, the button hides and a text takes its place.
		assertEquals(View.GONE, dialog.findViewById(R.id.ok).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.text).getVisibility());
	}
}
