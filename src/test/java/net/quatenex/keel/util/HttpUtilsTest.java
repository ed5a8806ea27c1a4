/*
 * Starts a JDK HttpServer on the loopback address before each test, with an /echo handler that
 * replies with the request method, raw query and body. Each test then checks what HttpUtils sent.
 * params uses a LinkedHashMap so that the expected order, b then a, is fixed.
 */
package net.quatenex.keel.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * HttpUtils against a local HTTP server that answers with the method and the parameters it got.
 */
public class HttpUtilsTest {
	private HttpServer server;
	private String url;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port; url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				// getRawQuery is null when the request has no query, and a GET has an empty body,
				// which gives the trailing space for GET and the null for POST.
				byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ body.toString("UTF-8")).getBytes("UTF-8");
				// The length is the byte count, so multi-byte characters are counted correctly.
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> params() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("b", "x y");
		params.put("a", "课堂");
		return params;
	}

	@Test
	public void getSendsTheParametersInOrderInTheQuery() throws IOException {
		// The space is sent as + and the Chinese value as percent-encoded UTF-8 bytes.
		assertEquals("GET b=x+y&a=%E8%AF%BE%E5%A0%82 ", HttpUtils.httpGet(url, params()));
	}

	@Test
	public void postSendsTheParametersInOrderInTheBody() throws IOException {
		assertEquals("POST null b=x+y&a=%E8%AF%BE%E5%A0%82", HttpUtils.httpPost(url, params()));
	}

	@Test(expected = IOException.class)
	public void anErrorStatusThrows() throws IOException {
		// No context is registered at /missing, so the server answers 404, and httpGet is expected
		// to turn that into an IOException.
		HttpUtils.httpGet(url.replace("/echo", "/missing"), params());
	}
}
