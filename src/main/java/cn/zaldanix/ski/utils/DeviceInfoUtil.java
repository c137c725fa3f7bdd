/*
 * Reads the device's ANDROID_ID value from Settings.Secure through the given context's content
 * resolver.
 */
package cn.zaldanix.ski.utils;

import android.content.Context;
import android.provider.Settings;

/*
*
*获取设备信息
*/
public class DeviceInfoUtil {
	
	public static String getDeviceID(Context mContext) {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
