/*
 * Tests the `Welcome` splash screen. A normal launch waits at least 3 s of looper time, opens the
 * tabs, finishes, creates offset.db and asks for a launcher shortcut once across launches. A
 * recording in progress opens the tabs at once and sends no shortcut request. The tab test also
 * checks each tab's target screen, and that the first back press does not close the tabs but the
 * second does.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import cn.zaldanix.ski.common.PreferenceUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;

import com.brivelin.sixfoot.path.utils.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * Counts every install-shortcut broadcast the application has sent during the test, across all
	 * launches.
	 */
	private long shortcutBroadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	/** Starts Welcome as the launcher does and returns what it opens, checking the 3 s wait. */
	private Intent launch() throws Exception {
		long start = SystemClock.uptimeMillis();
		Welcome welcome = Robolectric.buildActivity(Welcome.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] next = new Intent[1];
		TestServer.await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		// Under Robolectric, `uptimeMillis` is the clock that `await` advances, so the 3000 ms
		// check measures the splash delay and not real time.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		assertTrue(welcome.isFinishing());
		return next[0];
	}

	@Test
	public void aRecordingInProgressOpensTheTabsAtOnce() {
		PreferenceUtils.save(PreferenceUtils.getCodePreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(PreferenceUtils.ISRECORDING, true));
		// AsyncTasks run inline, so the offset copy completes during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals(0, shortcutBroadcasts());
		// the offset copy ends and the splash delay passes: the tabs are not opened a second time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Null because nothing more was started after the first intent was taken.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void splashOpensTheTabsAndAsksForTheShortcutOnce() throws Exception {
		Intent next = launch();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, shortcutBroadcasts());
		assertTrue(new File(PathUtils.getMainDir("data"), "offset.db").isFile());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		assertEquals(SkiRecordMapActivity.class.getName(), shadowOf(host.getSpecByTag("Record")).getContentAsIntent().getComponent().getClassName());
		assertEquals(SkiCountActivity.class.getName(), shadowOf(host.getSpecByTag("Analysis")).getContentAsIntent().getComponent().getClassName());
		assertEquals(SkiOrderActivity.class.getName(), shadowOf(host.getSpecByTag("Rank")).getContentAsIntent().getComponent().getClassName());
		assertEquals(SkiSetActivity.class.getName(), shadowOf(host.getSpecByTag("Set")).getContentAsIntent().getComponent().getClassName());
		// Back pressed once leaves the tabs open; the second press finishes them.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(tabs.isFinishing());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());

		Intent again = launch();
		assertEquals(MainTabActivity.class.getName(), again.getComponent().getClassName());
		// The second launch still leaves one shortcut broadcast, so it sent no request of its own.
		assertEquals(1, shortcutBroadcasts());
	}
}
