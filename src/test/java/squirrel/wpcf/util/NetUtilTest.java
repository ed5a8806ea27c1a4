/*
 * Checks that NetUtil.getPort(start, count) skips a port already bound on loopback. It gives 0
 * when the only port tried is busy, and a later port within the range otherwise.
 */
package squirrel.wpcf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class NetUtilTest {

	@Test
	public void getPortSkipsBusyPortsAndGivesZeroWhenNoneIsFree() throws Exception {
		ServerSocket busy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		try {
			int port = busy.getLocalPort();
			assertEquals(0, NetUtil.getPort(port, 1));
			int found = NetUtil.getPort(port, 10);
			assertTrue(found > port && found < port + 10);
		} finally {
			busy.close();
		}
	}
}
