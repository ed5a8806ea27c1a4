/*
 * Static helpers for null-tolerant membership tests on object arrays and for converting between
 * arrays and lists.
 */
package net.quatenex.keel.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数组工具
 */
public class ArrayUtils {

	/**
	 * 数组中是否有该值，数组为null时返回false
	 */
	public static boolean contains(Object[] array, Object value) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			// Matches by equals, and a null value matches a null element. Example: {"a", null}
			// contains null, and contains "a".
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return true;
			}
		}
		return false;
	}

	public static String[] toArray(List<String> list) {
		// A null list throws NullPointerException. The array is sized to the list, so toArray
		// fills it instead of allocating another.
		return list.toArray(new String[list.size()]);
	}

	public static List<Object> toList(Object[] array) {
		// For a non-null array, Arrays.asList gives a fixed-size view backed by the array, so add
		// or remove throws. The null case returns a new list that can grow.
		return array == null ? new ArrayList<Object>() : Arrays.asList(array);
	}
}
