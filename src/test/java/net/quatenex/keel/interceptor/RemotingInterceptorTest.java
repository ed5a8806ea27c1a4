/*
 * Drives a real ActionServlet, configured from /WEB-INF/remote.xml, with mock POST requests and
 * checks what comes back. The nested classes are what the mapped paths reach. Calc answers the
 * Burlap and Buffalo calls, while Fail, Bare and Replier throw so that the exception-catching
 * paths can be seen. Each test builds a body and passes it through post, which runs
 * servlet.service on the test thread. It then reads either the response or the ActionException
 * thrown out of service. A fresh servlet is initialised before every test and destroyed after it.
 */
package net.quatenex.keel.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.quatenex.keel.action.Action;
import net.quatenex.keel.action.ActionException;
import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.ActionSupport;
import net.quatenex.keel.action.ReplyAction;
import net.quatenex.keel.dao.DataExistsException;
import net.quatenex.keel.dao.DataMissingException;
import net.quatenex.keel.dao.DataModifiedException;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.caucho.burlap.io.BurlapInput;
import com.caucho.burlap.io.BurlapOutput;

/**
 * 通过ActionServlet及keel-webapp/WEB-INF/remote.xml执行Burlap、Buffalo及ExceptionCaughtInterceptor拦截器
 */
public class RemotingInterceptorTest {
	/**
	 * Its add and echo match the replies the burlap and buffalo tests expect: 2 and 3 give 5, and
	 * a string comes back with "!" appended.
	 */
	public static class Calc {
		public String execute() { return "success"; }
		public int add(int a, int b) { return a + b; }
		public String echo(String s) { return s + "!"; }
	}

	/**
	 * kind is bound from the request parameter of that name. Each of the three data kinds throws
	 * its exception with kind as the message, and any other value throws IllegalStateException
	 * with the message boom.
	 */
	public static class Fail extends ActionSupport {
		private String kind;
		public void setKind(String kind) { this.kind = kind; }
		public String execute() {
			if ("exists".equals(kind)) throw new DataExistsException(kind);
			if ("missing".equals(kind)) throw new DataMissingException(kind);
			if ("modified".equals(kind)) throw new DataModifiedException(kind);
			throw new IllegalStateException("boom");
		}
	}

	/**
	 * Implements Action directly rather than extending ActionSupport, and always throws. The JSON
	 * test expects this exception itself in the reply, with message exists, rather than an action
	 * error.
	 */
	public static class Bare implements Action {
		public String execute() { throw new DataExistsException("exists"); }
	}

	/**
	 * Always fails with boom, so the caught paths must turn the exception into a protocol fault
	 * instead of a page.
	 */
	@SuppressWarnings("deprecation")
	public static class Replier extends ReplyAction {
		public String execute() { throw new IllegalStateException("boom"); }
	}

	private final MockServletContext context = new MockServletContext("keel-webapp");
	private final ActionServlet servlet = new ActionServlet();

	@Before
	public void init() throws Exception {
		MockServletConfig config = new MockServletConfig(context);
		config.addInitParameter("config", "/WEB-INF/remote.xml");
		servlet.init(config);
	}

	@After
	public void destroy() {
		servlet.destroy();
	}

	/**
	 * params are read as name, value pairs, so an odd count runs past the array. The servlet path
	 * is set to the whole path because the mock request leaves it empty otherwise.
	 */
	private MockHttpServletResponse post(String path, byte[] body, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", path);
		request.setServletPath(path);
		request.setContent(body);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void burlapCallIsAnsweredWithTheResult() throws Throwable {
		ByteArrayOutputStream call = new ByteArrayOutputStream();
		// Encodes a complete Burlap call for add(2, 3) into the request body; the reply is decoded
		// with readReply as an int.
		new BurlapOutput(call).call("add", new Object[] { 2, 3 });
		MockHttpServletResponse response = post("/remote/burlap.do", call.toByteArray());
		assertEquals(5, new BurlapInput(new ByteArrayInputStream(response.getContentAsByteArray())).readReply(int.class));
	}

	@Test
	public void buffaloCallIsAnsweredInUtf8() throws Exception {
		String call = "<buffalo-call><method>echo</method><string>中文</string></buffalo-call>";
		// The body is encoded as UTF-8 and the Chinese text must survive the round trip with the
		// "!" appended.
		MockHttpServletResponse response = post("/remote/buffalo.do", call.getBytes("UTF-8"));
		assertEquals("<buffalo-reply><string>中文!</string></buffalo-reply>", response.getContentAsString());
	}

	@Test
	public void unreadableCallFailsTheAction() throws Exception {
		// Pairs of path and the message expected on the cause. fail(path) names the protocol whose
		// call did not throw.
		String[] pathsAndMessages = { "burlap", "Invoke burlap error", "buffalo", "Could not invoke buffalo" };
		for (int i = 0; i < pathsAndMessages.length; i += 2) {
			try {
				post("/remote/" + pathsAndMessages[i] + ".do", "junk".getBytes());
				fail(pathsAndMessages[i]);
			} catch (ActionException expected) {
				assertEquals(pathsAndMessages[i + 1], expected.getCause().getMessage());
			}
		}
	}

	private String call(String path, String... params) throws Exception {
		// The actions here read only parameters, so the body is empty.
		return post(path, new byte[0], params).getContentAsString();
	}

	@Test
	public void dataErrorsBecomeActionErrorsOfTheJsonTarget() throws Exception {
		for (String kind : new String[] { "exists", "missing", "modified" }) {
			String json = call("/caught/json.do", "kind", kind);
			// Each data exception becomes a single action error whose text is its kind.
			assertTrue(json, json.contains("\"actionErrors\":[\"" + kind + "\"]"));
		}
	}

	@Test
	public void otherExceptionsOfJsonActionsComeBackAsJson() throws Exception {
		for (String path : new String[] { "/caught/json.do", "/caught/bare.do" }) {
			JSONObject exception = JSONObject.fromObject(call(path, "kind", "other")).getJSONObject("exception");
			// Fail with kind other throws boom, while Bare ignores kind and throws its exists
			// exception.
			String message = path.contains("bare") ? "exists" : "boom";
			assertEquals(message, exception.getString("message"));
			// keel.devMode关闭：不返回堆栈
			assertFalse(exception.containsKey("stackTrace"));
		}
	}

	@Test
	public void replyActionsGetFaultsOfTheirType() throws Exception {
		// The Buffalo fault carries the exception's class name followed by its message.
		assertEquals("<buffalo-reply><fault><string>java.lang.IllegalStateException</string><string>boom</string></fault></buffalo-reply>",
				call("/caught/buffalo.do"));
		// burlap 2.1.12's client cannot rebuild a JDK 7+ Throwable, so the fault is read as text
		String reply = call("/caughtBurlap/burlap.do");
		assertTrue(reply, reply.startsWith("<burlap:reply><fault><string>code</string><string>ServiceException</string>"));
		assertTrue(reply, reply.contains("<string>message</string><string>boom</string>") && reply.endsWith("</burlap:reply>"));
	}

	@Test
	public void otherActionsRethrow() throws Exception {
		try {
			call("/caught/page.do", "kind", "exists");
			fail();
		} catch (ActionException expected) {
			// The DataExistsException sits two causes deep under the ActionException, showing the
			// page path does not catch it.
			assertTrue(expected.getCause().getCause() instanceof DataExistsException);
		}
	}
}
