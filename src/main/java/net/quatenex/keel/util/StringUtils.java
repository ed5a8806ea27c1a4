/*
 * String helpers for reading boolean flags and choosing a default for empty text.
 */
package net.quatenex.keel.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 值是否为true（忽略大小写和首尾空白）
	 */
	public static boolean isValueTrue(String value) {
		// Trims first, so " TRUE " is true; null and any other text are false.
		return value != null && "true".equalsIgnoreCase(value.trim());
	}

	/**
	 * 为null或空字符串时返回默认值
	 */
	public static String defaultIfEmpty(String str, String defaultStr) {
		// Only null or zero length count as empty, so "  " is returned as is, unlike
		// Validators.isEmpty.
		return str == null || str.length() == 0 ? defaultStr : str;
	}
}
