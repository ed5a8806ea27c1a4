/*
 * Runs the shared method-cache tests through the beans in methodCache.xml, over a SimpleCache.
 */
package net.quatenex.keel.cache.aop;

import net.quatenex.keel.cache.Cache;
import net.quatenex.keel.cache.provider.SimpleCache;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

public class MethodCacheAdviceTest extends AbstractMethodCacheTest {

	private GenericApplicationContext context;

	@Before
	public void setUp() {
		// A new cache and context for each test, so no entry or count carries over.
		context = context(new SimpleCache(), impl);
		service = context.getBean("cachedService", CachedService.class);
	}

	@After
	public void tearDown() {
		context.close();
	}

	@Test
	public void targetWhoseToStringHasNoAt() {
		// An anonymous Impl whose toString returns "named", with no '@' in it; the second find
		// must still come from the cache.
		GenericApplicationContext named = context(new SimpleCache(), new CachedService.Impl() {
			public String toString() {
				return "named";
			}
		});
		try {
			CachedService namedService = named.getBean("cachedService", CachedService.class);
			assertEquals("a:1", namedService.find("a"));
			assertEquals("a:1", namedService.find("a"));
		} finally {
			named.close();
		}
	}

	/** methodCache.xml: the target proxied through a MethodCacheAdvice over the given cache. */
	public static GenericApplicationContext context(Cache<String, Object> cache, CachedService target) {
		GenericApplicationContext context = new GenericApplicationContext();
		// The cache and target are registered under these names before the XML definitions are
		// loaded, and the test later fetches the proxy as "cachedService".
		context.getBeanFactory().registerSingleton("methodCache", cache);
		context.getBeanFactory().registerSingleton("cachedServiceTarget", target);
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("net/quatenex/keel/cache/aop/methodCache.xml");
		// refresh() must come after loading the definitions; only then can getBean return the
		// proxy.
		context.refresh();
		return context;
	}
}
