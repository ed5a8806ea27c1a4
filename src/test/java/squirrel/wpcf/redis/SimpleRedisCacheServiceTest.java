/*
 * Starts a redis-server on a free loopback port with snapshots and the append-only file off, and
 * points SquirrelServer.properties at it. It then checks that a value set through one client from
 * SimpleRedisCacheService is read back through the next client taken after the first is returned.
 */
package squirrel.wpcf.redis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import squirrel.wpcf.server.SquirrelServer;

/**
 * SimpleRedisCacheService against its own redis-server on a free loopback port.
 */
public class SimpleRedisCacheServiceTest {

	@Test
	public void handsOutAWorkingClientOfTheConfiguredServer() throws Exception {
		// Binding port 0 lets the system pick a free port, which is closed again so redis-server
		// can bind it.
		ServerSocket free = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		Process redis = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
				"--save", "", "--appendonly", "no").redirectOutput(new File("target/redis-test.log")).start();
		try {
			// Tries up to 100 times, 50 ms apart, about five seconds in all; if the port never
			// opens, the test goes on and fails at the client.
			for (int i = 0; i < 100; i++) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (java.io.IOException e) {
					Thread.sleep(50);
				}
			}
			SquirrelServer.properties.setProperty("server.redis.server", "127.0.0.1:" + port);
			SimpleRedisCacheService service = new SimpleRedisCacheService();
			Jedis client = service.getRedisClient();
			client.set("classKey:c1", "t1");
			service.returnResource(client);
			Jedis again = service.getRedisClient();
			assertEquals("t1", again.get("classKey:c1"));
			service.returnResource(again);
		} finally {
			redis.destroy();
			redis.waitFor();
		}
	}
}
