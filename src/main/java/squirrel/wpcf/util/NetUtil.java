/*
 * Finds a free local port by trying to listen on each candidate in turn.
 */
package squirrel.wpcf.util;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * 端口工具
 */
public class NetUtil {

	/**
	 * 从start起依次尝试tries个端口，返回第一个可监听的端口，都被占用时返回0
	 */
	public static int getPort(int start, int tries) {
		// Tries start through start+tries-1; for example, start 8000 with tries 3 checks 8000,
		// 8001 and 8002. A tries value of zero or less checks nothing.
		for (int port = start; port < start + tries; port++) {
			try {
				// Binding and closing at once only tests the port; the port returned is free at
				// that moment but not held.
				new ServerSocket(port).close();
				return port;
			} catch (IOException e) {
				// 端口被占用，试下一个
			}
		}
		return 0;
	}
}
