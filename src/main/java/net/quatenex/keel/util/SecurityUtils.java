/*
 * Makes MD5 digests of strings encoded as UTF-8, rendered as lowercase hex.
 */
package net.quatenex.keel.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 安全相关工具
 */
public class SecurityUtils {

	/**
	 * MD5摘要，返回32位小写十六进制串
	 */
	public static String encodeByMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			// MD5 and UTF-8 are required on every Java platform, so the two catch blocks below
			// turn those checked exceptions into IllegalStateException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte, high nibble first. & 0xf drops sign extension: byte -1
				// shifted right 4 is still -1, and masking gives 15, which is 'f'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
