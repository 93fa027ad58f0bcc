/*
 * Static helpers: null-or-empty checks, the current local time as yyyy-MM-dd HH:mm:ss, and plain
 * text to HTML line breaks.
 */
package cn.telvario.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isEmpty(String str){
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}

	public static String getDateStrOfNow(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Turns plain text into the HTML of a post's description: each line break becomes <br/>.
	 */
	public static String formatContent(String content){
		// Since \r is optional, "a\r\nb" and "a\nb" both give "a<br/>b"; a lone \r is kept.
		return content.replaceAll("\r?\n", "<br/>");
	}
}
