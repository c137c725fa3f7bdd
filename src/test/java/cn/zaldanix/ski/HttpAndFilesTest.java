package cn.zaldanix.ski;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.http.HttpUtils;
import cn.zaldanix.ski.http.Response;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;
import cn.zaldanix.ski.utils.CSVUtil;
import cn.zaldanix.ski.utils.JsonUtils;
import cn.zaldanix.ski.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.filemanager.util.FileManageUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skiserver.SkiServer;

/** HTTP calls against a server on 127.0.0.1, the CSV export and the file utilities. */
@RunWith(RobolectricTestRunner.class)
public class HttpAndFilesTest extends TestServer {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void httpFailureCodesEncodingAndDownloads() throws Exception {
		Response notFound = HttpUtils.httpGet(DataConstant.Url.DOMAIN + "skiing/nothing_here/", null);
		assertFalse(notFound.isSuccess());
		assertEquals(Response.ResponseCode.Failed, notFound.getResponseCode());
		// A 404 makes the call Failed rather than NotFound, with the status code in the text, for
		// GET and POST alike.
		assertEquals("The HttpStatus Code is:404", notFound.getData());
		assertEquals("The HttpStatus Code is:404", HttpUtils.httpPost(DataConstant.Url.DOMAIN + "skiing/nothing_here/").getData());

		int closed;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so the connection is refused and both calls report NetworkError.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertEquals(Response.ResponseCode.NetworkError, HttpUtils.httpGet("http://127.0.0.1:" + closed + "/x").getResponseCode());
		assertEquals(Response.ResponseCode.NetworkError, HttpUtils.httpPost("http://127.0.0.1:" + closed + "/x").getResponseCode());

		Map<String, String> spaced = new HashMap<String, String>();
		// The value holds a space and an ampersand; the server still answers with success, so the
		// parameters arrive encoded.
		spaced.put("id_device", "my device & co");
		spaced.put("client_type", "android");
		assertTrue(JsonUtils.isSuccess(HttpUtils.httpGet(DataConstant.Url.UPDATE_THRESHOLD, spaced).getData()));
		// With no active network, getNetType returns null.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull("no network, no type", SystemUtils.getNetType(RuntimeEnvironment.getApplication()));

		String dir = tmp.getRoot() + "/down/";
		Response down = HttpUtils.httpDownFile(DataConstant.Url.DOMAIN + "skiing/snow.xml", dir, "snow.xml");
		assertTrue(down.isSuccess());
		// On success the data is the full path of the saved file, and its bytes must match
		// src/main/res/xml/snow.xml.
		assertEquals(dir + "snow.xml", down.getData());
		assertArrayEquals(Files.readAllBytes(new File("src/main/res/xml/snow.xml").toPath()), Files.readAllBytes(new File(dir + "snow.xml").toPath()));
		Response missing = HttpUtils.httpDownFile(DataConstant.Url.DOMAIN + "skiing/none.xml", dir, "none.xml");
		assertEquals(Response.ResponseCode.Failed, missing.getResponseCode());
		// A missing file gives Failed with the bare status as text and leaves no partial file
		// behind.
		assertEquals("404", missing.getData());
		assertFalse(new File(dir + "none.xml").exists());
	}

	@Test
	public void theCsvExportIsPostedWithItsFields() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		for (int i = 0; i < 3; i++) {
			TrackPoint p = new TrackPoint();
			// The timestamps 12999, 13999 and 14999 ms become 12, 13 and 14 in the first column:
			// the export divides by 1000 and cuts, it does not round.
			p.setTimestamp(12999 + i * 1000);
			p.setLat(40.5 + i);
			p.setLon(116.9);
			p.setAlt(1600.5);
			p.setSpeed(2.5f);
			points.add(p);
		}
		Track track = new Track();
		track.setPoints(points);
		String csv = CSVUtil.exportCSVFile(track);
		List<String> rows = Files.readAllLines(new File(csv).toPath(), StandardCharsets.UTF_8);
		assertEquals(3, rows.size());
		assertEquals("12,40.5,116.9,1600.5,2.5", rows.get(0));
		assertEquals("14,42.5,116.9,1600.5,2.5", rows.get(2));

		// The file goes up as the multipart part named track_file, with id_device as a field; the
		// server keeps the device, the point count and a copy of the file.
		Response sent = HttpUtils.httpPostFile(app, Collections.singletonMap("id_device", "dev-x"), csv, DataConstant.Url.UPLOAD_DATA, "track_file");
		assertTrue(sent.isSuccess());
		assertTrue(JsonUtils.isSuccess(sent.getData()));
		SkiServer.Upload upload = server.uploads.get(server.uploads.size() - 1);
		assertEquals("dev-x", upload.device);
		assertEquals(3, upload.points);
		assertEquals(rows, Files.readAllLines(upload.file, StandardCharsets.UTF_8));

		// Under another part name the HTTP call still succeeds, but the server's JSON answer
		// reports failure.
		Response wrongPart = HttpUtils.httpPostFile(app, Collections.singletonMap("id_device", "dev-x"), csv, DataConstant.Url.UPLOAD_DATA, "other");
		assertTrue(wrongPart.isSuccess());
		assertFalse(JsonUtils.isSuccess(wrongPart.getData()));
		// A file that does not exist gives Failed, here with no fields either.
		assertEquals(Response.ResponseCode.Failed, HttpUtils.httpPostFile(app, null, tmp.getRoot() + "/none.csv", DataConstant.Url.UPLOAD_DATA, "track_file").getResponseCode());
	}

	@Test
	public void mergeSplitUnzipAndCacheCleaning() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File merged = new File(tmp.getRoot(), "offset.zip");
		// Joins the parts in the assets folder offset into one file. The result equals offset.001,
		// so there is a single part.
		FileManageUtils.merge(app, "offset", merged.getPath());
		byte[] part;
		try (java.io.InputStream in = app.getAssets().open("offset/offset.001")) {
			part = in.readAllBytes();
		}
		assertArrayEquals(part, Files.readAllBytes(merged.toPath()));
		// Splitting again names the parts after the given prefix with .001, .002 and so on; the
		// file fits in one part, so no .002 appears.
		FileManageUtils.splitfile(merged, tmp.getRoot() + "/again");
		assertArrayEquals(part, Files.readAllBytes(new File(tmp.getRoot(), "again.001").toPath()));
		assertFalse(new File(tmp.getRoot(), "again.002").exists());

		File zip = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// An entry whose name climbs out of the target folder must not be written outside it,
			// while the normal entry is still extracted.
			out.putNextEntry(new ZipEntry("../outside.txt"));
			out.write(1);
			out.putNextEntry(new ZipEntry("inside.txt"));
			out.write(2);
		}
		File outDir = tmp.newFolder("out");
		FileManageUtils.copyZipDataFile(outDir.getPath(), zip.getPath(), app);
		assertTrue(new File(outDir, "inside.txt").isFile());
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());

		File cache = tmp.newFolder("cache");
		File old = new File(cache, "old");
		File recent = new File(cache, "recent");
		File sub = new File(cache, "sub");
		Files.write(old.toPath(), new byte[1]);
		Files.write(recent.toPath(), new byte[1]);
		assertTrue(sub.mkdir());
		Files.write(new File(sub, "any").toPath(), new byte[1]);
		// 31 days in milliseconds is 2,678,400,000, which is past the int range, so the product
		// starts from a long. Only the file set back this far and the subfolder are removed;
		// recent stays.
		assertTrue(old.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		FileManageUtils.deleteCacheFile(cache);
		assertFalse(old.exists());
		assertFalse(sub.exists());
		assertTrue(recent.exists());
		// deleteFile removes the folder together with whatever is still inside.
		FileManageUtils.deleteFile(cache.getPath());
		assertFalse(cache.exists());
	}
}
