/*
 * Serves a snow.xml whose version is raised from 1 to 2 and which has one extra place with one
 * area appended. The test then checks that the app's start-up update downloads it, and that the
 * area list shows the new place as a fifth group. A second start with the same version must only
 * ask for the version and download nothing.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.model.Snows;
import cn.zaldanix.ski.utils.SnowXmlUtils;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** SkiApp's ski-area update at start, against a server whose snow.xml is newer than the app's. */
@RunWith(RobolectricTestRunner.class)
public class SnowUpdateTest extends TestServer {

	/**
	 * This hides `TestServer.startServer`, so only this server runs, with threshold 20 and the
	 * edited file.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		File newer = File.createTempFile("snow", ".xml");
		// Both replacements need exact text matches: the root tag must read `<snows version="1">`,
		// or the version stays at 1 and the wait below times out.
		String xml = new String(Files.readAllBytes(new File("src/main/res/xml/snow.xml").toPath()), StandardCharsets.UTF_8)
				.replace("<snows version=\"1\">", "<snows version=\"2\">")
				.replace("</snows>", "<place id=\"5\" address=\"新疆\"><snow id=\"501\" name=\"丝绸之路国际滑雪场\" short_name=\"丝绸之路\""
						+ " leftlat=\"43.46\" leftlon=\"87.18\" rightlat=\"43.42\" rightlon=\"87.24\" /></place></snows>");
		Files.write(newer.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		server = start(newer, 20);
	}

	/**
	 * Returns -1 while no file exists yet, which keeps `await` polling.
	 */
	private static int localVersion() throws Exception {
		File file = new File(DataConstant.App.SNOW_PATH);
		if (!file.isFile()) {
			return -1;
		}
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new FileReader(file));
		return SnowXmlUtils.getSnowsFromXml(parser).getVersion();
	}

	private static long requests(String path) {
		return server.requests.stream().filter(r -> r.contains(path)).count();
	}

	@Test
	public void aNewerSnowXmlIsDownloadedOnceAndListed() throws Exception {
		resetStorage();
		// Parse errors are treated as "not yet", because the file may still be mid-write when it
		// is polled.
		await(() -> {
			try {
				return localVersion() == 2;
			} catch (Exception e) {
				return false;
			}
		});
		// An empty id array is passed as the `snowsid` extra.
		Intent intent = new Intent().putExtra("snowsid", new long[0]);
		ShowSnowActivity list = Robolectric.buildActivity(ShowSnowActivity.class, intent).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listview)).getExpandableListAdapter();
		// Five groups: the bundled places plus the appended "新疆" group at index 4.
		assertEquals(5, adapter.getGroupCount());
		assertEquals("新疆", ((Snows.Adress) adapter.getGroup(4)).name);
		assertEquals("丝绸之路", ((Snows.Snow) adapter.getChild(4, 0)).shortName);

		// the same version again: asked, nothing downloaded
		long asked = requests("update_skifield"), downloads = requests("snow.xml");
		// Running `onCreate` again repeats the start-up check. The test waits until a new version
		// request arrives, then sleeps so that a late download would be counted.
		RuntimeEnvironment.getApplication().onCreate();
		await(() -> requests("update_skifield") > asked);
		Thread.sleep(500);
		assertEquals(downloads, requests("snow.xml"));
	}
}
