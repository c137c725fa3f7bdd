/*
 * Drives SkiRecordMapActivity and TrackWriterService together. The test builds and creates the
 * service itself, registers its binder for the screen's bind, feeds GPS fixes through the shadow
 * LocationManager and advances the paused main looper's clock. Every fix fed through feedAccepted
 * is also copied into accepted, so stored points, overlay points and the displayed totals can be
 * checked against values recomputed from those copies. AsyncTask work runs inline by default, and
 * a test may hold it in a list to run later or on its own thread. ImplicitServiceIntents lets the
 * screen start the service with an implicit intent.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.core.TrackWriterService;
import cn.zaldanix.ski.db.DBManager;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.view.SliderRelativeLayout;

import com.obverio.maps.applib.view.MapView;
import com.obverio.maps.applib.view.MyLocationOverlay;
import com.obverio.maps.applib.view.TrackOverlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import skiserver.SkiServer;

/** The record screen with the recording service, the host's part done by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class RecordTest extends TestServer {
	private Context app;
	private SharedPreferences prefs;
	private LocationManager lm;
	private SkiRecordMapActivity screen;
	/**
	 * Copies of every fix the app is expected to keep, in feed order. They are the reference for
	 * the count, distance and speed assertions.
	 */
	private final List<Location> accepted = new ArrayList<Location>();

	@Before
	public void setUp() {
		app = resetStorage();
		prefs = PreferenceUtils.getCodePreferences(app);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		server.runs.clear();
		// the 5 s analysis runs its task at once, so the fake clock never overtakes it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void idle(long millis) {
		// Moves the paused main looper's clock forward and runs every message that falls due in
		// that time, including the location callbacks posted by simulateLocation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toastText() {
		// Reads the first child of the toast's custom view, which assumes the app's toasts use a
		// ViewGroup with a TextView first.
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	private Location fix(double lat, double lon, double alt, float speed, float accuracy) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAltitude(alt);
		loc.setSpeed(speed);
		loc.setAccuracy(accuracy);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return loc;
	}

	private void feed(Location loc) {
		shadowOf(lm).simulateLocation(loc);
		// One second of fake time per fix lets the location callback run and spaces consecutive
		// fixes a second apart.
		idle(1000);
	}

	private void chooseSkiArea() {
		// Stores area 101 as already chosen, with its names and location code 1. Field 101 is the
		// one the server runs in these tests use.
		PreferenceUtils.save(prefs.edit().putLong(PreferenceUtils.SKI_FIELD_ID, 101)
				.putString(PreferenceUtils.SKI_FIELD_NAME, "北京南山滑雪场").putString(PreferenceUtils.SKI_FIELD_SHORT_NAME, "南山")
				.putLong(PreferenceUtils.SKI_LOCATION_CODE, 1));
	}

	/** Creates the service that the screen's next bind reaches, as the system would. */
	private ServiceController<TrackWriterService> newService() {
		ServiceController<TrackWriterService> service = Robolectric.buildService(TrackWriterService.class).create();
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
				new ComponentName(app, TrackWriterService.class), service.get().onBind(null));
		return service;
	}

	private ServiceController<TrackWriterService> startRecording() {
		screen = Robolectric.buildActivity(SkiRecordMapActivity.class).setup().get();
		// The service must exist before the click binds to it, so it is built after the screen and
		// before start is pressed.
		ServiceController<TrackWriterService> service = newService();
		screen.findViewById(R.id.startTrack).performClick();
		// idle(0) runs the messages that are already due, so the work posted by the click finishes
		// before the caller continues.
		idle(0);
		return service;
	}

	private static String summary() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no alert has been shown yet or it has no message, so the await
		// conditions can call startsWith without null checks.
		CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
		return message == null ? "" : message.toString();
	}

	/** Descent of 60 m, lift back up, descent again: two runs. Every fix is accepted. */
	private void skiTwoRuns() {
		// Ninety-one fixes, each 0.0002° further north. The first 31 descend 2 m per fix from 1600
		// to 1540 at 8 to 10 m/s; the next 30 climb back to 1600 at 3 m/s; the last 30 descend to
		// 1540 at 10 m/s.
		int i = 0;
		double lat = 40.52;
		for (int k = 0; k <= 30; k++, i++) {
			feedAccepted(lat + i * 0.0002, 1600 - 2 * k, 8 + k % 3);
		}
		for (int k = 1; k <= 30; k++, i++) {
			feedAccepted(lat + i * 0.0002, 1540 + 2 * k, 3);
		}
		for (int k = 1; k <= 30; k++, i++) {
			feedAccepted(lat + i * 0.0002, 1600 - 2 * k, 10);
		}
	}

	private void feedAccepted(double lat, double alt, float speed) {
		// An accuracy of 5 m and a real latitude let these fixes pass the filter that drops the
		// two bad fixes fed in the recording test.
		Location loc = fix(lat, 116.92, alt, speed, 5);
		// A separate copy is stored, so the reference values stay apart from the object handed to
		// the location manager.
		accepted.add(new Location(loc));
		feed(loc);
	}

	@Test
	public void beforeRecordingTheMapFollowsTheFixesUntilDraggedAndLocateMeCentresIt() {
		chooseSkiArea();
		screen = Robolectric.buildActivity(SkiRecordMapActivity.class).setup().get();
		MapView map = screen.getMapArea();
		// Before any fix arrives, locate-me can only warn.
		screen.findViewById(R.id.iv_dingwei).performClick();
		assertEquals("还没有定位！", toastText());

		feed(fix(40.52, 116.92, 1600, 0, 5));
		// Overlay 1 is the location marker, while overlay 0 is the track line read in the
		// recording test.
		assertEquals(40520000, ((MyLocationOverlay) map.getOverlays().get(1)).getLastGeoPoint().getLatitudeE6());
		assertEquals(40520000, map.getMapCenter().getLatitudeE6());
		// A move gesture turns following off, so the next fix moves only the marker and not the
		// map centre.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		idle(2000);
		feed(fix(40.53, 116.92, 1600, 0, 5));
		assertEquals("dragged: the map stays", 40520000, map.getMapCenter().getLatitudeE6());

		screen.findViewById(R.id.iv_dingwei).performClick();
		// Locate-me centres at once on the last fix (40.53) without waiting for a new one.
		assertEquals(40530000, map.getMapCenter().getLatitudeE6());
		idle(2000);
		feed(fix(40.54, 116.92, 1600, 0, 5));
		assertEquals("locate-me turns following back on", 40540000, map.getMapCenter().getLatitudeE6());
	}

	@Test
	public void choosingASkiAreaByHandShowsAndStoresIt() {
		chooseSkiArea();
		// A stored track circle at field 201 puts that area in the group of areas already skied.
		Track.TrackCircle skied = new Track().getTrackCircle();
		skied.setSkiFleldID(201);
		TrackManager.getInstance(app).insertTrackCircles(skied);
		screen = Robolectric.buildActivity(SkiRecordMapActivity.class).setup().get();
		screen.findViewById(R.id.title).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		ShowSnowActivity list = Robolectric.buildActivity(ShowSnowActivity.class, choose).setup().get();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.listview);
		assertEquals("当前选择的雪场", name(view.getExpandableListAdapter().getGroup(0)));
		// Group 0 holds the area that chooseSkiArea stored.
		assertEquals("南山", ((cn.zaldanix.ski.model.Snows.Snow) view.getExpandableListAdapter().getChild(0, 0)).shortName);
		assertEquals("滑过的雪场", name(view.getExpandableListAdapter().getGroup(1)));
		assertEquals("万龙", ((cn.zaldanix.ski.model.Snows.Snow) view.getExpandableListAdapter().getChild(1, 0)).shortName);
		assertEquals("北京", name(view.getExpandableListAdapter().getGroup(2)));

		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// Picking child (1, 0), the area already skied, finishes the picker with that area as its
		// result.
		view.performItemClick(new View(list), flat, 0);
		assertTrue(list.isFinishing());
		shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("万龙", text(R.id.title));
		// The choice is saved to preferences as well as shown in the title.
		assertEquals("万龙", prefs.getString(PreferenceUtils.SKI_FIELD_SHORT_NAME, ""));
		assertEquals(201, prefs.getLong(PreferenceUtils.SKI_FIELD_ID, 0));

		// a new screen offers the picked area first
		screen = Robolectric.buildActivity(SkiRecordMapActivity.class).setup().get();
		screen.findViewById(R.id.title).performClick();
		list = Robolectric.buildActivity(ShowSnowActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		view = (ExpandableListView) list.findViewById(R.id.listview);
		assertEquals("当前选择的雪场", name(view.getExpandableListAdapter().getGroup(0)));
		assertEquals("万龙", ((cn.zaldanix.ski.model.Snows.Snow) view.getExpandableListAdapter().getChild(0, 0)).shortName);
	}

	private static String name(Object adress) {
		return ((cn.zaldanix.ski.model.Snows.Adress) adress).name;
	}

	@Test
	public void withGpsOffStartOnlyWarns() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		screen = Robolectric.buildActivity(SkiRecordMapActivity.class).setup().get();
		screen.findViewById(R.id.startTrack).performClick();
		idle(0);
		assertEquals("你还没有开启ＧＰＳ，请手动开启ＧＰＳ！", toastText());
		// Nothing was started, so the warning is the only effect.
		assertNull(shadowOf((android.app.Application) app).getNextStartedService());
		assertFalse(prefs.getBoolean(PreferenceUtils.ISRECORDING, false));
	}

	@Test
	public void recordingFiltersFixesShowsTotalsSplitsRunsReportsAndSaves() throws Exception {
		chooseSkiArea();
		// Two reported runs at field 101 with maxima of 5 and 50 bracket this recording's maximum
		// of 10. So its first run beats one of the two, which gives the 50% asserted below.
		SkiServer.Run slower = new SkiServer.Run(), faster = new SkiServer.Run();
		slower.device = "device-b"; slower.username = "b"; slower.skifield = "101"; slower.maxSpeed = 5;
		faster.device = "device-c"; faster.username = "c"; faster.skifield = "101"; faster.maxSpeed = 50;
		server.runs.add(slower);
		server.runs.add(faster);
		startRecording();
		assertTrue(prefs.getBoolean(PreferenceUtils.ISRECORDING, false));
		// The start is an implicit intent whose action is the service's class name, which is why
		// the ImplicitServiceIntents shadow is needed.
		assertEquals("cn.zaldanix.ski.core.TrackWriterService", shadowOf((android.app.Application) app).getNextStartedService().getAction());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// Two fixes that must be rejected: one at latitude 0 and one with 60 m accuracy. Neither
		// is added to accepted, so the equal counts below show that both were dropped.
		feed(fix(0, 116.92, 1600, 3, 5));
		feed(fix(40.51, 116.92, 1600, 3, 60));
		skiTwoRuns();
		TrackManager tm = TrackManager.getInstance(app);
		assertEquals(accepted.size(), tm.getWritedDBAllPoints().size());
		TrackOverlay line = (TrackOverlay) screen.getMapArea().getOverlays().get(0);
		assertEquals(accepted.size(), line.getPoints().size());

		double distance = 0, max = 0, sum = 0;
		// Distance is the sum of Location.distanceTo over consecutive accepted fixes, while speeds
		// are averaged per fix. Both are shown ×3.6 or /1000 with two decimals.
		for (int i = 1; i < accepted.size(); i++) {
			distance += accepted.get(i).distanceTo(accepted.get(i - 1));
		}
		for (Location l : accepted) {
			max = Math.max(max, l.getSpeed());
			sum += l.getSpeed();
		}
		assertEquals(String.format("%.2f", sum / accepted.size() * 3.6), text(R.id.txtAvgSpeedAll));
		assertEquals(String.format("%.2f", distance / 1000), text(R.id.txt_distanceAll));
		assertEquals(String.format("%.2f", max * 3.6), text(R.id.txtMaxSpeedAll));
		// Current speed and altitude come from the last fix: 10 m/s gives 36.00, and its altitude
		// is 1540. The maximum altitude is 1600.
		assertEquals("36.00", text(R.id.txt_speedAll));
		assertEquals("1540.00", text(R.id.txt_altAll));
		assertEquals("1600.00", text(R.id.txtMaxAltAll));
		// Only the m:ss shape is checked, because the exact duration depends on how far the fake
		// clock has moved.
		assertTrue(text(R.id.txt_durationAll).matches("\\d+:\\d\\d"));

		// Finishing the first run reports it to the server and opens a score dialog. The wait is
		// for a dialog whose layout holds txtShareContent.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtShareContent) != null);
		Dialog score = ShadowDialog.getLatestDialog();
		String message = ((TextView) score.findViewById(R.id.txtShareContent)).getText().toString();
		assertTrue(message, message.endsWith("打败了50 %的雪友。 分享给好友吗？"));
		// Three runs: the two added above plus this recording's first run. The second run is not
		// reported.
		assertEquals(3, server.runs.size());
		assertEquals("2 次", text(R.id.txtCircleAll));
		assertEquals("36.00", text(R.id.txtMaxSpeed));
		// The chart already holds one view. After another five seconds of fake time the analysis
		// has run again.
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.chartView)).getChildCount());
		idle(5000);
		GraphicalView drawn = (GraphicalView) ((LinearLayout) screen.findViewById(R.id.chartView)).getChildAt(0);
		assertEquals("each fix once after many analyses", accepted.size(), drawn.getDataset().getSeriesAt(0).getItemCount());

		// panels: data pages, chart, map, and back
		ViewPager pager = (ViewPager) screen.findViewById(R.id.awesomepager);
		View chart = screen.findViewById(R.id.chartView);
		// btnLast shows page 1 and btnTotal shows page 0 of the data pager.
		screen.findViewById(R.id.btnLast).performClick();
		assertEquals(1, pager.getCurrentItem());
		screen.findViewById(R.id.btnTotal).performClick();
		assertEquals(0, pager.getCurrentItem());
		// changePanel cycles through three states: the chart, then the map with both chart and
		// pager hidden, then the data pager again.
		screen.findViewById(R.id.changePanel).performClick();
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, pager.getVisibility());
		screen.findViewById(R.id.changePanel).performClick();
		assertEquals(View.GONE, chart.getVisibility());
		assertEquals(View.GONE, pager.getVisibility());
		screen.findViewById(R.id.changePanel).performClick();
		assertEquals(View.VISIBLE, pager.getVisibility());

		// stop: the track, its points and runs are saved and the summary offers sharing
		screen.findViewById(R.id.startTrack).performClick();
		await(() -> summary().startsWith("太棒了"));
		AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
		// The summary repeats the run count and the maximum speed of 10 m/s, shown as 36.00 km/h.
		assertEquals("太棒了，本次记录共滑行2次，最高速度 " + String.format("%.2f", max * 3.6) + " km/h！是否要和好友分享？",
				shadowOf(summary).getMessage().toString());
		assertFalse(prefs.getBoolean(PreferenceUtils.ISRECORDING, false));
		List<Track> tracks = tm.getAllTracks();
		assertEquals(1, tracks.size());
		assertEquals(2, tracks.get(0).getCircle());
		assertEquals(2, tm.getTrackCircleByTrackID(tracks.get(0).getId()).size());
		assertEquals(accepted.size(), tm.findPointsByTrackid(tracks.get(0).getId()).size());
		// Stopping copies the buffered points into the saved track and empties the write buffer.
		assertEquals(0, tm.getWritedDBAllPoints().size());

		// The positive button opens the share dialog.
		summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		String share = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(share, share.startsWith("内容：我在北京南山滑雪场滑行了2次"));
		assertTrue(share, share.contains("[TENCENT, SINA]"));
		// The share carries a picture rather than no image.
		assertFalse(share, share.endsWith("图片：无"));
	}

	@Test
	public void aStopSavesWholeWhileTheServiceEndsAndTheNextRecordingReportsItsFirstRun() throws Exception {
		chooseSkiArea();
		ServiceController<TrackWriterService> service = startRecording();
		skiTwoRuns();
		// During recording only the first completed run was reported.
		assertEquals(1, server.runs.size());

		// the save runs on its own thread while the system destroys the stopped service
		List<Runnable> held = new ArrayList<Runnable>();
		// Holding the runnable lets the test run the save on a real thread of its own, overlapping
		// with the destruction of the service.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		screen.findViewById(R.id.startTrack).performClick();
		// The database handle is captured before the race, so the test can check afterwards that
		// the service's end left it open.
		SQLiteDatabase inUse = DBManager.getInstensce(app).getDataBase();
		// The first runnable queued after the override is the save that the stop click started.
		Thread save = new Thread(held.get(0));
		save.start();
		service.destroy();
		// The join ensures the save has finished before its results are checked.
		save.join();
		assertTrue("the service's end leaves the save's connection open", inUse.isOpen());
		await(() -> summary().startsWith("太棒了，本次记录共滑行2次"));
		TrackManager tm = TrackManager.getInstance(app);
		Track day = tm.getAllTracks().get(0);
		assertEquals(2, tm.getTrackCircleByTrackID(day.getId()).size());
		assertEquals(accepted.size(), tm.findPointsByTrackid(day.getId()).size());
		assertEquals(0, tm.getWritedDBAllPoints().size());

		// a second recording on the same screen reports its first completed run
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A fresh service is registered for the rebind, because the old one was destroyed.
		newService();
		screen.findViewById(R.id.startTrack).performClick();
		idle(0);
		skiTwoRuns();
		// server.runs grows from 1 to 2, so the reused screen still reports the second recording's
		// run.
		assertEquals(2, server.runs.size());
	}

	@Test
	public void anAnalysisHeldPastATickStartsAgainOnceTheExecutorIsFree() {
		chooseSkiArea();
		List<Runnable> held = new ArrayList<Runnable>();
		// Every analysis the recording schedules is queued and does not run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		startRecording();
		skiTwoRuns();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The queued analyses run only after the whole profile has been fed and many ticks have
		// passed.
		held.forEach(Runnable::run);
		// One more descending fix and ten seconds of clock give the freed executor ticks in which
		// a fresh analysis starts.
		feedAccepted(40.54, 1538, 10);
		idle(10000);
		// Two runs and a single report show that the late analyses neither lost runs nor reported
		// twice.
		assertEquals("2 次", text(R.id.txtCircleAll));
		assertEquals(1, server.runs.size());
	}

	@Test
	public void theSliderUnlocksOnlyAtTheRightEnd() {
		screen = Robolectric.buildActivity(SkiRecordMapActivity.class).setup().get();
		View buttons = screen.findViewById(R.id.buttons);
		SliderRelativeLayout slider = (SliderRelativeLayout) screen.findViewById(R.id.slider_layout);
		// endTrack locks the screen: the buttons hide and the slider appears. The 100 ms idle lets
		// it lay out to a non-zero width.
		screen.findViewById(R.id.endTrack).performClick();
		idle(100);
		assertEquals(View.GONE, buttons.getVisibility());
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertTrue(slider.getWidth() > 0);
		// Half the width is not enough, so the slider stays.
		slide(slider, slider.getWidth() / 2f);
		assertEquals(View.VISIBLE, slider.getVisibility());
		// Dragging to the full width unlocks the screen, bringing the buttons back and hiding the
		// slider.
		slide(slider, slider.getWidth());
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(View.GONE, slider.getVisibility());
	}

	private static void slide(View slider, float to) {
		long t = SystemClock.uptimeMillis();
		// The gesture starts 5 px from the left edge and moves horizontally to "to". All three
		// events share one timestamp.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void stoppingWithNoRunSaysSo() throws Exception {
		startRecording();
		for (int i = 0; i < 5; i++) {
			// Five fixes at a level 1600 m and 2 m/s: with no altitude drop, no run can be found.
			feed(fix(40.52 + i * 0.0002, 116.92, 1600, 2, 5));
		}
		screen.findViewById(R.id.startTrack).performClick();
		await(() -> ShadowToast.getLatestToast() != null && "还没有滑行!".equals(toastText()));
		// No track is saved when there was no run.
		assertTrue(TrackManager.getInstance(app).getAllTracks().isEmpty());
	}
}
