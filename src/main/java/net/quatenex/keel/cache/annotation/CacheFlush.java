package net.quatenex.keel.cache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指明该方法执行后刷新同一类中的缓存
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheFlush {
	/**
	 * 要刷新的缓存id({@link Cacheable#id()})，缺省时刷新该类的全部缓存
	 * @return 
	 */
	String[] cacheIds() default {};
}
