/*
 * Builds file names from a head, a 14-digit timestamp to the second, and an extension. One variant
 * adds five random digits and a tag.
 */
package com.evletec.v8.im.client.ScrTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述: Date转String的工具类  <br>
 */
public class DateToStringUtil {

	public static String getStringByDate(){
		return getStringByDate("截图");
	}
	
	public static String getStringByDate(String head){
		Date date = new Date(System.currentTimeMillis());
		// A new formatter is made on each call, so no SimpleDateFormat is shared across threads.
		// Two calls within the same second return the same name.
		DateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		return head + dateformat.format(date)+".png";
	}
	
	public static String getStringByDate(String head , String suffix){
		Date date = new Date(System.currentTimeMillis());
		DateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		return head + dateformat.format(date)+"."+suffix;
	}
	
	/**
	 * 
	 * 功能 : 通过Date对象加上随机数获取当前时间字符串<br>
	 * @return 通过Date对象加上随机数获取当前时间字符串<br>
	 */
	public static String getStringByDateAndRandom(boolean isCommon){
		Date date = new Date(System.currentTimeMillis());
		DateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date_string = "截图" + dateformat.format(date);
		// Five random digits, each 0 to 9, tell apart names made in the same second. isCommon
		// chooses the _s or _r tag.
		for (int i = 0; i < 5; i++) {
			date_string += (int)(Math.random()*10);
		}
		if(isCommon){
			date_string+="_s";
		}else{
			date_string+="_r";
		}
		date_string+=".png";
		return date_string;
	}
}
