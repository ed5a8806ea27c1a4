/*
 * Starts an embedded Jetty server bound only to the loopback address, serves the example webapp
 * directory at the root context, and blocks in join until it stops.
 */
package example.keel;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves example/keel-webapp in Jetty on 127.0.0.1 (port 8080, or the first argument).
 */
public class ExampleServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(new WebAppContext("example/keel-webapp", "/"));
		server.start();
		System.out.println("keel example on http://127.0.0.1:" + port + "/demo/hello.do");
		server.join();
	}
}
