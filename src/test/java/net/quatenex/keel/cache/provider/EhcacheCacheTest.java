/*
 * Runs the shared method-cache tests with MethodCacheAdvice over an EhcacheCache.
 */
package net.quatenex.keel.cache.provider;

import net.quatenex.keel.cache.aop.AbstractMethodCacheTest;
import net.quatenex.keel.cache.aop.CachedService;
import net.quatenex.keel.cache.aop.MethodCacheAdviceTest;

import org.junit.After;
import org.junit.Before;
import org.springframework.context.support.GenericApplicationContext;

/** The method cache's jobs through MethodCacheAdvice over EhcacheCache. */
public class EhcacheCacheTest extends AbstractMethodCacheTest {

	private final EhcacheCache cache = new EhcacheCache();
	private GenericApplicationContext context;

	@Before
	public void setUp() {
		// Clears entries before each test, since impl's counts start at zero and a leftover value
		// would answer without running it.
		cache.flushAll();
		context = MethodCacheAdviceTest.context(cache, impl);
		service = context.getBean("cachedService", CachedService.class);
	}

	@After
	public void tearDown() {
		context.close();
	}
}
