/*
 * Holds the shared assertions; subclasses only build the proxy in their @Before.
 */
package net.quatenex.keel.cache.aop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs of the method cache, run by each subclass through its own wiring of {@link #service}. */
public abstract class AbstractMethodCacheTest {

	/**
	 * The real target; the proxy in service sits in front of it, and its run counts show whether a
	 * call reached it or was answered from the cache.
	 */
	protected final CachedService.Impl impl = new CachedService.Impl();
	protected CachedService service;

	@Test
	public void runsOncePerArguments() {
		assertEquals("a:1", service.find("a"));
		assertEquals("a:1", service.find("a"));
		assertEquals("b:2", service.find("b"));
		assertEquals("b:2", service.find("b"));
		// Four calls but only two runs: one for each distinct argument.
		assertEquals(2, impl.calls("find"));
	}

	@Test
	public void expiredValues() throws Exception {
		assertEquals("x:1", service.fresh("x"));
		assertEquals("x:1", service.fresh("x"));
		// 1100 ms is past the one-second expiry given to fresh() and stale().
		Thread.sleep(1100);
		// With updateAsync false, fresh() runs again at once, so the caller gets the new count,
		// x:2.
		assertEquals("x:2", service.fresh("x"));

		assertEquals("y:1", service.stale("y"));
		Thread.sleep(1100);
		// the expired value is served while a single refresh waits at the gate
		assertEquals("y:1", service.stale("y"));
		assertEquals("y:1", service.stale("y"));
		// Lets the blocked refresh of stale() finish and store y:2.
		impl.gate.release();
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to five seconds until the refreshed value appears.
		while (!"y:2".equals(service.stale("y")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		assertEquals("y:2", service.stale("y"));
		// The stale calls during the wait started no second refresh: two runs in all.
		assertEquals(2, impl.calls("stale"));
	}

	@Test
	public void flushByIdOrWholeClass() {
		assertEquals("a:1", service.find("a"));
		assertEquals("7:1", service.other(7));
		// Flushing the "find" id clears find() entries only, so other(7) still answers 7:1.
		assertEquals("flushFind:1", service.flushFind());
		assertEquals("a:2", service.find("a"));
		assertEquals("7:1", service.other(7));
		// A flush with no ids clears every entry, so both methods run again.
		assertEquals("flushAll:1", service.flushAll());
		assertEquals("a:3", service.find("a"));
		assertEquals("7:2", service.other(7));
	}
}
