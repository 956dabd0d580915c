/*
 * Static date helpers. One orders "yyyy-MM-dd" strings, and one counts calendar days between two
 * Dates in the default time zone.
 */
package com.lansavo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算
 */
public class Calendar_calcu {

	/**
	 * 比较两个"yyyy-MM-dd"日期：第一个较晚时返回1，相同返回0，较早返回-1；无法解析的日期算作最早
	 */
	public static int compareDate(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Long.MIN_VALUE makes an unparsable date sort first; two unparsable dates compare as
		// equal.
		long time1 = Long.MIN_VALUE, time2 = Long.MIN_VALUE;
		try {
			time1 = sdf.parse(date1).getTime();
		} catch (ParseException e) {
		}
		try {
			time2 = sdf.parse(date2).getTime();
		} catch (ParseException e) {
		}
		// A parsed date compared with an unparsable one gives 1, since any real time is above
		// MIN_VALUE.
		return time1 > time2 ? 1 : (time1 < time2 ? -1 : 0);
	}

	/**
	 * 从from到to相隔的整日历天数（unit为"d"），to较早时为负数
	 */
	public static int calInterval(Date from, Date to, String unit) {
		Calendar start = Calendar.getInstance();
		start.setTime(from);
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		// 按年月日换算成UTC的日序号，夏令时和当天的时刻都不影响结果
		long startDay = Date.UTC(start.get(Calendar.YEAR) - 1900, start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH), 0, 0, 0) / 86400000L;
		long endDay = Date.UTC(end.get(Calendar.YEAR) - 1900, end.get(Calendar.MONTH),
				end.get(Calendar.DAY_OF_MONTH), 0, 0, 0) / 86400000L;
		return (int) (endDay - startDay);
	}
}
