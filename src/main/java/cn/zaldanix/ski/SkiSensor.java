package cn.zaldanix.ski;

import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cn.zaldanix.ski.utils.Ut;

/**
 * Shows raw sensor readings through the int-based SensorListener callbacks. Each sensor constant
 * writes to its own group of TextViews.
 */
public class SkiSensor extends BaseActivity implements SensorListener {

	TextView myTextView1;
	TextView myTextView2;
	TextView myTextView3;
	TextView myTextView4;
	TextView myTextView5;
	TextView myTextView6;
	TextView myTextView7;
	TextView myTextView8;
	TextView myTextView9;
	TextView myTextView10;
	TextView myTextView11;

	final String tag = "IBMEyes";
	SensorManager sm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ski_sensor);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		myTextView1 = (TextView) findViewById(R.id.myTextView1);
		myTextView2 = (TextView) findViewById(R.id.myTextView2);
		myTextView3 = (TextView) findViewById(R.id.myTextView3);
		myTextView4 = (TextView) findViewById(R.id.myTextView4);
		myTextView5 = (TextView) findViewById(R.id.myTextView5);
		myTextView6 = (TextView) findViewById(R.id.myTextView6);
		myTextView7 = (TextView) findViewById(R.id.myTextView7);
		myTextView8 = (TextView) findViewById(R.id.myTextView8);
		myTextView9 = (TextView) findViewById(R.id.myTextView9);
		myTextView10 = (TextView) findViewById(R.id.myTextView10);
		myTextView11 = (TextView) findViewById(R.id.myTextView11);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is read as a scan result. Both extras are only logged.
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
		// Locks on the activity so readings from different sensors don't interleave their text
		// updates.
		synchronized (this) {
			// Indexes 0–2 are read for every sensor, so each callback must deliver at least three
			// values, or this throws.
			Log.d(tag, "onSensorChanged: " + sensor + ", x: " + values[0] + ", y: " + values[1] + ", z: " + values[2]);
			if (sensor == SensorManager.SENSOR_TEMPERATURE) {
				myTextView1.setText("Current Temprature：" + values[0]);
			} else if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD) {
				myTextView2.setText("Current Magnetic x：" + values[0]);
				myTextView3.setText("Current Magnetic y：" + values[1]);
				myTextView4.setText("Current Magnetic z：" + values[2]);
			} else if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
				myTextView5.setText("Current Accelero x：" + values[0]);
				myTextView6.setText("Current Accelero y：" + values[1]);
				myTextView7.setText("Current Accelero z：" + values[2]);
			} else if (sensor == SensorManager.SENSOR_ORIENTATION) {
				myTextView8.setText("Current Oraenttation x：" + values[0]);
				myTextView9.setText("Current Oraenttation y：" + values[1]);
				myTextView10.setText("Current Oraenttation z：" + values[2]);
			} else if (sensor == SensorManager.SENSOR_LIGHT) {
				myTextView11.setText("Current Oraenttation x：" + values[0]);
			}
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
		Log.d(tag, "onAccuracyChanged: " + sensor + ", accuracy: " + accuracy);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sm.registerListener(this, SensorManager.SENSOR_TEMPERATURE | SensorManager.SENSOR_MAGNETIC_FIELD
				| SensorManager.SENSOR_ACCELEROMETER | SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_LIGHT,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		sm.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
