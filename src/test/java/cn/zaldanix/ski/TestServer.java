package cn.zaldanix.ski;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import skiserver.SkiServer;

/**
 * Starts the ski server stand-in on the port the build points the app at, and waits for work the
 * app does on its own threads.
 */
public class TestServer {

	public static SkiServer start() throws Exception {
		String domain = System.getProperty("ski.server");
		int port = Integer.parseInt(domain.replaceAll(".*:(\\d+)/?$", "$1"));
		SkiServer server = new SkiServer(port, new File("src/main/res/xml/snow.xml"), 20);
		server.start();
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met in time");
		}
	}
}
