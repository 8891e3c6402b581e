/*
 * Formats millisecond timestamps and the current clock into fixed text patterns, and steps back
 * whole days from a "yyyy-MM-dd" date string. Each method builds its own SimpleDateFormat with the
 * simplified Chinese locale, so no formatter instance is shared between calls or threads. The
 * date-string methods parse with the same pattern they format with, subtract multiples of
 * 86,400,000 ms and reformat. On a ParseException they print the stack trace and continue from the
 * current time instead. For the same input, get7daysBeforeString returns the last entry of
 * get7String, and get15daysBeforeString returns the last entry of get15String.
 */
package com.lanleza.driving.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * 格式化为日期(年-月-日)
	 * 
	 * @param date 毫秒时间戳
	 */
	public static String getDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		return sdf.format(new Date(date));

	}

	/**
	 * 格式化为时间(时:分:秒)
	 * 
	 * @param date 毫秒时间戳
	 */
	public static String getTime(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
		return sdf.format(new Date(date));

	}

	/**
	 * 格式化为分:秒
	 * 
	 * @param date 毫秒时间戳
	 */
	public static String getMSTime(long date) {
		// Shows only the minute and second fields of the clock time and drops the hours, e.g. a
		// timestamp at 10:05:30 local time gives "05:30".
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.SIMPLIFIED_CHINESE);
		return sdf.format(new Date(date));
	}

	/**
	 * 格式化为中文时间(时点分秒)
	 * 
	 * @param date 毫秒时间戳
	 */
	public static String getChineseTime(long date) {
		// The Chinese characters are not pattern letters, so they are copied into the output as
		// they are, e.g. 09:05:03 becomes "09点05分03秒".
		SimpleDateFormat sdf = new SimpleDateFormat("HH点mm分ss秒", Locale.SIMPLIFIED_CHINESE);
		return sdf.format(new Date(date));

	}

	/**
	 * 格式化为日期和时间
	 * 
	 * @param date 毫秒时间戳
	 */
	public static String getDateAndTime(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
		return sdf.format(new Date(date));

	}

	/**
	 * 获取当前时间
	 */
	public static String getDateTime() {
		// Gives the same output as getDateAndTime called with System.currentTimeMillis().
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
		return sdf.format(new Date());

	}

	/**
	 * 获取当前时间(年月日时分秒毫秒，各段补零，如20150111090503007)
	 */
	public static String getTime1() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, so January (0) becomes "01" after adding one; the year
		// is not padded.
		String month = String.format(Locale.SIMPLIFIED_CHINESE, "%02d", c.get(Calendar.MONTH) + 1);
		String day = String.format(Locale.SIMPLIFIED_CHINESE, "%02d", c.get(Calendar.DAY_OF_MONTH));
		String hour = String.format(Locale.SIMPLIFIED_CHINESE, "%02d", c.get(Calendar.HOUR_OF_DAY));
		String mins = String.format(Locale.SIMPLIFIED_CHINESE, "%02d", c.get(Calendar.MINUTE));
		String second = String.format(Locale.SIMPLIFIED_CHINESE, "%02d", c.get(Calendar.SECOND));
		// Milliseconds are padded to three digits, so a four-digit year gives a fixed width of 4 +
		// 5 × 2 + 3 = 17 characters.
		String millisecond = String.format(Locale.SIMPLIFIED_CHINESE, "%03d", c.get(Calendar.MILLISECOND));

		return year + month + day + hour + mins + second + millisecond;
	}

	// 获取当前的日期字符串(年-月-日)
	public static String getTodayString() {
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		return sdf.format(new Date(date));
	}
	
	// 获取指定日期往前7天的日期字符串(年-月-日)
	public static ArrayList<String> get7String(String lastdate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		// Starts from the current time, so a failed parse gives days counted back from now rather
		// than a null.
		Date lastDateTime = new Date();
		try {
			lastDateTime = sdf.parse(lastdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long lastDateTimes = lastDateTime.getTime();
		ArrayList<String> dateList = new ArrayList<String>();
		// Index 0 is the given day itself and each later entry is one day earlier, so for input
		// day D the list is D, D-1, …, D-6, newest first.
		for(int i = 0; i< 7; i++){
			// This is int arithmetic; the largest product here, 6 × 86,400,000 = 518,400,000, fits
			// in an int.
			Date date = new Date(lastDateTimes - i * 1000 * 60 * 60 * 24);
			String format = sdf.format(date);
			dateList.add(format);
		}
		
		return dateList;
	}
	/**
	 * 获取指定日期前一天的日期字符串
	 */
	public static String getYesterdayString(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		Date inDate = new Date();
		
		
		try {
			inDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long date1 = inDate.getTime();
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		long oneDayTimeMillis = 86400000;
		long yesterdayTimeMillis = date1 - oneDayTimeMillis;

		return sdf.format(new Date(yesterdayTimeMillis));
	}
	/**
	 * 获取指定日期前6天的日期字符串
	 */
	public static String get7daysBeforeString(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		Date inDate = new Date();
		
		
		try {
			inDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long date1 = inDate.getTime();
		// Goes back six days, so together with the input day the span covers seven days;
		// 86,400,000 × 6 = 518,400,000 fits in an int.
		long sevenDayTimeMillis = 86400000 * 6;
		long yesterdayTimeMillis = date1 - sevenDayTimeMillis;

		return sdf.format(new Date(yesterdayTimeMillis));
	}
	/**
	 * 获取指定日期前14天的日期字符串
	 */
	public static String get15daysBeforeString(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		Date inDate = new Date();
		
		
		try {
			inDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long date1 = inDate.getTime();
		// Going back fourteen days gives a fifteen-day span that includes the input day;
		// 86,400,000 × 14 = 1,209,600,000 stays below the int maximum of 2,147,483,647.
		long sevenDayTimeMillis = 86400000 * 14;
		long yesterdayTimeMillis = date1 - sevenDayTimeMillis;

		return sdf.format(new Date(yesterdayTimeMillis));
	}
	// 获取指定日期往前15天的日期字符串(年-月-日)
	public static ArrayList<String> get15String(String lastdate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		Date lastDateTime = new Date();
		try {
			lastDateTime = sdf.parse(lastdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long lastDateTimes = lastDateTime.getTime();
		ArrayList<String> dateList = new ArrayList<String>();
		// Works the same way as get7String but makes fifteen entries; the largest offset, 14 days,
		// is 1,209,600,000 ms and still fits in an int.
		for(int i = 0; i< 15; i++){
			Date date = new Date(lastDateTimes - i * 1000 * 60 * 60 * 24);
			String format = sdf.format(date);
			dateList.add(format);
		}
		
		return dateList;
	}
	
	/**
	 * Rewrites "yyyy-MM-dd" into the "yyyy年MM月dd日" form; date is reassigned only after a
	 * successful parse, so on failure the input string is returned unchanged.
	 */
	public static String parseDateToDate(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);

		try {
			Date parse = sdf.parse(date);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.SIMPLIFIED_CHINESE);
			date = sdf1.format(parse);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
	
	
	//获取当前年份
		public static String getCurrentYear() {
			long date = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.SIMPLIFIED_CHINESE);
			return sdf.format(new Date(date));
		}
}
