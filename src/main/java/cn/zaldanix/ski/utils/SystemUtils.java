/*
 * Gathers device and app facts from system services: the IMEI, the version name, the stack-trace
 * text and the network state. Its message helpers show text through General.makeText. They hop
 * onto the activity's UI thread with runOnUiThread, so worker threads can call them. showError
 * maps a Response code to a message and routes it through alert.
 */
package cn.zaldanix.ski.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.zaldanix.ski.http.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SystemUtils {

	/**
	 * 获取IMEI
	 * 
	 * @param Context
	 * @return imei
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses TelephonyManager.getDeviceId, which requires the READ_PHONE_STATE permission.
		return tm.getDeviceId();
	}

	/**
	 * 返回当前程序版本名
	 * */
	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Never returns null: a missing package and a missing versionName both give an empty
		// string.
		if (versionName == null) {
			versionName = "";
		}
		return versionName;
	}

	/**
	 * 获取异常日志信息
	 * */
	public static String getExceptionInfo(Exception e) {
		StringWriter writer = new StringWriter();
		// Captures the full stack trace as a string instead of printing it to the error stream.
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// 如果仅仅是用来判断网络连接
			// 则可以使用cm.getActiveNetworkInfo().isAvailable();
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true as soon as any network reports CONNECTED, not only the active
					// one. A null array, or no connected network, gives false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断是否连接上Wifi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	/**
	 * 判断Wifi还是gprs连接
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: there is no type to name.
		if (cm.getActiveNetworkInfo() == null) {
			return null;
		}
		// Gives the active network's type name, such as WIFI or MOBILE.
		return cm.getActiveNetworkInfo().getTypeName();
	}

	/**
	 * 正常显示提示语句
	 * 
	 * @param str
	 * @param activity
	 *            Activity
	 */
	public static void alert(final Activity activity, final String str) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A null or empty message is replaced by a fixed placeholder notice instead of
				// showing a blank toast.
				if (str != null && !"".equals(str)) {
					General.makeText(activity, str);
				} else {
					General.makeText(activity, "提示信息为空！");
				}
			}
		});
	}

	/**
	 * 显示网络请求返回的错误代码
	 * 
	 * @param errCode
	 * @param activity
	 *            Activity
	 */
	public static void showWebServiceError(final Activity activity,
			String errCode) {
		activity.runOnUiThread(new Runnable() {

			public void run() {

				switch (1) {
				}

			}

		});
	}

	/**
	 * 显示网络返错误代码
	 * 
	 * @param response
	 * @param activity
	 *            Activity
	 */
	public static void showError(final Activity activity,
			final Response response) {

		activity.runOnUiThread(new Runnable() {

			public void run() {

				// Only these five codes show a message, and any other code is ignored. alert posts
				// again with runOnUiThread, which runs at once because this code already executes
				// on the UI thread.
				switch (response.getResponseCode()) {
				case Timeout:
					SystemUtils.alert(activity, "请求超时,请重试!");
					break;
				case NetworkError:
					SystemUtils.alert(activity, "网络错误,请检查网络!");
					break;
				case Failed:
					// Failed appends the response data so that the server's own error text reaches
					// the user.
					SystemUtils.alert(activity, "操作失败，错误信息："
							+ response.getData());
					break;
				case NotFound:
					SystemUtils.alert(activity, "没有找到相应的url！");
					break;
				case InternalError:
					SystemUtils.alert(activity, "服务器错误！");
					break;
				default:
					break;
				}

			}

		});
	}

}
