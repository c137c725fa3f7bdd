/*
 * Formats a count of seconds as total minutes and two-digit seconds, folding hours into minutes:
 * 3725 gives 1 h, 2 min and 5 s, so it shows as 62:05.
 */
package cn.zaldanix.ski.utils;

public class DateUtils {
	public static String getTimeString(long timeCount) {
		String timeString;
		// 小时数
		int hour = (int) timeCount / 3600;
		// 分
		int minute = (int) timeCount % 3600 / 60;
		// 秒
		int seconds = (int) timeCount % 3600 % 60;
		// 总分钟
		int allMinute = hour * 60 + minute;
		if (seconds <= 9) {
			timeString = allMinute + ":0" + seconds;
		} else {
			timeString = allMinute + ":" + seconds;
		}
		return timeString;
	}
}
