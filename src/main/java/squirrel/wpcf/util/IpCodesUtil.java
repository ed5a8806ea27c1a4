/*
 * Finds this machine's IPv4 address and turns it into a short room code made of letters.
 * getRealLocalIp scans network interfaces for the first usable dotted address, using isIp as the
 * check. enCodeBy52 packs that address into a number and writes it in base 52 with the letter
 * table, optionally followed by random letters.
 */
package squirrel.wpcf.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Random;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IP与房间号编码工具
 */
public class IpCodesUtil {
	private static final Logger logger = LoggerFactory.getLogger(IpCodesUtil.class);

	/**
	 * The digit alphabet: index 0 is 'a', 25 is 'z', 26 is 'A' and 51 is 'Z'.
	 */
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Four octets of 0 to 255 with no leading zeros, so "01" or "256" in any position fails.
	 */
	private static final Pattern IP = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * One shared Random; java.util.Random may be called from several threads at once.
	 */
	private static final Random random = new Random();

	/**
	 * 用52个字母编码：本机IP的数值写成52进制，withRandom为true时再接4位随机字母，每次得到不同的房间号
	 */
	public static String enCodeBy52(boolean withRandom) {
		long value = 0;
		for (String sec : getRealLocalIp().split("\\.")) {
			// Each octet is a base-256 digit, so a.b.c.d becomes ((a*256+b)*256+c)*256+d. The
			// largest result is 2^32-1, which fits in a long.
			value = value * 256 + Integer.parseInt(sec);
		}
		StringBuilder code = new StringBuilder();
		// Writes the least significant digit first: value 53 gives "bb" (1, then 1), and 0 gives
		// "a". The do-while always writes at least one letter. 2^32-1 needs at most six letters,
		// since 52^6 exceeds it.
		do {
			code.append(LETTERS.charAt((int) (value % 52)));
			value /= 52;
		} while (value > 0);
		if (withRandom) {
			// Four random letters give 52^4, which is 7311616, variants for the same address.
			for (int i = 0; i < 4; i++) {
				code.append(LETTERS.charAt(random.nextInt(52)));
			}
		}
		return code.toString();
	}

	/**
	 * 是否为IPv4地址
	 */
	public static boolean isIp(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	/**
	 * 本机第一个非回环的IPv4地址，没有时取主机名的地址
	 */
	public static String getRealLocalIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				// Interfaces that are down, loopback or virtual are skipped.
				if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					String ip = addresses.nextElement().getHostAddress();
					// Only dotted IPv4 text passes, so IPv6 addresses on the same interface are
					// passed over.
					if (isIp(ip)) {
						return ip;
					}
				}
			}
			// Used when no interface gave an IPv4 address: the address the host name resolves to.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (SocketException e) {
			logger.error(e.getMessage(), e);
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
		}
		// Both failures are logged, and the loopback address text is returned.
		return "127.0.0.1";
	}
}
