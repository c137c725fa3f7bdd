/*
 * Gives access to the app's private "SkiApp" preferences file and names the keys stored in it.
 * Callers fetch the preferences, edit them, then pass the editor to save to persist the change.
 */
package cn.zaldanix.ski.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <pre>
 * Description:	保存与获取配置信息的工具类
 * </pre>
 */
public class PreferenceUtils {
	/**
	 * Keys written to the file; renaming one leaves values saved under the old name unread.
	 */
	public static final String NICKNAME="nickname";
	public static final String OFTENUSETOOL="oftenUseTool";
	public static final String WRAP="wrap";
	public static final String SKI_FIELD_ID="SkiFieldId";
	public static final String SKI_LOCATION_CODE="locationCode";
	public static final String SKI_FIELD_NAME="SkiFieldName";
	public static final String SKI_FIELD_SHORT_NAME="SkiFieldShortName";
	public static final String THRESHOLDALT="thresholdAlt";
	public static final String ISALLHELPUS="isAllHelpUs";
	public static final String ISAPPFIRSTRUN="isappfirstrun";
	public static final String ISRECORDING="isRecording";
	public static final String CURRENT_CIRCLE_NUM="currentcirclenum";

	public static SharedPreferences getCodePreferences(Context context) {

		// Every caller gets the same named file, so values written by one activity are seen by the
		// others.
		return context.getSharedPreferences("SkiApp",Context.MODE_PRIVATE);
	}

	public static void save(SharedPreferences.Editor editor) {
		// commit writes synchronously on the calling thread, so the value is persisted when save
		// returns; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * <pre>
	 * 获取Preferences的键值的示例
	 * 
	 * final SharedPreferences preferences = PreferenceUtils.getCodePreferences(context);
	 * String key = preferences.getString(key, default);
	 * </pre>
	 */
	/**
	 * <pre>
	 * 保存一个key-value的示例
	 * final SharedPreferences preferences = PreferenceUtils.getCodePreferences(context);
	 * Editor editor = preferences.edit();
	 * editor.putString(key, value);
	 * PreferenceUtils.save(editor);
	 * </pre>
	 */
}
