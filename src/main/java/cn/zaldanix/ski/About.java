/*
 * Sets the about layout first, then writes the version name from SkiApp.getPackageInfo() into
 * textView1; findViewById needs that layout in place.
 */
package cn.zaldanix.ski;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于界面，显示版本号
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.textView1)).setText("版本 " + SkiApp.getPackageInfo().versionName);
	}
}
