/*
 * Registers caches by name in a concurrent map; registering a name again replaces the earlier
 * cache.
 */
package net.quatenex.keel.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 默认的缓存管理器，缓存按名称保存在内存中
 */
public class DefaultCacheManager implements CacheManager<Cache<String, Object>> {

	private final ConcurrentMap<String, Cache<String, Object>> caches = new ConcurrentHashMap<String, Cache<String, Object>>();

	@Override
	public void addCache(String name, Cache<String, Object> cache) {
		caches.put(name, cache);
	}
}
