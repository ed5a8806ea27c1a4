package net.quatenex.keel.cache;

/**
 * 缓存管理器，按名称登记缓存
 */
public interface CacheManager<T> {
	/**
	 * 登记缓存
	 * 
	 * @param name	缓存名称
	 * @param cache	缓存
	 */
	void addCache(String name, T cache);
}
