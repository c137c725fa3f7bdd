/*
 * Tests the rules directly, with Robolectric only supplying an application. They cover
 * CircleAnalysis run detection over synthetic altitude profiles, Track statistics, JsonUtils
 * parsing of server replies, SnowXmlUtils parsing and the date helpers. points builds TrackPoints
 * 0.001° apart and one timestamp step apart, and ramp and join compose the altitude profiles for
 * it. Each analysis is built only after CircleAnalysis.getInstance has been called with the
 * application.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import cn.zaldanix.ski.core.CircleAnalysis;
import cn.zaldanix.ski.model.Snows;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;
import cn.zaldanix.ski.utils.DateTools;
import cn.zaldanix.ski.utils.DateUtils;
import cn.zaldanix.ski.utils.JsonUtils;
import cn.zaldanix.ski.utils.SnowXmlUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The rules the jobs rest on: run detection, track statistics, server JSON, snow.xml and times. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static List<TrackPoint> points(double[] alts, float[] speeds) {
		List<TrackPoint> list = new ArrayList<TrackPoint>();
		for (int i = 0; i < alts.length; i++) {
			TrackPoint p = new TrackPoint();
			p.setLat(40.52 + i * 0.001);
			p.setLon(116.92);
			p.setAlt(alts[i]);
			// A null speeds array gives every point a speed of 5.
			p.setSpeed(speeds == null ? 5 : speeds[i]);
			// Timestamps start at 1000500 and step by 1000, the same units the statistics test
			// reads as milliseconds.
			p.setTimestamp(1_000_500L + i * 1000L);
			list.add(p);
		}
		return list;
	}

	/** Altitudes from 'from' by 'step' for n points. */
	private static double[] ramp(double from, double step, int n) {
		double[] a = new double[n];
		for (int i = 0; i < n; i++) {
			a[i] = from + step * i;
		}
		return a;
	}

	private static double[] join(double[]... parts) {
		int n = 0;
		for (double[] p : parts) {
			n += p.length;
		}
		double[] all = new double[n];
		int k = 0;
		for (double[] p : parts) {
			// The parts are copied end to end in argument order, so join(ramp(1600, -2, 3),
			// ramp(1596, 2, 2)) gives 1600, 1598, 1596, 1596, 1598.
			System.arraycopy(p, 0, all, k, p.length);
			k += p.length;
		}
		return all;
	}

	private static List<Track> circles(double[] alts) {
		CircleAnalysis.getInstance(RuntimeEnvironment.getApplication());
		return new CircleAnalysis(points(alts, null)).getCircleTracks();
	}

	@Test
	public void runsStartAndEndBeyondTheThresholdAndShortOnesAreDropped() {
		// 1600 down to 1580 is a drop of exactly 20 m, and a run needs more than that.
		assertEquals("a drop of exactly 20 m is no run", 0, circles(ramp(1600, -2, 11)).size());
		// 1598 is the highest point seen; the run opens at 1576 and ends when the climb passes 20 m
		List<Track> runs = circles(join(ramp(1600, -2, 31), ramp(1542, 2, 15)));
		assertEquals(1, runs.size());
		assertEquals(1578, runs.get(0).getPoints().get(0).getAlt(), 0);
		assertEquals("climbing points join until the climb passes 20 m", 1560,
				runs.get(0).getPoints().get(runs.get(0).getPoints().size() - 1).getAlt(), 0);
		// The run holds 1578 down to 1540 (20 points) plus the climb from 1542 to 1560 (10
		// points). The next point, 1562, is 22 m above the low point and is left out.
		assertEquals(30, runs.get(0).getPoints().size());

		// The closing 1590 is 30 m above the low point, so it ends the descent at once.
		assertEquals("a run of ten points is dropped", 0, circles(join(ramp(1600, -2, 21), new double[] { 1590 })).size());
		assertEquals("eleven are kept", 1, circles(join(ramp(1600, -2, 22), new double[] { 1590 })).size());
		// 1600 down to 1576 drops 24 m and is never closed by a climb.
		assertEquals("a run still open at the end is kept", 1, circles(ramp(1600, -2, 13)).size());
		// Down 58 m, up to 1600, down again: two runs, the same profile as the recording test.
		assertEquals(2, circles(join(ramp(1600, -2, 31), ramp(1542, 2, 30), ramp(1598, -2, 30))).size());
	}

	@Test
	public void getCircleTracks3EndsARunWhenTheSpeedDropsToZero() {
		double[] alts = join(new double[] { 1600 }, ramp(1570, -1, 20));
		float[] speeds = new float[alts.length];
		java.util.Arrays.fill(speeds, 5);
		// A single point with zero speed in the middle of a steady descent of 1 m per point.
		speeds[15] = 0;
		CircleAnalysis.getInstance(RuntimeEnvironment.getApplication());
		List<Track> runs = new CircleAnalysis(points(alts, speeds)).getCircleTracks3();
		assertEquals(1, runs.size());
		assertEquals(15, runs.get(0).getPoints().size());
		speeds[1] = 0;
		assertEquals("no run starts at zero speed", 0, new CircleAnalysis(points(alts, speeds)).getCircleTracks3().size());
	}

	@Test
	public void trackStatistics() {
		List<TrackPoint> ps = points(new double[] { 100, 90, 95, 80 }, new float[] { 2, 0.4f, 6, 4 });
		// The new timestamps set the intervals to 1900, 100 and 601499 ms.
		ps.get(1).setTimestamp(1_002_400L);
		ps.get(3).setTimestamp(1_603_999L);
		Track t = new Track();
		t.setPoints(ps);
		// CalculateStat fills in distance and duration; the remaining figures are asserted only
		// after calculateStatFull.
		t.CalculateStat();
		float[] d = new float[1];
		double distance = 0;
		for (int i = 1; i < ps.size(); i++) {
			Location.distanceBetween(ps.get(i - 1).getLat(), ps.get(i - 1).getLon(), ps.get(i).getLat(), ps.get(i).getLon(), d);
			distance += d[0];
		}
		assertEquals(distance, t.getDistance(), 0.001);
		assertEquals("whole seconds: 1603 - 1000", 603, t.getDuration(), 0);
		t.calculateStatFull();
		assertEquals(6, t.getMaxSpeed(), 0);
		// The mean of the four speeds, (2 + 0.4 + 6 + 4) / 4, is 3.1.
		assertEquals(3.1, t.getAvgSpeed(), 1e-6);
		assertEquals(80, t.getMinEle(), 0);
		assertEquals(100, t.getMaxEle(), 0);
		// The rise is the single climb from 90 to 95. The drop sums 100→90 and 95→80, giving -25.
		assertEquals(5, t.getRise(), 0);
		assertEquals(-25, t.getDrop(), 0);
		// Pace is seconds per kilometre: the duration of 603 s divided by the distance in km.
		assertEquals(603 / (distance / 1000), t.getAvgPace(), 1e-6);
		// The interval after the 0.4 m/s point is skipped; the one after the 2 m/s point (1900)
		// and the one after the 6 m/s point (601499) count.
		assertEquals("intervals that start faster than 0.5 m/s", 1900 + 601499, t.getMoveTime());
		assertEquals(1_000_500L, t.getStartTime());
		assertEquals(1_603_999L, t.getEndTime());
	}

	@Test
	public void serverJson() {
		// Only an explicit "success": true counts; a missing key, invalid JSON or null all give
		// false.
		assertTrue(JsonUtils.isSuccess("{\"success\":true}"));
		assertFalse(JsonUtils.isSuccess("{\"success\":false}"));
		assertFalse(JsonUtils.isSuccess("{\"data\":1}"));
		assertFalse(JsonUtils.isSuccess("not json"));
		assertFalse(JsonUtils.isSuccess(null));
		assertArrayEquals(new String[] { "e1", "bad" }, JsonUtils.getError("{\"success\":false,\"error\":\"e1\",\"message\":\"bad\"}"));
		// A missing message leaves null in the second slot.
		assertArrayEquals(new String[] { "e1", null }, JsonUtils.getError("{\"error\":\"e1\"}"));
		assertNull(JsonUtils.getError("{"));
		// A reply with no data object yields null rather than an empty Snows.
		assertNull(JsonUtils.getSnows("{\"success\":true}"));
		assertEquals("南山", JsonUtils.getSnows("{\"data\":{\"skifield_id\":101,\"skifield_name\":\"n\",\"skifield_short_name\":\"南山\"}}").shortName);
		assertEquals(0.25, JsonUtils.getUploadRecord_Rank("{\"data\":{\"top\":0.25}}"), 0);
		// A missing top reads as 0.
		assertEquals(0, JsonUtils.getUploadRecord_Rank("{}"), 0);
		assertArrayEquals(new Object[] { 3, "http://h/s.xml" }, JsonUtils.getUpdateSnow("{\"data\":{\"data_version\":3,\"xml_url\":\"http://h/s.xml\"}}"));
		// Missing fields give nulls, not defaults.
		assertArrayEquals(new Object[] { null, null }, JsonUtils.getUpdateSnow("{\"data\":{}}"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void orderDataIsNumberedFromTheBlockHoldingTheUsersRank() {
		// %1$s is replaced by each ranking's value field, so the max-speed and average-speed
		// rankings share one template.
		String rank = "{\"myrank\":{\"top\":0.9,\"rank\":23,\"%1$s\":12.5},\"top10\":[{\"username\":\"a\",\"%1$s\":10,\"occurtime\":\"t\"},{\"username\":\"b\",\"%1$s\":9,\"occurtime\":\"t\"}]}";
		String json = "{\"data\":{\"rank_max_speed\":" + String.format(rank, "max_speed") + ",\"rank_average_speed\":"
				+ String.format(rank, "average_speed") + ",\"rank_total_distance\":{\"myrank\":{\"top\":null},\"top10\":[{\"username\":\"c\",\"total_distance\":null,\"occurtime\":null}]}}}";
		Object[] byMax = JsonUtils.getOrderData(json, 0);
		List<List<Map<String, String>>> lists = (List<List<Map<String, String>>>) byMax[0];
		List<Map<String, Object>> mine = (List<Map<String, Object>>) byMax[1];
		assertEquals(3, lists.size());
		// The user's rank of 23 lies in the block 21–30, so only the list that matches the chosen
		// type is numbered from 21.
		assertEquals("21", lists.get(0).get(0).get("order"));
		assertEquals("22", lists.get(0).get(1).get("order"));
		// A raw value of 10 is shown ×3.6 with two decimals.
		assertEquals("36.00 km/h", lists.get(0).get(0).get("speed"));
		assertEquals("1", lists.get(1).get(0).get("order"));
		// A null value becomes an empty string.
		assertEquals("", lists.get(2).get(0).get("speed"));
		assertEquals(2, mine.size());
		// The user's rank comes back as a Long and the value as a Double, unformatted.
		assertEquals(23L, mine.get(0).get("rank"));
		assertEquals("my own value keeps its fraction", 12.5, mine.get(0).get("data"));

		Object[] byAverage = JsonUtils.getOrderData(json, 1);
		// With type 1 the numbering moves to the average-speed list, and the max-speed list falls
		// back to 1.
		assertEquals("1", ((List<List<Map<String, String>>>) byAverage[0]).get(0).get(0).get("order"));
		assertEquals("21", ((List<List<Map<String, String>>>) byAverage[0]).get(1).get(0).get("order"));
		// A null ranking gives an empty list of lists; an empty reply gives null overall.
		assertTrue(((List<?>) JsonUtils.getOrderData("{\"data\":{\"rank_max_speed\":null}}", 0)[0]).isEmpty());
		assertNull(JsonUtils.getOrderData("", 0));
	}

	@Test
	public void snowXmlAndTimeFormats() throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// Two places, the second with no snow, which checks that an empty place still gets its
		// own, empty list.
		parser.setInput(new StringReader("<snows version=\"7\"><place id=\"3\" address=\"吉林\">"
				+ "<snow id=\"301\" name=\"北大湖\" short_name=\"北湖\" leftlat=\"43.4\" leftlon=\"126.5\" rightlat=\"43.3\" rightlon=\"126.7\">"
				+ "<skiroute level=\"2\" code=\"9\" name=\"中级道\"/></snow></place><place id=\"4\" address=\"空\"></place></snows>"));
		Snows snows = SnowXmlUtils.getSnowsFromXml(parser);
		assertEquals(7, snows.getVersion());
		assertEquals(2, snows.getAdresses().size());
		assertEquals(0, snows.getSnows().get(1).size());
		Snows.Snow snow = snows.getSnows().get(0).get(0);
		// locationCode comes from the id of the enclosing place, not from the snow element.
		assertEquals(3, snow.locationCode);
		assertEquals("北湖", snow.shortName);
		assertEquals(126.7, snow.rightLon, 0);
		assertEquals("中级道", snow.getSkiroute().name);
		// Index 1 is past the single route, so getSkiroute returns null instead of throwing.
		snow.skiroutes_index = 1;
		assertNull(snow.getSkiroute());

		// 3725 s is 62 minutes and 5 seconds: minutes never roll over into hours.
		assertEquals("62:05", DateUtils.getTimeString(3725));
		// Minutes are not padded, while seconds are always two digits.
		assertEquals("0:09", DateUtils.getTimeString(9));
		assertEquals("1:10", DateUtils.getTimeString(70));
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.JANUARY, 5, 22, 30, 7);
		assertEquals("2026-01-05", DateTools.formatDate(c.getTime()));
		assertEquals("20260105223007", DateTools.formatDate2(c.getTime()));
		assertEquals("2026-01-05", DateTools.formatDate(c.getTimeInMillis()));
		// longToDate takes seconds, hence the division of the millisecond time by 1000.
		assertEquals("01月05日", DateTools.longToDate(c.getTimeInMillis() / 1000));
		Calendar nine = Calendar.getInstance();
		// With 3, a time of 22:30:07 moves to 09:00 on the following day.
		nine.setTime(DateTools.dateCalculate(c.getTime(), 3));
		assertEquals(6, nine.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, nine.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, nine.get(Calendar.MINUTE));
	}
}
