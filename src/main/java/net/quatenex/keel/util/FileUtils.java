/*
 * Small stream helpers: copy writes bytes to a stream the caller still owns, and readProperties
 * loads a Properties object and always closes the stream it was given.
 */
package net.quatenex.keel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件与流工具
 */
public class FileUtils {
	private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

	/**
	 * 将字节写入输出流
	 */
	public static void copy(byte[] in, OutputStream out) throws IOException {
		// The output stream is flushed but not closed; closing it is the caller's job.
		out.write(in);
		out.flush();
	}

	/**
	 * 从输入流读取属性并关闭流，流为null或读取失败时返回null
	 */
	public static Properties readProperties(InputStream in) {
		// On a null stream, null is returned without logging; callers must check for null.
		if (in == null) {
			return null;
		}
		Properties properties = new Properties();
		try {
			// Properties.load on an InputStream decodes as ISO-8859-1, so other characters need
			// unicode escapes.
			properties.load(in);
			return properties;
		} catch (IOException e) {
			logger.error("Could not read properties", e);
			return null;
		} finally {
			try {
				// Runs on success and on failure, so the stream is closed either way; a close
				// error is only logged.
				in.close();
			} catch (IOException e) {
				logger.warn("Could not close input stream", e);
			}
		}
	}
}
