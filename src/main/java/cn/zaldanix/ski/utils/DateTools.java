/*
 * Turns dates and epoch times into display strings, building a new SimpleDateFormat on each call,
 * and shifts a date by hours before pinning it to the fixed 9:00 sync time. longToDate reads
 * seconds, while formatDate(long) reads milliseconds.
 */
package cn.zaldanix.ski.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTools {

	// 每天进行同步的时间固定为9点
	private final static int ALARM_TIME = 9;

	// 每天进行同步分钟固定为0
	private final static int ALARM_MINUTE = 0;

	public static String longToDate(Long longDate) {
		// The argument is seconds since the epoch, so it is multiplied by 1000 before building the
		// Date.
		SimpleDateFormat dateformat2 = new SimpleDateFormat("MM月dd日");
		// 将秒数转换为Date
		Date date = new Date(longDate * 1000);
		return dateformat2.format(date);
	}

	/**
	 * 日期加hour小时,再修改成9点0分
	 * 
	 * @param date
	 * @param hr
	 */
	public static Date dateCalculate(Date date, int hr) {
		Calendar Cal = Calendar.getInstance();
		Cal.setTime(date);
		// Example: 22:30 on day 1 plus 3 hours rolls over to 01:30 on day 2, then becomes 09:00 on
		// day 2; seconds and milliseconds are left as they were.
		Cal.add(Calendar.HOUR_OF_DAY, hr);
		Cal.set(Calendar.HOUR_OF_DAY, ALARM_TIME);
		Cal.set(Calendar.MINUTE, ALARM_MINUTE);
		return Cal.getTime();
	}

	/**
	 * 日期格式化
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd");
		return dateformat2.format(date);
	}

	public static String formatDate2(Date date) {
		// Fourteen digits with no separators, which also makes the string usable as a file name.
		SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateformat2.format(date);
	}

	public static String formatDate(long date) {
		return formatDate(new Date(date));
	}
}
