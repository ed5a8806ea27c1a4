/*
 * Boolean checks for blank values, date text and common contact formats. Each pattern check trims
 * its input and treats null as a failure, while the isEmpty overloads treat null as empty. The
 * overload is chosen by static type, and the Object version sends each runtime type to the
 * matching one.
 */
package net.quatenex.keel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用校验
 */
public class Validators {

	/**
	 * Email: a local part of word characters, dots, plus and minus, then a domain with at least
	 * one dot-separated label after the first.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Mobile: 1, then a digit from 3 to 9, then nine more digits, 11 in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Number: optional sign, digits, then an optional fraction. "1." and ".5" fail.
	 */
	private static final Pattern NUMBER = Pattern.compile("^[+-]?\\d+(\\.\\d+)?$");
	/**
	 * Phone: an optional area code of 0 plus 2 or 3 digits with an optional '-', then a 7- or
	 * 8-digit number not starting with 0, then an optional '-' extension of 1 to 6 digits.
	 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");
	private static final Pattern POSTCODE = Pattern.compile("^\\d{6}$");
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * null或去掉首尾空白后为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * null，空字符串、空数组、空集合或空Map
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			return isEmpty((String) obj);
		}
		// Only object arrays match; primitive arrays such as int[] fall through to false.
		if (obj instanceof Object[]) {
			return isEmpty((Object[]) obj);
		}
		if (obj instanceof Collection) {
			return isEmpty((Collection<?>) obj);
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Any other non-null object, numbers included, counts as non-empty.
		return false;
	}

	/**
	 * 日期，格式yyyy-MM-dd
	 */
	public static boolean isDate(String str) {
		if (isEmpty(str)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Non-lenient parsing rejects impossible values such as month 13 or day 32.
		format.setLenient(false);
		try {
			// Formatting the parsed date back and comparing rejects input that parse accepts but
			// that is not in canonical form, such as a month without its leading zero or extra
			// text after the day.
			return format.format(format.parse(str.trim())).equals(str.trim());
		} catch (ParseException e) {
			return false;
		}
	}

	public static boolean isEmail(String str) {
		return matches(EMAIL, str);
	}

	/**
	 * 手机号码，11位
	 */
	public static boolean isMobile(String str) {
		return matches(MOBILE, str);
	}

	public static boolean isNumber(String str) {
		return matches(NUMBER, str);
	}

	/**
	 * 固定电话，可带区号和分机号
	 */
	public static boolean isPhoneNumber(String str) {
		return matches(PHONE_NUMBER, str);
	}

	/**
	 * 邮政编码，6位数字
	 */
	public static boolean isPostcode(String str) {
		return matches(POSTCODE, str);
	}

	private static boolean matches(Pattern pattern, String str) {
		// Trims before matching, so " 123456 " is a valid postcode.
		return str != null && pattern.matcher(str.trim()).matches();
	}
}
