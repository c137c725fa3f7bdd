package cn.zaldanix.ski;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.db.DBManager;

import com.brivelin.sixfoot.offset.OffsetDatabaseHelper;
import com.brivelin.sixfoot.offset.OffsetDatabaseManager;
import com.obverio.maps.applib.trackwriter.WritedDatabaseManage;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import skiserver.SkiServer;

/**
 * Starts the ski server stand-in on the port the build points the app at, for the test classes
 * that extend this one, and waits for work the app does on its own threads.
 */
public abstract class TestServer {
	protected static SkiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	public static SkiServer start() throws Exception {
		return start(new File("src/main/res/xml/snow.xml"), 20);
	}

	public static SkiServer start(File snowFile, int threshold) throws Exception {
		// Requires the `ski.server` system property; without it `domain` is null and the call
		// fails. The port is the digits after the last colon, with an optional trailing slash, so
		// "host:8080/" gives 8080. A value with no such port is left unchanged and `parseInt`
		// throws.
		String domain = System.getProperty("ski.server");
		int port = Integer.parseInt(domain.replaceAll(".*:(\\d+)/?$", "$1"));
		SkiServer server = new SkiServer(port, snowFile, threshold);
		server.start();
		return server;
	}

	/**
	 * Gives the test a known device id, points the app's database at this test's storage and
	 * empties the recording buffer, which lives in one file for the whole run.
	 */
	public static Context resetStorage() {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
		// The databases are freed and the offset singletons nulled, so the next access opens them
		// afresh for this test.
		DBManager.getInstensce(app).freeDatabases();
		WritedDatabaseManage.getInstance(app, DataConstant.App.DB_WRITED_POINTS_PATH).deleteAllPoints();
		OffsetDatabaseHelper.singleton = null;
		OffsetDatabaseManager.singleton = null;
		return app;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Each round sleeps 50 ms of real time so the app's threads can make progress, then
		// advances the looper clock 50 ms and runs what falls due. After 200 rounds the method
		// gives up.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		throw new AssertionError("condition not met in time");
	}
}
