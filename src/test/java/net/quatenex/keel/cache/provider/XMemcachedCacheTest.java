/*
 * Starts one memcached process for the class. Each test gets a new client through setUp, which is
 * initialized and flushed before use and destroyed afterwards.
 */
package net.quatenex.keel.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.quatenex.keel.cache.aop.CachedService;
import net.quatenex.keel.cache.aop.MethodCacheAdviceTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/** XMemcachedCache against a memcached started here on a free loopback port. */
public class XMemcachedCacheTest {

	private static Process memcached;
	private static int port;
	private XMemcachedCache cache;

	@BeforeClass
	public static void startMemcached() throws Exception {
		// Port 0 lets the system pick a free loopback port; the socket is closed so memcached can
		// bind to it.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = free.getLocalPort();
		free.close();
		// -U 0 turns off UDP, and -u names the user memcached runs as, which it requires when
		// started as root.
		memcached = new ProcessBuilder("memcached", "-l", "127.0.0.1", "-p", String.valueOf(port), "-U", "0",
				"-u", System.getProperty("user.name")).inheritIO().start();
		// Retries the connection every 50 ms, 101 attempts in all (about five seconds), and
		// rethrows the last failure if memcached never listens.
		for (int i = 0;; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	@AfterClass
	public static void stopMemcached() throws Exception {
		memcached.destroy();
		// Waits for the process to end, so its port is free before the JVM moves on.
		memcached.waitFor();
	}

	@Before
	public void setUp() {
		cache = new XMemcachedCache("127.0.0.1:" + port);
		cache.initialize();
		cache.flushAll();
	}

	@After
	public void tearDown() {
		cache.destroy();
	}

	@Test
	public void operations() {
		assertNull(cache.get("k"));
		assertTrue(cache.add("k", "v1"));
		assertFalse(cache.add("k", "v2"));
		assertEquals("v1", cache.get("k"));
		cache.put("k", "v3");
		assertEquals("v3", cache.get("k"));
		cache.put("e", "v4", 1, TimeUnit.HOURS);
		assertEquals("v4", cache.get("e"));
		cache.remove("k");
		assertNull(cache.get("k"));
		// Unlike SimpleCache, an absent counter returns its initial value, 10, and the next
		// increment gives 11.
		assertEquals(10, cache.incr("n", 1, 10));
		assertEquals(11, cache.incr("n", 1));
		assertEquals(5, cache.decr("m", 1, 5));
		assertEquals(4, cache.decr("m", 1));
		cache.flushAll();
		assertNull(cache.get("n"));
		assertNull(cache.get("e"));
		// After destroy(), the underlying client must report itself shut down.
		cache.destroy();
		assertTrue(cache.getMemcachedClient().isShutdown());
	}

	@Test
	public void expiryInSecondsAndZeroForNever() throws IOException {
		// Zero seconds means no expiry, which memcached reports as a ttl of -1.
		cache.put("never", "v", 0, TimeUnit.SECONDS);
		cache.put("date", "v", new Date(System.currentTimeMillis() + 60000));
		assertTrue(cache.add("minutes", "v", 2, TimeUnit.MINUTES));
		assertEquals(-1, ttl("never"));
		int date = ttl("date");
		// The date was 60 s ahead, so 57 to 60 allows a few seconds for elapsed time and rounding.
		assertTrue("ttl " + date, date >= 57 && date <= 60);
		int minutes = ttl("minutes");
		// Two minutes is 120 s, so 117 to 120 is accepted.
		assertTrue("ttl " + minutes, minutes >= 117 && minutes <= 120);
	}

	/** Seconds memcached has left for the key (meta get, flag t), -1 for never. */
	private static int ttl(String key) throws IOException {
		// Opens a raw connection rather than using the client, to read the server's own remaining
		// time for the key.
		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.getOutputStream().write(("mg " + key + " t\r\n").getBytes("US-ASCII"));
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
			// Parses the text after " t": for a reply such as "HD t58" this gives 58.
			return Integer.parseInt(reply.substring(reply.indexOf(" t") + 2).trim());
		} finally {
			socket.close();
		}
	}

	@Test
	public void methodCacheAdvice() {
		CachedService.Impl impl = new CachedService.Impl();
		// A separate client and Impl, so this test's counts start at zero.
		XMemcachedCache methodCache = new XMemcachedCache("127.0.0.1:" + port);
		GenericApplicationContext context = MethodCacheAdviceTest.context(methodCache, impl);
		try {
			CachedService service = context.getBean("cachedService", CachedService.class);
			assertEquals("a:1", service.find("a"));
			assertEquals("a:1", service.find("a"));
			assertEquals("flushFind:1", service.flushFind());
			assertEquals("a:2", service.find("a"));
			// After the flush, find reruns once and is then cached again.
			assertEquals("a:2", service.find("a"));
		} finally {
			context.close();
			methodCache.destroy();
		}
	}
}
