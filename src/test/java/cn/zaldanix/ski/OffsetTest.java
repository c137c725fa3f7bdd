/*
 * Each test resets storage and starts Welcome, then waits until Welcome launches its next
 * activity; by then offset.db must already sit in the data directory. The first test backdates the
 * file and restarts, to show the file is unpacked only once. It then buffers points through
 * WritedDatabaseManage and compares the raw and corrected start points with the offset row read
 * directly through SQLite. The second test calls OffsetDatabaseManager itself to show how a lookup
 * is cut to its cell, and which results are cached.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zaldanix.ski.common.DataConstant;

import com.brivelin.sixfoot.offset.OffsetDatabaseManager;
import com.brivelin.sixfoot.offset.model.Offset;
import com.brivelin.sixfoot.path.utils.PathUtils;
import com.obverio.maps.applib.kml.PoiPoint;
import com.obverio.maps.applib.trackwriter.WritedDatabaseManage;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offset database Welcome unpacks, and the start point corrected through it. */
@RunWith(RobolectricTestRunner.class)
public class OffsetTest {
	private Context app;
	private File db;

	@Before
	public void setUp() throws Exception {
		app = TestServer.resetStorage();
		db = new File(PathUtils.getMainDir("data"), "offset.db");
		start();
	}

	private void start() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Welcome's next started activity is the signal that its startup work is over, which the
		// file check in the first test relies on.
		TestServer.await(() -> shadowOf(welcome).getNextStartedActivity() != null);
	}

	/**
	 * Returns {offset_lng, offset_lat} for one cell, read straight from the table rather than
	 * through the manager. The assert fails the test when the cell has no row.
	 */
	private double[] stored(double lng, double lat) {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = d.rawQuery("select offset_lng, offset_lat from offset where lng = ? and lat = ?",
				new String[] { lng + "", lat + "" });
		assertTrue(c.moveToFirst());
		double[] result = { c.getDouble(0), c.getDouble(1) };
		c.close();
		d.close();
		return result;
	}

	@Test
	public void theDatabaseIsUnpackedOnceAndCorrectsTheStartPoint() throws Exception {
		assertTrue(db.isFile());
		// Backdating the file makes any rewrite visible, because a second unpack would give it a
		// current modification time.
		assertTrue(db.setLastModified(1000000L));
		start();
		assertEquals("a second start leaves it", 1000000L, db.lastModified());

		WritedDatabaseManage buffer = WritedDatabaseManage.getInstance(app, DataConstant.App.DB_WRITED_POINTS_PATH);
		buffer.addPoint(40.52, 116.92, 1600, 5, 1);
		buffer.addPoint(40.60, 116.99, 1500, 5, 2);
		// Two points are buffered, but only the first one added comes back as the start point, in
		// E6 form: 40.52 becomes 40520000.
		List<PoiPoint> raw = buffer.getStartPoint();
		assertEquals(1, raw.size());
		assertEquals(40520000, raw.get(0).geoPoint.getLatitudeE6());
		assertEquals(116920000, raw.get(0).geoPoint.getLongitudeE6());

		// The point 116.92, 40.52 falls in the cell keyed 116.9, 40.5. The corrected point is the
		// raw one plus that row's offsets, scaled by 1E6 and cast to int.
		double[] cell = stored(116.9, 40.5);
		List<PoiPoint> fixed = buffer.getStartPointWithOffset(app, 15, null, 0, 0);
		assertEquals((int) ((40.52 + cell[1]) * 1E6), fixed.get(0).geoPoint.getLatitudeE6());
		assertEquals((int) ((116.92 + cell[0]) * 1E6), fixed.get(0).geoPoint.getLongitudeE6());
		// This makes sure the offset is not zero, which would let the two asserts above pass
		// trivially. The longitude must move by more than 4000 millionths of a degree.
		assertTrue(fixed.get(0).geoPoint.getLongitudeE6() - 116920000 > 4000);
	}

	@Test
	public void fixOffsetCutsToTheCellCachesHitsAndNotMisses() {
		OffsetDatabaseManager offsets = OffsetDatabaseManager.getInstance(app);
		// The values are cut down to one decimal, not rounded: 116.9999, 40.5999 becomes 116.9,
		// 40.5 rather than 117.0, 40.6.
		Offset hit = offsets.fixOffset(116.9999, 40.5999);
		double[] cell = stored(116.9, 40.5);
		assertEquals(116.9, hit.getLng(), 0);
		assertEquals(40.5, hit.getLat(), 0);
		assertEquals(cell[0], hit.getOffset_lng(), 0);
		assertEquals(cell[1], hit.getOffset_lat(), 0);
		// Another point in the same cell returns the very same object, so a hit is kept per cell.
		assertSame(hit, offsets.fixOffset(116.91, 40.51));

		// a cell the table lacks: the start point stays where it is, and the miss is not cached
		WritedDatabaseManage buffer = WritedDatabaseManage.getInstance(app, DataConstant.App.DB_WRITED_POINTS_PATH);
		buffer.addPoint(30.6785, 103.1923, 500, 5, 1);
		PoiPoint start = buffer.getStartPointWithOffset(app, 15, null, 0, 0).get(0);
		// With no row for the cell, the corrected start point equals the raw one, with the same E6
		// truncation.
		assertEquals((int) (30.6785 * 1E6), start.geoPoint.getLatitudeE6());
		assertEquals((int) (103.1923 * 1E6), start.geoPoint.getLongitudeE6());
		// assertNotSame compares identity, so two distinct results for the same uncovered cell
		// mean each lookup builds a fresh object.
		assertNotSame(offsets.fixOffset(103.1923, 30.6785), offsets.fixOffset(103.1923, 30.6785));
	}
}
