/*
 * Its Impl is the target the proxies wrap. The annotations set cache id, expiry and refresh mode
 * per method, and the run counter in call() lets tests tell cached answers from real runs.
 */
package net.quatenex.keel.cache.aop;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.quatenex.keel.cache.annotation.CacheFlush;
import net.quatenex.keel.cache.annotation.Cacheable;

/** Bean of the method cache tests: each method answers "arg:n", n counting its own runs. */
public interface CachedService {

	String find(String key);

	String other(Integer n);

	String fresh(String key);

	String stale(String key);

	String flushFind();

	String flushAll();

	class Impl implements CachedService {
		/**
		 * One counter per method name, shared with the threads that refresh stale().
		 */
		private final ConcurrentMap<String, AtomicInteger> calls = new ConcurrentHashMap<String, AtomicInteger>();
		/** A refresh of stale() (its second and later runs) waits for a permit. */
		final Semaphore gate = new Semaphore(0);

		/**
		 * Gives 0 for a method that has never run.
		 */
		int calls(String method) {
			AtomicInteger count = calls.get(method);
			return count == null ? 0 : count.get();
		}

		private String call(String method, Object arg) {
			// putIfAbsent keeps the first counter when two threads race, so no increment is lost.
			calls.putIfAbsent(method, new AtomicInteger());
			return arg + ":" + calls.get(method).incrementAndGet();
		}

		/**
		 * The id "find" is what flushFind() names in cacheIds.
		 */
		@Cacheable(id = "find")
		public String find(String key) {
			return call("find", key);
		}

		@Cacheable
		public String other(Integer n) {
			return call("other", n);
		}

		/**
		 * Entries live one second; updateAsync false makes the caller wait for the rerun.
		 */
		@Cacheable(expiry = 1, timeUnit = TimeUnit.SECONDS, updateAsync = false)
		public String fresh(String key) {
			return call("fresh", key);
		}

		/**
		 * Same one-second expiry but with the default updateAsync; the tests expect the old value
		 * to be served while this method is rerun.
		 */
		@Cacheable(expiry = 1, timeUnit = TimeUnit.SECONDS)
		public String stale(String key) {
			String result = call("stale", key);
			// The count is taken before blocking, so the first run returns at once and only reruns
			// wait on gate.
			if (calls("stale") > 1) {
				gate.acquireUninterruptibly();
			}
			return result;
		}

		/**
		 * Flushes only entries cached under the id "find".
		 */
		@CacheFlush(cacheIds = "find")
		public String flushFind() {
			return call("flushFind", "flushFind");
		}

		/**
		 * With no cache ids, all entries are flushed.
		 */
		@CacheFlush
		public String flushAll() {
			return call("flushAll", "flushAll");
		}
	}
}
