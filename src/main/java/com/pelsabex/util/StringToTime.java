package com.pelsabex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class StringToTime {
	/**
	 * @param user_time  String类型转时间戳(PHP时间戳)
	 * @param format 时间格式
	 * @return 时间戳
	 */
	public static String getTime(String user_time, String format) {
		String re_time = user_time;
		SimpleDateFormat sdf = new SimpleDateFormat(format);//输入时间的格式
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = String.valueOf(l / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return re_time;
	}
	/**
	 * @param cc_time 时间戳
	 * @param format 时间格式
	 * @return  String类型
	 */
	public static String getStrTime(String cc_time,String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long lcc_time = Long.valueOf(cc_time);
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}
	/*****
	 * yyyy年MM月dd日格式的时间转为时间戳
	 * @param user_time
	 * @return
	 */
	public static String getTimes(String user_time) {
		String re_time = user_time;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");// 输入时间的格式
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = String.valueOf(l / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return re_time;
	}
	public static String getStrTimes(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_time = Long.valueOf(cc_time);
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}
}
