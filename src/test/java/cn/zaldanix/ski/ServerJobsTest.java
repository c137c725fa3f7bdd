package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.core.CircleAnalysis;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The jobs that talk to the ski server, against its stand-in (altitude threshold 35 here). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends TestServer {
	private Context app;
	private SharedPreferences prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		// This method has the same name as the one in `TestServer`, so it hides it, and JUnit 4
		// runs only this one. The server therefore starts once, with threshold 35, which the
		// run-detection test below depends on.
		server = start(new java.io.File("src/main/res/xml/snow.xml"), 35);
	}

	@Before
	public void setUp() {
		app = resetStorage();
		prefs = PreferenceUtils.getCodePreferences(app);
		// The server object lives for the whole class, so uploads and runs recorded by an earlier
		// test are cleared here to keep the counts per test.
		server.uploads.clear();
		server.runs.clear();
	}

	/**
	 * Each altitude becomes one point: latitude steps 0.0001° north per point, timestamps step one
	 * second, and speed stays at 5. For example, points(1500, 1490) gives two points at latitudes
	 * 40.52 and 40.5201, one second apart.
	 */
	static List<TrackPoint> points(double... alts) {
		List<TrackPoint> list = new ArrayList<TrackPoint>();
		for (int i = 0; i < alts.length; i++) {
			TrackPoint p = new TrackPoint();
			p.setLat(40.52 + i * 0.0001);
			p.setLon(116.92);
			p.setAlt(alts[i]);
			p.setSpeed(5);
			p.setTimestamp(1_700_000_000_000L + i * 1000L);
			list.add(p);
		}
		return list;
	}

	private long storeTrack(TrackManager tm, List<TrackPoint> points) {
		Track track = new Track();
		track.setPoints(points);
		// Both statistics passes run before `addTrack`, so the stored row carries them.
		track.CalculateStat();
		track.calculateStatFull();
		long id = tm.addTrack(track);
		// Points can only get their track id after `addTrack` returns it, so they are inserted
		// after the track.
		for (TrackPoint p : points) {
			p.setTrackid(id);
			tm.addTrackPoint(p);
		}
		return id;
	}

	/**
	 * Replaces the wifi entry in the connectivity shadow and sets both the detailed and the coarse
	 * state, so a check on either one sees the same answer.
	 */
	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private SkiRecordMapActivity recordScreenAt(double lat, double lng) throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the screen is built, and the fix is simulated after
		// setup so that it reaches the listeners the screen has registered by then.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SkiRecordMapActivity screen = Robolectric.buildActivity(SkiRecordMapActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(5);
		shadowOf(lm).simulateLocation(fix);
		return screen;
	}

	@Test
	public void aFixInsideASkiAreaShowsItsShortName() throws Exception {
		SkiRecordMapActivity screen = recordScreenAt(40.52, 116.92);
		TextView title = (TextView) screen.findViewById(R.id.title);
		// The area lookup finishes asynchronously, so the test waits for the title and only then
		// checks the status text and the stored area id 101.
		await(() -> "南山".equals(title.getText().toString()));
		assertEquals("＞０＜ 系统已经找到您所在的滑雪场", ((TextView) screen.findViewById(R.id.mylocation_text)).getText().toString());
		assertEquals(101, prefs.getLong(PreferenceUtils.SKI_FIELD_ID, 0));
	}

	@Test
	public void aFixOutsideEverySkiAreaSaysNoneWasFound() throws Exception {
		SkiRecordMapActivity screen = recordScreenAt(31.23, 121.47);
		TextView text = (TextView) screen.findViewById(R.id.mylocation_text);
		await(() -> "＞▂＜ 没有搜索到雪场，请手动选择!".equals(text.getText().toString()));
		// When no area matches, `SKI_FIELD_ID` is never written and reads back as the default 0.
		assertEquals(0, prefs.getLong(PreferenceUtils.SKI_FIELD_ID, 0));
	}

	@Test
	public void onWifiWithHelpUsOnTheUnsentTrackIsUploadedAndTheThresholdStored() throws Exception {
		TrackManager tm = TrackManager.getInstance(app);
		storeTrack(tm, points(1500, 1490, 1480, 1470));
		wifi(true);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// All three effects must hold together: exactly one upload, no unsent track left, and the
		// server's threshold of 35 saved.
		await(() -> server.uploads.size() == 1 && tm.findNoUploadTrack().isEmpty()
				&& prefs.getInt(PreferenceUtils.THRESHOLDALT, 0) == 35);
		assertEquals(4, server.uploads.get(0).points);
		assertEquals("device-a", server.uploads.get(0).device);

		// run detection takes the stored threshold: a 30 m descent is no run at 35 m
		double[] alts = new double[30];
		// For i up to 15 the altitude drops 2 m per point (1500, 1498 … 1470), then stays flat at
		// 1470 for the last 14 points. That is a 30 m descent, below 35 m but above the 20 m
		// stored next.
		for (int i = 0; i < 30; i++) {
			alts[i] = 1500 - Math.min(i, 15) * 2;
		}
		CircleAnalysis analysis = CircleAnalysis.getInstance(app);
		analysis.setTrackPoints(points(alts));
		assertEquals(0, analysis.getCircleTracks().size());
		prefs.edit().putInt(PreferenceUtils.THRESHOLDALT, 20).commit();
		// Fetched again after the stored threshold changes; the second assertion depends on the
		// analysis using 20 rather than 35.
		analysis = CircleAnalysis.getInstance(app);
		analysis.setTrackPoints(points(alts));
		assertEquals(1, analysis.getCircleTracks().size());
	}

	@Test
	public void withHelpUsOffOrOffWifiNothingIsSent() throws Exception {
		TrackManager tm = TrackManager.getInstance(app);
		storeTrack(tm, points(1500, 1490, 1480));
		// First start: help-us is still on, but wifi is off.
		wifi(false);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// Second start: wifi is on, but help-us is set to "否".
		prefs.edit().putString(PreferenceUtils.ISALLHELPUS, "否").commit();
		wifi(true);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// Two threshold requests show that both starts reached the server. The sleep then gives a
		// late upload time to show up before the test asserts that there is none.
		await(() -> server.requests.stream().filter(r -> r.contains("update_threshold")).count() >= 2);
		Thread.sleep(500);
		assertTrue(server.uploads.isEmpty());
		assertEquals(1, tm.findNoUploadTrack().size());
	}
}
