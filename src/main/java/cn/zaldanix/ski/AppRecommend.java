/*
 * Shows the app_recommend layout as it stands, with no code behind it.
 */
package cn.zaldanix.ski;

import android.os.Bundle;

/**
 * 精品推荐界面
 */
public class AppRecommend extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend);
	}
}
