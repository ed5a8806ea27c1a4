/*
 * Calls DefaultMethodCacheHandler.handleExecute directly, over a SimpleCache, with a hand-made
 * MethodInvoker. The invoker returns a rising counter, so the number returned shows whether a call
 * ran or came from the cache under the same key.
 */
package net.quatenex.keel.cache.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import net.quatenex.keel.cache.annotation.Cacheable;
import net.quatenex.keel.cache.provider.SimpleCache;
import net.quatenex.keel.util.SecurityUtils;

import org.junit.Test;

public class DefaultMethodCacheHandlerTest {

	/**
	 * Each real invocation returns the next number, starting at 1.
	 */
	private final AtomicInteger calls = new AtomicInteger();
	private final SimpleCache cache = new SimpleCache();
	private final DefaultMethodCacheHandler handler = new DefaultMethodCacheHandler();

	/**
	 * It has no equals, hashCode or toString, yet the tests expect two Points with the same fields
	 * to share a cache key.
	 */
	static class Point {
		final int x, y;

		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * The bodies never run; only the Method and its annotation are read.
	 */
	@Cacheable(updateAsync = false)
	public Object find(Object a, Object b) {
		return null;
	}

	@Cacheable(updateAsync = false)
	public Object list(Object a, Object b) {
		return null;
	}

	/**
	 * Looks up the annotated method by name and passes the arguments through unchanged, so keys
	 * depend on the real signature and values.
	 */
	private Object call(String name, final Object... args) throws Throwable {
		final Method method = getClass().getMethod(name, Object.class, Object.class);
		return handler.handleExecute(cache, new MethodInvoker() {
			public Object[] getArgs() {
				return args;
			}

			public Method getMethod() {
				return method;
			}

			public Object invoke() {
				return calls.incrementAndGet();
			}
		});
	}

	@Test
	public void cacheKeyIsMethodSignatureAndArgumentValues() throws Throwable {
		assertEquals(1, call("find", "a", null));
		String signature = getClass().getMethod("find", Object.class, Object.class).toGenericString();
		// The key is the MD5 of the generic signature followed by ",1:a,": only argument 1
		// appears, because the null second argument adds nothing.
		assertTrue(cache.containsKey(SecurityUtils.encodeByMD5(signature + ",1:a,")));
		// null and empty array arguments add nothing but their position to the key
		assertEquals(1, call("find", "a", new String[0]));
		// Moving "a" to position 2 changes the key, so the invoker runs again.
		assertEquals(2, call("find", null, "a"));
		assertEquals(3, call("find", "ab", "c"));
		// "ab","c" and "a","bc" get different keys, even though their joined text is the same.
		assertEquals(4, call("find", "a", "bc"));
		// Same arguments on another method: the signature keeps the keys apart.
		assertEquals(5, call("list", "a", null));
		assertEquals(6, call("find", 1000, 2000L));
		// Autoboxed and explicitly boxed values of the same numbers share one key.
		assertEquals(6, call("find", Integer.valueOf(1000), Long.valueOf(2000)));
		assertEquals(7, call("find", new Point(1, 2), null));
		assertEquals(7, call("find", new Point(1, 2), null));
		// A different field value means a different key.
		assertEquals(8, call("find", new Point(1, 3), null));
	}
}
