/*
 * Splits a servlet path into namespace, action name and extension, and builds URLs by appending
 * query strings whose values are encoded with a shared, settable character set. The array form of
 * addQueryString builds the name=value pairs and hands them to the string form, which picks '?' or
 * '&'.
 */
package net.quatenex.keel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL工具
 * 
 * <pre>
 *   请求路径/user/admin/save!ok.do：
 *       . 命名空间为/user/admin（根下的为空字符串）
 *       . Action名为save!ok
 *       . 扩展名为do
 * </pre>
 */
public class URLUtils {
	private static final char SEPARATOR = '/';

	private static final char EXTENSION_SEPARATOR = '.';

	private static final char QUERY_SEPARATOR = '?';

	/**
	 * 编码查询参数值使用的字符集，由全局配置设置
	 */
	private static String charSet = "UTF-8";

	/**
	 * This setting is static and shared, so a change applies to every later encode call in the
	 * process.
	 */
	public static void setCharSet(String charSet) {
		URLUtils.charSet = charSet;
	}

	/**
	 * 最后一个'/'之前的部分
	 */
	public static String getNamespace(String servletPath) {
		int index = servletPath.lastIndexOf(SEPARATOR);
		// A path with no '/' gives an empty namespace. /save.do also gives "", since the index is
		// 0.
		return index < 0 ? "" : servletPath.substring(0, index);
	}

	/**
	 * 最后一个'/'之后、扩展名之前的部分
	 */
	public static String getActionName(String servletPath) {
		// lastIndexOf returns -1 when there is no '/', so +1 takes the whole string. Only the last
		// '.' is cut, so a.b.do gives a.b.
		String name = servletPath.substring(servletPath.lastIndexOf(SEPARATOR) + 1);
		int index = name.lastIndexOf(EXTENSION_SEPARATOR);
		return index < 0 ? name : name.substring(0, index);
	}

	/**
	 * 路径最后一段的扩展名（不含'.'，不含查询串），没有时返回null
	 */
	public static String getExtension(String path) {
		// The query is cut off first, so a '.' inside it, as in /list?f=a.txt, is not taken as the
		// extension.
		int queryIndex = path.indexOf(QUERY_SEPARATOR);
		if (queryIndex >= 0) {
			path = path.substring(0, queryIndex);
		}
		String name = path.substring(path.lastIndexOf(SEPARATOR) + 1);
		int index = name.lastIndexOf(EXTENSION_SEPARATOR);
		// /save!ok.do gives do. A name ending in '.' gives an empty string, not null.
		return index < 0 ? null : name.substring(index + 1);
	}

	/**
	 * 追加查询串
	 */
	public static String addQueryString(String url, String queryString) {
		// A blank or whitespace-only query string, as Validators.isEmpty judges it, leaves the URL
		// unchanged.
		if (Validators.isEmpty(queryString)) {
			return url;
		}
		// /list gets '?', and /list?a=1 gets '&'.
		return url + (url.indexOf(QUERY_SEPARATOR) < 0 ? QUERY_SEPARATOR : '&') + queryString;
	}

	/**
	 * 追加参数，值按全局字符集编码，null值为空字符串
	 */
	public static String addQueryString(String url, String[] names, Object[] values) {
		StringBuilder queryString = new StringBuilder();
		// names and values are paired by index. Example: names {id, q} with values {7, null} give
		// id=7&q=.
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				queryString.append('&');
			}
			queryString.append(encode(names[i])).append('=');
			if (values[i] != null) {
				queryString.append(encode(values[i].toString()));
			}
		}
		return addQueryString(url, queryString.toString());
	}

	/**
	 * 追加时间戳参数，使浏览器不使用缓存
	 */
	public static String dynamicURL(String url) {
		// The current milliseconds make each call's URL differ, so /page.do becomes /page.do?_=
		// followed by that count.
		return addQueryString(url, "_=" + System.currentTimeMillis());
	}

	public static String decode(String str, String enc) {
		try {
			// Uses the encoding passed in, not the shared charSet. An unknown encoding name
			// becomes IllegalArgumentException.
			return URLDecoder.decode(str, enc);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String encode(String str) {
		try {
			// Encodes with the shared charSet, so a space becomes '+'.
			return URLEncoder.encode(str, charSet);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
