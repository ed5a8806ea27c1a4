/*
 * Deep-copies a value by recursion: null and the immutable String, Number, Boolean, Character and
 * Enum values come back as they are, and Maps and Collections are rebuilt entry by entry. Any
 * other object is handed to BeanUtils.cloneBean.
 */
package squirrel.wpcf.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 深度复制：Map与集合逐个复制元素，不可变的值原样返回，其它对象按bean复制
 */
public class CloneUtil {

	@SuppressWarnings("unchecked")
	public static Object deepClone(Object obj) throws IllegalAccessException, InstantiationException,
			InvocationTargetException, NoSuchMethodException {
		if (obj == null || obj instanceof String || obj instanceof Number || obj instanceof Boolean
				|| obj instanceof Character || obj instanceof Enum) {
			return obj;
		}
		if (obj instanceof Map) {
			// The copy is a new instance of the same concrete class, so that class needs an
			// accessible no-argument constructor; otherwise reflection throws one of the declared
			// exceptions. Keys are deep-copied as well as values.
			Map<Object, Object> clone = (Map<Object, Object>) obj.getClass().getDeclaredConstructor().newInstance();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				clone.put(deepClone(entry.getKey()), deepClone(entry.getValue()));
			}
			return clone;
		}
		if (obj instanceof Collection) {
			Collection<Object> clone = (Collection<Object>) obj.getClass().getDeclaredConstructor().newInstance();
			for (Object item : (Collection<?>) obj) {
				clone.add(deepClone(item));
			}
			return clone;
		}
		// Only the bean's properties are copied here, and the values they hold are not passed back
		// through deepClone.
		return BeanUtils.cloneBean(obj);
	}
}
