/*
 * Wraps reflection and Commons BeanUtils calls so that each failure comes out as an
 * IllegalArgumentException naming the class, bean or property. Class names are resolved through
 * the thread context class loader when one is set, falling back to this class's loader. Instances
 * come from the no-argument constructor.
 */
package net.quatenex.keel.util;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 对象实例化与属性读写
 */
public class ObjectUtils {

	/**
	 * 根据类名创建实例
	 */
	public static Object createInstance(String className) {
		try {
			// The true argument runs the class's static initializers when it is loaded.
			return createInstance(Class.forName(className, true, getClassLoader()));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Could not find class[" + className + "]", e);
		}
	}

	/**
	 * 使用无参构造方法创建实例
	 */
	public static <T> T createInstance(Class<T> clazz) {
		try {
			// Class.newInstance needs an accessible no-argument constructor. It also passes on
			// checked exceptions thrown by the constructor, and catching Exception wraps those
			// too.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not create instance of " + clazz.getName(), e);
		}
	}

	/**
	 * 读取属性值
	 */
	public static Object getProperty(Object bean, String name) {
		try {
			// PropertyUtils reads without type conversion, so the value comes back in the getter's
			// own type.
			return PropertyUtils.getProperty(bean, name);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not get property[" + name + "] of " + bean, e);
		}
	}

	/**
	 * 读取嵌套属性值，如user.name
	 */
	public static Object getNestedProperty(Object bean, String name) {
		try {
			// Dotted names walk through each getter in turn. A null part-way along the path makes
			// the call fail, and that failure is wrapped.
			return PropertyUtils.getNestedProperty(bean, name);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not get property[" + name + "] of " + bean, e);
		}
	}

	/**
	 * 按名称将Map中的值设置到对象的同名属性，没有的属性忽略，值按属性类型转换
	 */
	public static void setProperties(Object bean, Map<String, ?> properties) {
		try {
			BeanUtils.populate(bean, properties);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not set properties of " + bean, e);
		}
	}

	/**
	 * 设置属性值，没有的属性忽略，值按属性类型转换
	 */
	public static void setProperty(Object bean, String name, Object value) {
		try {
			BeanUtils.setProperty(bean, name, value);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not set property[" + name + "] of " + bean, e);
		}
	}

	private static ClassLoader getClassLoader() {
		// In a servlet container the context loader can see the web application's classes, which
		// this class's own loader may not.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return classLoader == null ? ObjectUtils.class.getClassLoader() : classLoader;
	}
}
