/*
 * Exports a Calc service with CustomHttpInvokerServiceExporter inside an embedded Jetty server,
 * calls it over HTTP through CalcProxy, and captures the exporter's log4j output. A good call logs
 * nothing, while a failing one logs a dump of the invocation.
 */
package net.quatenex.keel.integration.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * CustomHttpInvokerServiceExporter served by Jetty, called through a BasicHttpInvokerProxy subclass.
 */
public class HttpInvokerTest {
	public interface Calc {
		int div(int a, int b);
	}

	/**
	 * The test sets url directly before calling afterPropertiesSet.
	 */
	public static class CalcProxy extends BasicHttpInvokerProxy<Calc> {
		private String url;

		public boolean needInitialize() {
			return true;
		}

		public String getServiceURL() {
			return url;
		}

		public Class<Calc> getServiceInterface() {
			return Calc.class;
		}
	}

	@Test
	public void servesCallsAndLogsDumpOfFailingOne() throws Exception {
		final CustomHttpInvokerServiceExporter exporter = new CustomHttpInvokerServiceExporter();
		exporter.setServiceInterface(Calc.class);
		exporter.setService(new Calc() {
			public int div(int a, int b) {
				return a / b;
			}
		});
		// afterPropertiesSet prepares the exporter before any request reaches it.
		exporter.afterPropertiesSet();
		// Port 0 gives a free ephemeral port on loopback; the actual port is read after start.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		// Every request to /calc goes straight to the exporter's handleRequest.
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				exporter.handleRequest(req, resp);
			}
		}), "/calc");
		server.setHandler(context);
		final StringBuilder log = new StringBuilder();
		// Collects only the rendered message text, so the assertions can match the dump's line
		// breaks exactly.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				log.append(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		// Attached before the server starts, so every request's logging is caught.
		Logger.getLogger(CustomHttpInvokerServiceExporter.class).addAppender(appender);
		server.start();
		try {
			CalcProxy proxy = new CalcProxy();
			// The port is known only once the connector has started.
			proxy.url = "http://127.0.0.1:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort() + "/calc";
			proxy.afterPropertiesSet();
			assertEquals(4, proxy.getService().div(12, 3));
			// A successful call leaves the log empty.
			assertEquals("", log.toString());
			try {
				proxy.getService().div(1, 0);
				fail();
			} catch (ArithmeticException e) {
				// the remote exception comes back to the caller
			}
			// The dump names the method and, on a following line, the arguments and the caller's
			// IP.
			assertTrue(log.toString(), log.toString().contains("HttpInvoker service invocation dump:\nRemoteInvocation: method name 'div'"));
			assertTrue(log.toString(), log.toString().contains("arguments: [1, 0]\nremoteIp: 127.0.0.1"));
		} finally {
			// In finally, so a failed assertion still detaches the appender from the shared logger
			// and stops the server.
			Logger.getLogger(CustomHttpInvokerServiceExporter.class).removeAppender(appender);
			server.stop();
		}
	}
}
