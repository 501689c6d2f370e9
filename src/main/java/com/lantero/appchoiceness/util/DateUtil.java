/*
 * Static helpers that read fields from a Calendar, pad minutes, and convert between the current
 * time, millisecond values and formatted text. Each call builds its own SimpleDateFormat in the
 * default time zone and locale, so the helpers share no formatter state between threads.
 */
package com.lantero.appchoiceness.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * 获取年份
	 */
	public static int getSystemYear(Calendar c) {
		return c.get(Calendar.YEAR);
	}
	
	public static int getSystemMonth(Calendar c){
		// Calendar months run from 0 to 11, so March gives 2.
		return c.get(Calendar.MONTH);//得到月，从0开始
	}
	
	public static int getSystemDay(Calendar c){
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
	public static int getSystemHour(Calendar c){
		return c.get(Calendar.HOUR_OF_DAY);
	}
	
	public static int getSystemMinute(Calendar c){
		return c.get(Calendar.MINUTE);
	}
	
	public static int getSystemSecond(Calendar c){
		return c.get(Calendar.SECOND);
	}
	
	/**
	 * 修改时间，分钟小于10时补0
	 * @param time
	 * @return
	 */
	public static String alterMinute(String time){
		// Pads a single-digit minute: "9:5" becomes "9:05", while "9:15" is returned unchanged.
		// The text must contain a colon followed by digits, or parsing throws. When padding
		// happens, anything after a second colon is dropped.
		if(time!=null){
			String[] arr = time.split(":");
			int ms = Integer.parseInt(arr[1]);
			if(ms<10){
				time = arr[0]+":0"+ms;
			}
		}
		return time;
	}
	/**
	 * 获得系统时间
	 * @return "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getSystemSubmitTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间       
		return formatter.format(curDate).trim();
	}
	
	/**
	 * 获得系统时间
	 * @return "用户自定义"
	 */
	public static String getSystemDisplayTime(String time){
		SimpleDateFormat formatter = new SimpleDateFormat(time);//时间格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间       
		return formatter.format(curDate).trim();
	}
	/**
	 * 根据文本"yyyy-MM-dd HH:mm"转换到毫秒值
	 * @param formatTime "yyyy-MM-dd HH:mm"
	 * @return
	 * @throws ParseException
	 */
	public static long parseMillisFromString(String formatTime) throws ParseException{
		// Parses in the default time zone; the text must match this minute-level pattern or
		// ParseException is thrown.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");//时间格式
		Date date = formatter.parse(formatTime);
		return date.getTime();
	}
	
	/**
	 * 根据文本"yyyy-MM-dd HH:mm:ss"转换到毫秒值
	 * @param formatTime "yyyy-MM-dd HH:mm:ss"
	 * @return
	 * @throws ParseException
	 */
	public static long parseMillisFromStrings(String formatTime) throws ParseException{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式
		Date date = formatter.parse(formatTime);
		return date.getTime();
	}
	
	/**
	 * 毫秒值转换到文本"yyyy-MM-dd HH:mm:ss"
	 * @param milis
	 * @return
	 */
	public static String formatStringFromMillis(long milis){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式
		// format accepts the long as a Number and treats it as milliseconds since the epoch.
		return formatter.format(milis);
	}
	/**
	 * 毫秒值转换到自定义格式的文本
	 * @param milis
	 * @return
	 */
	public static String formatStringFromMillis(long milis, String time){
		SimpleDateFormat formatter = new SimpleDateFormat(time);//时间格式
		return formatter.format(milis);
	}
	
}
