/*
 * Static helpers: logging wrappers that write to the Android log under one shared tag only when
 * DEBUGMODE is true, builders for an indeterminate wait dialog, a cutter for the tail of an avatar
 * URL, and shifts between local and UTC milliseconds by the default zone's raw offset.
 */
package cn.zaldanix.ski.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import cn.zaldanix.ski.R;

import java.util.TimeZone;

/**
 * 开发阶段使用，一些日志打印的东西不再使用时想全部变无效或者想恢复到设置前；<br>
 * 以前都是一行一行加//注释掉，现在麻烦多了，设置一个DEBUGMODE的量就能灵活控制；
 */
public class Ut {
	
	/**
	 * A compile-time constant; while it is false every logging method below does nothing, so
	 * changing it switches all of them at once.
	 */
	public final static boolean DEBUGMODE = false;
	private final static String DEBUGTAG = "lvye-hd";
	/**得到内存卡的根目录*/
	public static String getSDCardPath(){
		  return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	public static void w(String debugInfo) {
		if (DEBUGMODE) {
			try {
				Log.w(DEBUGTAG, (debugInfo));
			} catch (Throwable e) {
				
			}
		}
	}
	
	public static void dd(String debugInfo) {
		if (DEBUGMODE) {
			try {
				Log.d(DEBUGTAG, (debugInfo));
			} catch (Throwable e) {
				
			}
		}
	}
	
	/**
	 * The tag is appended to the shared one, so dd("Net", msg) logs under "lvye-hd-Net".
	 */
	public static void dd(String tag, String debugInfo) {
		if (DEBUGMODE) {
			try {
				Log.d(DEBUGTAG + "-" + tag, (debugInfo));
			} catch (Throwable e) {
				
			}
		}
	}
	
	public static void e(String debugInfo) {
		if (DEBUGMODE) {
			try {
				Log.e(DEBUGTAG, (debugInfo));
			} catch (Throwable e) {
				
			}
		}
	}
	
	public static void i(String debugInfo) {
		if (DEBUGMODE) {
			try {
				Log.i(DEBUGTAG, (debugInfo));
			} catch (Throwable e) {
				
			}
		}
	}
	
	public static void i(String tag, String debugInfo) {
		if (DEBUGMODE) {
			try {
				Log.i(DEBUGTAG + "-" + tag, (debugInfo));
			} catch (Throwable e) {
				
			}
		}
	}
	
	public static void d(String debugInfo) {
		if (DEBUGMODE) {
			try {
				Log.d(DEBUGTAG, (debugInfo));
			} catch (Throwable e) {
				
			}
		}
	}
	
	/**
	 * 不确定界面请求事件  上面是转圈动作  下面是文字
	 */
	public static ProgressDialog ShowWaitDialog(Context mCtx) {
		return ShowWaitDialog(mCtx, 0);
	}
	
	public static ProgressDialog ShowWaitDialog(Context mCtx, int ResourceId) {
		return ShowWaitDialog(mCtx, ResourceId, true, null);
	}
	
	/**
	 * A ResourceId of 0 selects R.string.message_wait; the dialog is already shown on return, so
	 * the caller keeps it only to dismiss it, and touches outside never cancel it, though Back may
	 * when Cancelable is true.
	 */
	public static ProgressDialog ShowWaitDialog(	Context mCtx, int ResourceId,
			boolean Cancelable,
			DialogInterface.OnKeyListener			listener) {
		ProgressDialog pd = new ProgressDialog(mCtx);
		pd.setMessage(mCtx.getString(ResourceId == 0 ? R.string.message_wait : ResourceId));
		pd.setIndeterminate(true);
		pd.setCancelable(Cancelable);
		pd.setOnKeyListener(listener);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		return pd;
	}
	
	/**
	 * 获得头像名称
	 */
	public static String getAvatarName(String avatarUrl){
		// Keeps the leading slash: "a/b/c.png" gives "/c.png"; with no slash lastIndexOf returns
		// -1 and substring throws.
		return avatarUrl.substring(avatarUrl.lastIndexOf("/"), avatarUrl.length());
	}	
	

	/**
	 * @param  d 当前时区的时间
	 * @return d 得到UTC的时间
	 */
	public static long getUtcTimeMinus(long d){
		// getRawOffset leaves out daylight saving, so the shift is the zone's standard offset
		// only; in a UTC+8 zone this subtracts 28,800,000 ms and getUtcTimePlus adds the same
		// amount back.
		return d - TimeZone.getTimeZone(TimeZone.getDefault().getID()).getRawOffset();
	}
	
	/**
	 * 把通过utc转换过的时间变为当前时区的准确时间
	 */
	public static long getUtcTimePlus(long d){
		return d + TimeZone.getTimeZone(TimeZone.getDefault().getID()).getRawOffset();
	}
}
