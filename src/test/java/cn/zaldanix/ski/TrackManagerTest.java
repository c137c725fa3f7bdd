/*
 * Exercises `TrackManager` on freshly reset storage. `track` inserts a bare row with start, end
 * and run count. `point` inserts a point with a fixed timestamp and writes the returned row id
 * back into it, so later updates and deletes target that row. The tests cover row updates,
 * empty-table answers, the unsent-track rule, filtering of bad points, run links and deletes.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.zaldanix.ski.db.SnowDBManager;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Track storage: saving, the upload and statistics queries, point updates and deletes. */
@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {
	private Context app;
	private TrackManager tm;

	@Before
	public void setUp() {
		app = TestServer.resetStorage();
		tm = TrackManager.getInstance(app);
	}

	private long track(long begin, long end, int circles) {
		Track t = new Track();
		t.setStartTime(begin);
		t.setEndTime(end);
		t.setCircle(circles);
		return tm.addTrack(t);
	}

	private TrackPoint point(long trackId, double lat, double lon, double alt, float speed) {
		TrackPoint p = new TrackPoint();
		p.setTrackid(trackId);
		p.setLat(lat);
		p.setLon(lon);
		p.setAlt(alt);
		p.setSpeed(speed);
		p.setTimestamp(1000);
		p.setId(tm.addTrackPoint(p));
		return p;
	}

	@Test
	public void updateTrackPointWritesItsRowAndDeleteTrackPointRemovesIt() {
		long id = track(1, 2, 1);
		TrackPoint p = point(id, 40.5, 116.9, 1600, 5);
		TrackPoint other = point(id, 40.6, 116.9, 1500, 5);
		p.setAlt(1234);
		p.setSpeed(7.5f);
		p.setCircleid(9);
		// `updateTrackPoint` returns the number of rows changed: 1 for a stored point, 0 for the
		// unknown id 99999.
		assertEquals(1, tm.updateTrackPoint(p));
		List<TrackPoint> stored = tm.findPointsByTrackid(id);
		// Stored points come back in insertion order, so index 0 is `p` and index 1 is `other`.
		assertEquals(1234, stored.get(0).getAlt(), 0);
		assertEquals(7.5f, stored.get(0).getSpeed(), 0);
		assertEquals(9, stored.get(0).getCircleid());
		assertEquals(1500, stored.get(1).getAlt(), 0);

		TrackPoint unknown = new TrackPoint();
		unknown.setId(99999);
		assertEquals(0, tm.updateTrackPoint(unknown));

		tm.deleteTrackPoint(p);
		stored = tm.findPointsByTrackid(id);
		assertEquals(1, stored.size());
		assertEquals(other.getId(), stored.get(0).getId());
	}

	@Test
	public void emptyBufferEmptyTablesAndTheUploadRule() {
		// With the recording buffer empty, `saveTrack` returns null.
		assertNull(tm.saveTrack(101, "北京南山滑雪场"));
		Track.TrackStatictics none = tm.trackStatictics();
		assertEquals(0, none.getCircles());
		assertEquals(0, none.getSkifields());
		assertEquals(0, none.getTotaldistance(), 0);
		assertEquals(0, none.getMaxSpeed(), 0);
		assertTrue(tm.getCircleStatistics().isEmpty());
		assertTrue(tm.getSnowPack().isEmpty());
		// With no track today, the id is 0.
		assertEquals(0, tm.getCurrentDayTrackID());

		// Three tracks all end at 5000: one never uploaded, one uploaded at 4000 (before its end)
		// and one at 6000 (after it). Only the first two count as unsent, in insertion order.
		long never = track(1000, 5000, 1);
		long sentBefore = track(1000, 5000, 1);
		long sentAfter = track(1000, 5000, 1);
		Track t = tm.findTrackById(sentBefore, false);
		t.setUploadTime(4000);
		tm.updateTrack(t);
		t = tm.findTrackById(sentAfter, false);
		t.setUploadTime(6000);
		tm.updateTrack(t);
		List<Track> unsent = tm.findNoUploadTrack();
		assertEquals(2, unsent.size());
		assertEquals(never, unsent.get(0).getId());
		assertEquals(sentBefore, unsent.get(1).getId());
	}

	@Test
	public void pointFilterTodaysTrackAndDeletes() {
		// The old track lies one day after the epoch and the other one lies now, so only the
		// second is today's.
		long old = track(86_400_000L, 86_400_000L, 1);
		long today = track(System.currentTimeMillis(), System.currentTimeMillis(), 1);
		assertEquals(today, tm.getCurrentDayTrackID());

		// Of these five points, only the first comes back from the query. Each of the others has a
		// zero latitude, a negative longitude, a zero altitude or a zero speed.
		point(old, 40.5, 116.9, 1600, 5);
		point(old, 0, 116.9, 1600, 5);
		point(old, 40.5, -116.9, 1600, 5);
		point(old, 40.5, 116.9, 0, 5);
		point(old, 40.5, 116.9, 1600, 0);
		assertEquals(1, tm.findPointsByTrackid(old).size());

		Track.TrackCircle circle = new Track().getTrackCircle();
		circle.setTrackID(old);
		circle.setSkiFleldID(101);
		long circleId = tm.insertTrackCircles(circle);
		// `inRun` is the only point linked to the run. Deleting by run id removes just it, which
		// leaves the one valid point from before.
		TrackPoint inRun = point(old, 40.7, 116.9, 1600, 5);
		tm.updatePointCircleID(inRun, circleId);
		assertEquals(1, tm.getTrackCircleCountByTrackID(old));
		assertTrue(tm.deletePointByCircleID(circleId));
		assertEquals(1, tm.findPointsByTrackid(old).size());
		assertTrue(tm.deleteTrackCircleByID(circleId));
		assertEquals(0, tm.getTrackCircleCountByTrackID(old));
		assertTrue(tm.deletePointByTrackID(old));
		assertTrue(tm.deleteTrack(old));
		// A deleted track is returned as a track with id -999, not as null.
		assertEquals(-999, tm.findTrackById(old, true).getId());
		assertTrue(tm.updateTrackTotalCircle(today, 4));
		// Once the old track is deleted, today's track is the first in `getAllTracks`, showing the
		// count of 4.
		assertEquals(4, tm.getAllTracks().get(0).getCircle());
	}

	@Test
	public void theSnowDatabaseOpensWithTheTrackTables() {
		// The points table can be queried through the snow database's connection.
		assertTrue(SnowDBManager.getInstensce(app).getDataBase().rawQuery("select * from points", null).getColumnCount() > 0);
	}
}
