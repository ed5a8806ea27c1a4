/*
 * Formats a date as text with second precision in the JVM's default time zone.
 */
package net.quatenex.keel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 日期转为字符串，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String date2StringBySecond(Date date) {
		// A new formatter is made on each call because SimpleDateFormat keeps state in the
		// instance. A null date throws.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
