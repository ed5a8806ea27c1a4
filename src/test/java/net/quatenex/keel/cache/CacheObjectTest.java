/*
 * Checks CacheObject.isExpired against creation time plus expiry, in milliseconds.
 */
package net.quatenex.keel.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheObjectTest {

	@Test
	public void expiresAfterItsExpiryTimeFromCreation() {
		long now = System.currentTimeMillis();
		assertFalse(cacheObject(now, 60000).isExpired());
		// Created 60001 ms ago with an expiry of 60000 ms, the object is one millisecond past its
		// expiry.
		assertTrue(cacheObject(now - 60001, 60000).isExpired());
		// An expiry of zero is expected never to expire, even for an object created 60000 seconds
		// ago.
		assertFalse(cacheObject(now - 60000000, 0).isExpired());
	}

	private static CacheObject cacheObject(long creationTime, long expiryTime) {
		CacheObject cacheObject = new CacheObject();
		cacheObject.setCreationTime(creationTime);
		cacheObject.setExpiryTime(expiryTime);
		return cacheObject;
	}
}
