package net.quatenex.keel.cache;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Cache
 * 
 * 
 */
public interface Cache<K, V> {
	/**
	 * 获取缓存值
	 */
	V get(K key);
	
	/**
	 * 添加缓存(存在则不添加)
	 */
	boolean add(K key, V value);
	
	/**
	 * 添加缓存(存在则不添加)
	 * @param key
	 * @param value
	 * @param expiry	绝对过期时间
	 * @return
	 */
	boolean add(K key, V value, Date expiry);
	
	/**
	 * 添加缓存(存在则不添加)
	 * @param key
	 * @param value
	 * @param timeout
	 * @param timeUnit
	 * @return
	 */
	boolean add(K key, V value, long timeout, TimeUnit timeUnit);

	/**
	 * 修改缓存
	 * 
	 * @param key
	 * @param val
	 */
	void put(K key, V val);
	
	/**
	 * 修改缓存
	 * @param key
	 * @param value
	 * @param expiry	绝对过期时间
	 */
	void put(K key, V value, Date expiry);
	
	/**
	 * 修改缓存
	 * @param key
	 * @param value
	 * @param timeout
	 * @param timeUnit
	 */
	void put(K key, V value, long timeout, TimeUnit timeUnit);

	/**
	 * 删除缓存对象
	 * 
	 * @param key
	 */
	void remove(K key);
	
	/**
	 * 为数字类缓存值增值
	 * 
	 * @param key
	 * @param delta
	 *            大于0
	 * @return
	 */
	long incr(K key, long delta);
	
	/**
	 * 为数字类缓存值增值
	 * @param key
	 * @param delta		大于0
	 * @param expiry	绝对过期时间，初始化时使用
	 * @return
	 */
	long incr(K key, long delta, long expiry);

	/**
	 * 为数字类缓存值增值
	 * @param key
	 * @param delta		大于0
	 * @param expiry	过期时间
	 * @param timeUnit	时间单位
	 * @return
	 */
	long incr(K key, long delta, long expiry, TimeUnit timeUnit);
	
	/**
	 * 为数字类缓存值增值
	 * @param key
	 * @param delta			大于0
	 * @param initialValue	初始化时的值
	 * @param expiry		绝对过期时间，初始化之后
	 * @param timeUnit
	 * @return
	 */
	long incr(K key, long delta, long initialValue, long expiry, TimeUnit timeUnit);
	
	/**
	 * 为数字类缓存值减值
	 * 
	 * @param key
	 * @param delta
	 * @return
	 */
	long decr(K key, long delta);
	
	/**
	 * 为数字类缓存值减值
	 * @param key
	 * @param delta		大于0的值
	 * @param expiry	绝对过期时间，初始化时使用
	 * @return
	 */
	long decr(K key, long delta, long expiry);

	/**
	 * 为数字类缓存值减值
	 * @param key
	 * @param delta		大于0的值
	 * @param expiry	过期时间
	 * @param timeUnit	时间单位
	 * @return
	 */
	long decr(K key, long delta, long expiry, TimeUnit timeUnit);
	
	/**
	 * 为数字类缓存值减值
	 * @param key
	 * @param delta			大于0
	 * @param initialValue	初始化时的值
	 * @param expiry		绝对过期时间，初始化之后
	 * @param timeUnit
	 * @return
	 */
	long decr(K key, long delta, long initialValue, long expiry, TimeUnit timeUnit);
	
	/**
	 * 清空所有缓存对象
	 */
	void flushAll();
	
	/**
	 * 销毁连接资源
	 */
	void destroy();
}
