package net.quatenex.keel.cache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 指明该方法的返回可缓存
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cacheable {
	/**
	 * 缓存的id，缺省可不设置该值
	 * @return 
	 */
	String id() default "";
	/**
	 * 缓存的失效期，默认为12小时
	 * @return 
	 */
	long expiry() default 12*60*60L;
	/**
	 * 缓存的失效期时间单位，默认为秒。
	 * 对应{@link TimeUnit}
	 * @return 
	 */
	TimeUnit timeUnit() default TimeUnit.SECONDS;
	/**
	 * 是否异步更新缓存，默认为<code>true</code>
	 * @return 
	 */
	boolean updateAsync() default true;
}
