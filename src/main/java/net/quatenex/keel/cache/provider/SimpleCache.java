/*
 * In-memory cache where each value sits in an Entry with an absolute expiry time, checked lazily:
 * a read that finds an expired entry removes it and reports the key absent. Timed calls turn a
 * relative timeout into an absolute time when they run, and a non-positive timeout or null date
 * means no expiry. add and count are synchronized so their check-then-write runs as one step
 * against each other, while get, put and remove go straight to the concurrent map.
 */
package net.quatenex.keel.cache.provider;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import net.quatenex.keel.cache.Cache;

/**
 * 基于内存的缓存，值按引用保存
 */
public class SimpleCache implements Cache<String, Object> {

	/** 缓存永不过期 */
	private static final long CACHE_NO_EXPIRY = 0;

	/** 计数器初始值 */
	private static final long COUNTER_DEFAULT_INIT_VALUE = 0;

	private final ConcurrentMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	private static class Entry {
		final Object value;
		/** 绝对过期时间(ms)，0为永不过期 */
		final long expiry;

		Entry(Object value, long expiry) {
			this.value = value;
			this.expiry = expiry;
		}

		/**
		 * Inclusive: an entry whose expiry equals the current millisecond is already expired.
		 */
		boolean isExpired() {
			return expiry != CACHE_NO_EXPIRY && System.currentTimeMillis() >= expiry;
		}
	}

	/**
	 * A timeout of 5 SECONDS at now = 10000 gives 15000; 0 or a negative timeout gives no expiry.
	 */
	private static long expiryOf(long timeout, TimeUnit timeUnit) {
		return timeout <= 0 ? CACHE_NO_EXPIRY : System.currentTimeMillis() + timeUnit.toMillis(timeout);
	}

	/**
	 * A date in the past is stored as given, and the entry is dropped on its first read.
	 */
	private static long expiryOf(Date expiry) {
		return expiry == null ? CACHE_NO_EXPIRY : expiry.getTime();
	}

	private Entry entry(String key) {
		Entry entry = entries.get(key);
		if (entry != null && entry.isExpired()) {
			// Two-argument remove deletes only this same entry, so a value put under the key since
			// the read is kept.
			entries.remove(key, entry);
			return null;
		}
		return entry;
	}

	public boolean containsKey(String key) {
		return entry(key) != null;
	}

	@Override
	public Object get(String key) {
		Entry entry = entry(key);
		return entry == null ? null : entry.value;
	}

	@Override
	public boolean add(String key, Object value) {
		return add(key, new Entry(value, CACHE_NO_EXPIRY));
	}

	@Override
	public boolean add(String key, Object value, Date expiry) {
		return add(key, new Entry(value, expiryOf(expiry)));
	}

	@Override
	public boolean add(String key, Object value, long timeout, TimeUnit timeUnit) {
		return add(key, new Entry(value, expiryOf(timeout, timeUnit)));
	}

	/**
	 * Returns false while a live entry exists; an expired one is cleared by containsKey and then
	 * replaced.
	 */
	private synchronized boolean add(String key, Entry entry) {
		if (containsKey(key)) {
			return false;
		}
		entries.put(key, entry);
		return true;
	}

	@Override
	public void put(String key, Object val) {
		entries.put(key, new Entry(val, CACHE_NO_EXPIRY));
	}

	@Override
	public void put(String key, Object value, Date expiry) {
		entries.put(key, new Entry(value, expiryOf(expiry)));
	}

	@Override
	public void put(String key, Object value, long timeout, TimeUnit timeUnit) {
		entries.put(key, new Entry(value, expiryOf(timeout, timeUnit)));
	}

	@Override
	public void remove(String key) {
		entries.remove(key);
	}

	@Override
	public long incr(String key, long delta) {
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	/**
	 * Unlike the TimeUnit overloads, expiry here goes to count unchanged, so it is read as an
	 * absolute time in milliseconds, not a timeout.
	 */
	@Override
	public long incr(String key, long delta, long expiry) {
		return count(key, delta, COUNTER_DEFAULT_INIT_VALUE, expiry);
	}

	@Override
	public long incr(String key, long delta, long expiry, TimeUnit timeUnit) {
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE, expiry, timeUnit);
	}

	@Override
	public long incr(String key, long delta, long initialValue, long expiry, TimeUnit timeUnit) {
		return count(key, delta, initialValue, expiryOf(expiry, timeUnit));
	}

	@Override
	public long decr(String key, long delta) {
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public long decr(String key, long delta, long expiry) {
		// As with incr, expiry is passed on as an absolute millisecond time.
		return count(key, -delta, COUNTER_DEFAULT_INIT_VALUE, expiry);
	}

	@Override
	public long decr(String key, long delta, long expiry, TimeUnit timeUnit) {
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE, expiry, timeUnit);
	}

	@Override
	public long decr(String key, long delta, long initialValue, long expiry, TimeUnit timeUnit) {
		return count(key, -delta, initialValue, expiryOf(expiry, timeUnit));
	}

	/**
	 * 计数：不存在时以初始值保存，存在时加上delta并保留原过期时间
	 */
	private synchronized long count(String key, long delta, long initialValue, long expiry) {
		Entry entry = entry(key);
		// A missing key stores initialValue without applying delta: incr(k, 5) returns 0, then 5
		// on the next call. Stored values must be Numbers, and long addition wraps on overflow.
		long value = entry == null ? initialValue : ((Number) entry.value).longValue() + delta;
		// An existing counter keeps its original expiry; the expiry argument counts only when the
		// counter is created.
		entries.put(key, new Entry(value, entry == null ? expiry : entry.expiry));
		return value;
	}

	@Override
	public void flushAll() {
		entries.clear();
	}

	/**
	 * Same as flushAll, so the cache can still be used after destroy.
	 */
	@Override
	public void destroy() {
		entries.clear();
	}
}
