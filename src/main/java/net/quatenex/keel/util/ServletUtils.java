/*
 * Servlet request and response helpers that share one static character set. It fills in the
 * request encoding when the client sent none, and it labels text written by print. Other helpers
 * copy request parameters, pick the client address from proxy headers, turn off caching, and read
 * the web application's manifest for its title and version.
 */
package net.quatenex.keel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet请求与响应工具
 */
public class ServletUtils {
	private static final Logger logger = LoggerFactory.getLogger(ServletUtils.class);

	private static final String MANIFEST = "/META-INF/MANIFEST.MF";

	private static final String UNKNOWN = "unknown";

	/**
	 * 请求和响应使用的字符集，由全局配置设置
	 */
	private static String charSet = "UTF-8";

	/**
	 * This setting is static and covers the whole process; each later setCharacterEncoding and
	 * print call uses the new value.
	 */
	public static void setCharSet(String charSet) {
		ServletUtils.charSet = charSet;
	}

	/**
	 * 请求未指定编码时使用全局字符集
	 */
	public static void setCharacterEncoding(HttpServletRequest request)
			throws UnsupportedEncodingException {
		// Must run before parameters or the body are read, since the servlet container ignores an
		// encoding set after that.
		if (request.getCharacterEncoding() == null) {
			request.setCharacterEncoding(charSet);
		}
	}

	public static boolean isPost(HttpServletRequest request) {
		return "POST".equalsIgnoreCase(request.getMethod());
	}

	/**
	 * 返回请求的所有参数，每个参数对应其全部值
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object[]> getParameters(HttpServletRequest request) {
		// Copies into a new HashMap, so callers can add or remove entries. The value arrays are
		// not copied here.
		Map<String, Object[]> parameters = new HashMap<String, Object[]>();
		Map<String, String[]> parameterMap = request.getParameterMap();
		for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
			parameters.put(entry.getKey(), entry.getValue());
		}
		return parameters;
	}

	/**
	 * 客户端真实地址，经代理时取X-Forwarded-For中的第一个
	 */
	public static String getRealRemoteAddr(HttpServletRequest request) {
		// X-Forwarded-For may list several addresses, client first: "a, b" gives "a". The literal
		// unknown, in any letter case, is skipped.
		String addr = request.getHeader("X-Forwarded-For");
		if (!Validators.isEmpty(addr) && !UNKNOWN.equalsIgnoreCase(addr)) {
			return addr.split(",")[0].trim();
		}
		// Next comes the single-address X-Real-IP header, then the socket's peer address.
		addr = request.getHeader("X-Real-IP");
		if (!Validators.isEmpty(addr) && !UNKNOWN.equalsIgnoreCase(addr)) {
			return addr;
		}
		return request.getRemoteAddr();
	}

	/**
	 * 禁止浏览器缓存页面
	 */
	public static void clearCache(HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		// An Expires value of 0 is the epoch, a time already past, so the page counts as expired
		// at once.
		response.setDateHeader("Expires", 0);
	}

	public static void print(HttpServletResponse response, String content) throws IOException {
		print(response, content, "text/plain");
	}

	/**
	 * 以给定内容类型和全局字符集输出文本
	 */
	public static void print(HttpServletResponse response, String content, String contentType)
			throws IOException {
		// The content type with charset is set before getWriter, since the writer's encoding is
		// fixed when it is obtained.
		response.setContentType(contentType + "; charset=" + charSet);
		PrintWriter writer = response.getWriter();
		writer.print(content);
		// Flushes but does not close the writer, so more output can follow.
		writer.flush();
	}

	/**
	 * 读取web应用META-INF/MANIFEST.MF中的应用名（appName）和版本（fullVersion），没有时为unknown
	 */
	public static Map<String, String> getWebappMetaInfo(ServletContext servletContext) {
		Map<String, String> metaInfo = new HashMap<String, String>();
		// Defaults are filled in first, so both keys are always present, even when the manifest is
		// missing or unreadable.
		metaInfo.put("appName", UNKNOWN);
		metaInfo.put("fullVersion", UNKNOWN);
		InputStream in = servletContext.getResourceAsStream(MANIFEST);
		if (in == null) {
			return metaInfo;
		}
		try {
			Attributes attributes = new Manifest(in).getMainAttributes();
			String appName = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
			String fullVersion = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			// A blank attribute value keeps the unknown default.
			if (!Validators.isEmpty(appName)) {
				metaInfo.put("appName", appName);
			}
			if (!Validators.isEmpty(fullVersion)) {
				metaInfo.put("fullVersion", fullVersion);
			}
		} catch (IOException e) {
			// A read failure happens before any put, so it is logged and the defaults are
			// returned.
			logger.warn("Could not read " + MANIFEST, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.warn("Could not close " + MANIFEST, e);
			}
		}
		return metaInfo;
	}
}
