/*
 * Exercises SimpleCache's expiry, add-if-absent and counter operations, with short sleeps to pass
 * the expiry times.
 */
package net.quatenex.keel.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SimpleCacheTest {
	private final SimpleCache cache = new SimpleCache();

	@Test
	public void entriesExpireAndAddOnlyFillsAbsentKeys() throws Exception {
		Map<String, String> room = new HashMap<String, String>();
		cache.put("room", room, 1, TimeUnit.HOURS);
		// assertSame shows the stored object itself comes back, not a copy.
		assertSame(room, cache.get("room"));
		assertFalse(cache.add("room", "other"));

		cache.put("short", "v", 1, TimeUnit.MILLISECONDS);
		// The expiry date is one millisecond in the past, so the entry expires on arrival.
		cache.put("past", "v", new Date(System.currentTimeMillis() - 1));
		// 20 ms is well past the 1 ms expiry of "short".
		Thread.sleep(20);
		assertFalse(cache.containsKey("short"));
		assertNull(cache.get("past"));
		// add treats an expired key as absent.
		assertTrue(cache.add("short", "again"));
		assertEquals("again", cache.get("short"));
		cache.remove("room");
		assertFalse(cache.containsKey("room"));
	}

	@Test
	public void countersStartAtTheirInitialValueAndKeepTheirExpiry() throws Exception {
		// A missing counter starts at 0 and returns that start, so the increment applies from the
		// next call: 0, then 5, then 5 - 2 = 3.
		assertEquals(0, cache.incr("n", 5));
		assertEquals(5, cache.incr("n", 5));
		assertEquals(3, cache.decr("n", 2));
		// Starting at initial value 10, the counter expires after 1 ms.
		assertEquals(10, cache.incr("m", 1, 10, 1, TimeUnit.MILLISECONDS));
		Thread.sleep(20);
		// "m" has expired, so it starts over at the initial value 7 with a one-hour expiry.
		assertEquals(7, cache.decr("m", 1, 7, 1, TimeUnit.HOURS));
		// The counter exists, so this gives 7 - 1 = 6; the 1 ms expiry is expected to be ignored.
		assertEquals(6, cache.decr("m", 1, 7, 1, TimeUnit.MILLISECONDS));
		Thread.sleep(20);
		// Still 6 after the sleep, because the one-hour expiry was kept, and 6 + 1 = 7.
		assertEquals(7, cache.incr("m", 1));
	}
}
