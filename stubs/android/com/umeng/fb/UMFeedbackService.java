// Stand-in for the Umeng SDK, which no package registry serves: reply notifications do nothing; the feedback screen is a plain dialog saying what it is.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

public class UMFeedbackService {
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		new AlertDialog.Builder(context).setTitle("意见反馈")
				.setMessage("意见反馈服务的替身：此版本不连接反馈服务。")
				.setPositiveButton("确定", null).show();
	}
}
