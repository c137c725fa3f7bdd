/*
 * Static toast helpers plus a random-int helper. The one static toast field keeps the last toast
 * shown, so clearToast can cancel it.
 */
package cn.zaldanix.ski.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class General extends Activity {

	private static Toast toast;

	public static void makeText(Context context, String str) {

		toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Reads error[0] as the code and error[1] as the message; a null array shows "内部错误" instead.
	 */
	public static void makeText(Context context, String[] error) {
		if (error == null) {
			makeTextLong(context, "内部错误");
		} else {
			makeTextLong(context, "操作失败\n错误代码:" + error[0] + "\n错误信息:"
					+ error[1]);
		}
	}

	public static void clearToast() {
		if (toast != null)
			toast.cancel();
	}

	public static void makeTextLong(Context context, String str) {
		toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}

	public static int getRandom(int n) {
		// Returns 0 to n-1 for positive n; n=3 yields 0, 1 or 2.
		return (int) (Math.random() * n);
	}
}
