/*
 * Converts between time strings and milliseconds and builds relative past-time labels.
 * getDateBetweenNow parses through TimeString2Long, splits the elapsed time into days, hours,
 * minutes and seconds, and reports only the largest non-zero unit.
 */
package com.dorrovik.pose.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
    public static String getDateBetweenNow(String date) {
    	long date_str = DateUtil.TimeString2Long(date, "yyyy-MM-dd HH:mm:ss");
		long _date = (System.currentTimeMillis() - date_str);
		// Example: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, so the label shows days
		// only.
		long day = _date / (24 * 60 * 60 * 1000);
		long hour = (_date / (60 * 60 * 1000) - day * 24);
		long min = ((_date / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long sec = (_date / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		String lack_date;
		if (day > 0) {
			lack_date = day + "天前";
		} 
		else if (day == 0 && hour > 0) {
			lack_date = hour + "小时前";
		} 
		else if (day == 0 && hour == 0 && min > 0) {
			lack_date = min + "分前";
		} 
		else if (day == 0 && hour == 0 && min == 0 && sec > 0) {
			lack_date = sec + "秒前";
		} 
		else {
			lack_date = "1秒前";
		}
		return lack_date;
    }
    
    public static long TimeString2Long(String str_time, String str_format) 
	{ 
		SimpleDateFormat df; 
		long time_long = 0; 
		String default_format = "yyyy-MM-dd HH:mm:ss";
		// str_format must be non-null; an empty string selects the default pattern.
		if (!str_format.equals(""))default_format=str_format;
		df = new SimpleDateFormat(default_format); 
		try 
		{ 
			time_long = df.parse(str_time).getTime(); 
		} 
		catch (ParseException e) 
		{ 
			e.printStackTrace(); 
		} 
		// Returns 0 when parsing fails; times are read in the default time zone.
		return time_long; 
	} 
	
	public static String getTimeByTimeStamp(long timestamp, String str_format) 
	{ 
		SimpleDateFormat df; 
		String str_time = ""; 
		String default_format = "yyyy-MM-dd HH:mm:ss";
		if (!str_format.equals(""))default_format=str_format;
		df = new SimpleDateFormat(default_format); 
		try 
		{ 
			Date date = new Date(); 
			date.setTime(timestamp); 
			str_time = df.format(date); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		} 
		return str_time; 
	} 
}
