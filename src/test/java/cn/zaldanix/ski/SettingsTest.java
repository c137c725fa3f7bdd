/*
 * Drives the settings screen by clicking its rows and answering the dialogs they open through
 * Robolectric's `ShadowAlertDialog`. It checks both the stored preference and the text shown. It
 * then checks that the remaining entries open a dialog or start an activity, and that the sensor
 * screen keeps one listener registered only while resumed. Storage is reset before each test, so
 * preferences start unset.
 */
package cn.zaldanix.ski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.zaldanix.ski.common.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The settings screen with about and recommended apps, and the sensor screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context app;
	private SharedPreferences prefs;
	private SkiSetActivity screen;

	@Before
	public void setUp() {
		app = TestServer.resetStorage();
		prefs = PreferenceUtils.getCodePreferences(app);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void enterNickname(String name) {
		// The click opens a dialog whose custom view is taken to be the EditText. After the
		// positive button is pressed, the main looper is idled so that posted UI updates land
		// before the caller asserts.
		screen.findViewById(R.id.rl_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nicknameGearAndHelpUsAreSavedAndShown() {
		screen = Robolectric.buildActivity(SkiSetActivity.class).setup().get();
		// With no nickname stored, the screen shows "匿名".
		assertEquals("匿名", text(R.id.nickname));
		enterNickname("雪友");
		assertEquals("雪友", prefs.getString(PreferenceUtils.NICKNAME, null));
		assertEquals("雪友", text(R.id.nickname));
		// An empty name is stored and shown as an empty string; it does not fall back to "匿名".
		enterNickname("");
		assertEquals("", prefs.getString(PreferenceUtils.NICKNAME, null));
		assertEquals("", text(R.id.nickname));

		screen.findViewById(R.id.rl_oftenUse).performClick();
		// The item order in the gear list is 0 → "单板" and 1 → "双板".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("双板", prefs.getString(PreferenceUtils.OFTENUSETOOL, null));
		assertEquals("双板", text(R.id.oftenUse));
		screen.findViewById(R.id.rl_oftenUse).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("单板", text(R.id.oftenUse));

		// Each click flips the value. It starts at "是", so the first click gives "否" and the
		// second returns to "是".
		screen.findViewById(R.id.rl_isAllowHelpUs).performClick();
		assertEquals("否", text(R.id.isAllowHelpUs));
		assertEquals("否", prefs.getString(PreferenceUtils.ISALLHELPUS, null));
		screen.findViewById(R.id.rl_isAllowHelpUs).performClick();
		assertEquals("是", text(R.id.isAllowHelpUs));
	}

	@Test
	public void theOtherEntriesOpenTheirScreensAndServices() {
		screen = Robolectric.buildActivity(SkiSetActivity.class).setup().get();
		screen.findViewById(R.id.feedback).performClick();
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		screen.findViewById(R.id.shareCenter).performClick();
		// Only the end of the share message is checked: it must end with the platform list as
		// printed, "[SINA, TENCENT]".
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("[SINA, TENCENT]"));

		screen.findViewById(R.id.recommendApp).performClick();
		// `getNextStartedActivity` removes the intent it returns, so each check sees only the
		// start caused by the click just before it.
		assertEquals(AppRecommend.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.aboutUs).performClick();
		assertEquals(About.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void theSensorScreenShowsTheReadingsItRegisteredFor() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		// The sensors are added before the screen is built, so its lookups at start find both of
		// them.
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		// Fails early if `SkiSensor` is not declared in the manifest.
		assertTrue(app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, SkiSensor.class), 0) != null);
		ActivityController<SkiSensor> controller = Robolectric.buildActivity(SkiSensor.class).setup();
		SkiSensor sensors = controller.get();
		// Both sensors are served through a single registered listener.
		assertEquals(1, shadow.getListeners().size());

		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 1.5f, -2f, 9.8f }).setTimestamp(1).build();
		// the platform hands legacy listeners the acceleration with its sign turned
		shadow.sendSensorEventToListeners(event);
		// The sensor sent x 1.5 and z 9.8; the screen shows -1.5 and -9.8.
		assertEquals("Current Accelero x：-1.5", ((TextView) sensors.findViewById(R.id.myTextView5)).getText().toString());
		assertEquals("Current Accelero z：-9.8", ((TextView) sensors.findViewById(R.id.myTextView7)).getText().toString());

		// Pausing unregisters the listener, which leaves no listeners.
		controller.pause();
		assertEquals(0, shadow.getListeners().size());
	}
}
