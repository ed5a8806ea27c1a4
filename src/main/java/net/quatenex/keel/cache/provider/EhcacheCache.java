package net.quatenex.keel.cache.provider;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.quatenex.keel.cache.Cache;

public class EhcacheCache implements Cache<String, Object> {
	/**
	 * CacheManager.create returns the shared singleton manager, so every EhcacheCache uses the
	 * same caches.
	 */
	private CacheManager cacheManager = CacheManager.create();
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object get(String key) {
		// Entries live in the cache named "keel" from the manager's configuration (ehcache.xml);
		// Ehcache reserves the name "default" for its defaultCache template.
		Ehcache cache = cacheManager.getEhcache("keel");
		Element element = cache.get(key);
		// A key that is absent or evicted gives null, the same as a value that was never stored.
		return element == null ? null : element.getObjectValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean add(String key, Object value) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean add(String key, Object value, Date expiry) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean add(String key, Object value, long expiry, TimeUnit unit) {
		Ehcache cache = cacheManager.getEhcache("keel");
		// putIfAbsent gives null when it stored the element, else the element already there.
		return cache.putIfAbsent(element(key, value, expiry, unit)) == null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void put(String key, Object value) {
		Ehcache cache = cacheManager.getEhcache("keel");
		Element element = new Element(key, value);
		cache.put(element);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void put(String key, Object value, Date expiry) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void put(String key, Object value, long timeout, TimeUnit unit) {
		Ehcache cache = cacheManager.getEhcache("keel");
		cache.put(element(key, value, timeout, unit));
	}

	/**
	 * Ehcache counts time to live in whole seconds, and 0 lives for ever; a positive amount under
	 * a second counts as one second, as in XMemcachedCache.
	 */
	private Element element(String key, Object value, long timeout, TimeUnit unit) {
		int timeToLive = Math.max((int) unit.toSeconds(timeout), timeout > 0 ? 1 : 0);
		return new Element(key, value, timeToLive == 0, 0, timeToLive);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove(String key) {
		Ehcache cache = cacheManager.getEhcache("keel");
		cache.remove(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long decr(String key, long delta) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long decr(String key, long delta, long initValue) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long incr(String key, long delta) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long incr(String key, long delta, long initValue) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void flushAll() {
		// Clears every cache in the shared manager, not only "keel".
		cacheManager.clearAll();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroy() {
		// Shuts down the shared singleton, which affects every other user of that CacheManager.
		cacheManager.shutdown();
	}

	@Override
	public long incr(String key, long delta, long expiry, TimeUnit unit) {
		return 0;
	}

	@Override
	public long incr(String key, long delta, long initValue, long expiry,
			TimeUnit unit) {
		return 0;
	}

	@Override
	public long decr(String key, long delta, long expiry, TimeUnit unit) {
		return 0;
	}

	@Override
	public long decr(String key, long delta, long initValue, long expiry,
			TimeUnit unit) {
		return 0;
	}
}
