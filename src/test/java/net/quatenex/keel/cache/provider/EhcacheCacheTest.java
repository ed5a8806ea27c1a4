package net.quatenex.keel.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EhcacheCacheTest {

	@Test
	public void getPutFlushAllThroughEhcacheXml() {
		EhcacheCache cache = new EhcacheCache();
		try {
			assertNull(cache.get("k"));
			cache.put("k", "v");
			assertEquals("v", cache.get("k"));
			cache.flushAll();
			assertNull(cache.get("k"));
		} finally {
			cache.destroy();
		}
	}
}
