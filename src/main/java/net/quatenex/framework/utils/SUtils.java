/*
 * Turns a JSON array string into a list of the given element type.
 */
package net.quatenex.framework.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * JSON转换工具
 */
public class SUtils {

	/**
	 * JSON数组转换为指定类型的对象列表
	 */
	public static <T> List<T> dt(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
}
