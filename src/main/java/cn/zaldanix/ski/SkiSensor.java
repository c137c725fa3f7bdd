/*
 * Debug screen that shows live readings from the temperature, magnetic field, accelerometer,
 * orientation and light sensors through the legacy SensorListener callback API. The listener is
 * registered in onResume with all five sensor flags OR-ed together and unregistered in onPause, so
 * the text views update only while the activity is in the foreground. onSensorChanged tells
 * sensors apart by their code and writes values[0..2] to the matching views. onActivityResult only
 * logs a scan result.
 */
package cn.zaldanix.ski;

import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cn.zaldanix.ski.utils.Ut;

public class SkiSensor extends BaseActivity implements SensorListener {

	TextView temperature;
	TextView magneticX;
	TextView magneticY;
	TextView magneticZ;
	TextView accelerometerX;
	TextView accelerometerY;
	TextView accelerometerZ;
	TextView orientationX;
	TextView orientationY;
	TextView orientationZ;
	TextView light;

	final String tag = "IBMEyes";
	SensorManager sm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ski_sensor);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		temperature = (TextView) findViewById(R.id.myTextView1);
		magneticX = (TextView) findViewById(R.id.myTextView2);
		magneticY = (TextView) findViewById(R.id.myTextView3);
		magneticZ = (TextView) findViewById(R.id.myTextView4);
		accelerometerX = (TextView) findViewById(R.id.myTextView5);
		accelerometerY = (TextView) findViewById(R.id.myTextView6);
		accelerometerZ = (TextView) findViewById(R.id.myTextView7);
		orientationX = (TextView) findViewById(R.id.myTextView8);
		orientationY = (TextView) findViewById(R.id.myTextView9);
		orientationZ = (TextView) findViewById(R.id.myTextView10);
		light = (TextView) findViewById(R.id.myTextView11);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 0 with RESULT_OK is read; the SCAN_RESULT and SCAN_RESULT_FORMAT
		// extras are logged, not shown.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				Ut.dd("contents : " + contents);
				Ut.dd("format : " + format);
			}
		}
	}

	public void onSensorChanged(int sensor, float[] values) {
		// Locks on the activity, so concurrent callbacks run this block one at a time.
		synchronized (this) {
			// The log reads three values for every sensor, so each values array needs at least
			// three elements, temperature and light included.
			Log.d(tag, "onSensorChanged: " + sensor + ", x: " + values[0] + ", y: " + values[1] + ", z: " + values[2]);
			if (sensor == SensorManager.SENSOR_TEMPERATURE) {
				temperature.setText("Current Temprature：" + values[0]);
			} else if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD) {
				magneticX.setText("Current Magnetic x：" + values[0]);
				magneticY.setText("Current Magnetic y：" + values[1]);
				magneticZ.setText("Current Magnetic z：" + values[2]);
			} else if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
				accelerometerX.setText("Current Accelero x：" + values[0]);
				accelerometerY.setText("Current Accelero y：" + values[1]);
				accelerometerZ.setText("Current Accelero z：" + values[2]);
			} else if (sensor == SensorManager.SENSOR_ORIENTATION) {
				orientationX.setText("Current Oraenttation x：" + values[0]);
				orientationY.setText("Current Oraenttation y：" + values[1]);
				orientationZ.setText("Current Oraenttation z：" + values[2]);
			} else if (sensor == SensorManager.SENSOR_LIGHT) {
				// The light reading fills the light view with values[0] only.
				light.setText("Current Oraenttation x：" + values[0]);
			}
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
		Log.d(tag, "onAccuracyChanged: " + sensor + ", accuracy: " + accuracy);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The legacy API takes a bitmask of sensor flags, so this one call covers all five sensors
		// at normal delay.
		sm.registerListener(this, SensorManager.SENSOR_TEMPERATURE | SensorManager.SENSOR_MAGNETIC_FIELD
				| SensorManager.SENSOR_ACCELEROMETER | SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_LIGHT,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause stops callbacks while the activity is not in the
		// foreground.
		sm.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
