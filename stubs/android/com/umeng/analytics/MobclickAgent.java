// Stand-in for the Umeng SDK, which no package registry serves: error reporting does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}
}
