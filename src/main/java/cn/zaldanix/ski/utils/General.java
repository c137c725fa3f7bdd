/*
 * Shows a centred custom toast: the message in white, centred inside a RelativeLayout drawn with
 * the toast_background drawable. The last toast built is kept in a static field so that clearToast
 * can cancel it. Each makeText call replaces that reference, so only the newest toast can be
 * cancelled.
 */
package cn.zaldanix.ski.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldanix.ski.R;

public class General extends Activity {
	/**
	 * Null until makeText first runs; clearToast cancels the toast but leaves this reference set.
	 */
	private static Toast toast;

	/**
	 * 公共消息提示框
	 * 
	 * @param context
	 *            当前活动上下文
	 * @param msg
	 *            提示信息字符串
	 */
	@SuppressWarnings("deprecation")
	public static void makeText(Context context, String msg) {
		RelativeLayout relative = new RelativeLayout(context);
		RelativeLayout.LayoutParams relative_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative.setBackgroundResource(R.drawable.toast_background);
		SpannableString ss = new SpannableString(msg);
		// The span runs from 0 to msg.length(), so every character of the message is white.
		ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		TextView text_msg = new TextView(context);
		text_msg.setText(ss);
		text_msg.setGravity(Gravity.CENTER);
		relative.setGravity(Gravity.CENTER);
		relative.addView(text_msg, relative_params);
		text_msg.setPadding(20, 10, 20, 10);
		// Built directly rather than through Toast.makeText, so the layout set below is the
		// toast's whole view.
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(relative);
		toast.show();
	}

	public static void clearToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

}
