/*
 * Lazily created singleton that holds the one WpcfServer, so code without a handler reference can
 * query which users are online.
 */
package squirrel.wpcf.utils;

import com.winupon.base.wpcf.WpcfServer;

public class DistributedUtil {
	private WpcfServer server;

	private static class DistributedUtilHolder {
		public static DistributedUtil instance = new DistributedUtil();
	}

	private DistributedUtil() {
	}

	public static DistributedUtil getInstance() {
		return DistributedUtilHolder.instance;
	}

	public WpcfServer getServer() {
		return server;
	}

	public void setServer(WpcfServer server) {
		this.server = server;
	}

	/**
	 * setServer must run first; with no server set, this call throws a NullPointerException.
	 */
	public boolean isUserOnline(String userName) {
		return server.isUserOnline(userName);
	}

	public static void main(String[] args) {
		DistributedUtil.getInstance();
	}
}
