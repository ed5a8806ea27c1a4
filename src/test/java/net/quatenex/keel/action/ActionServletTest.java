/*
 * Drives a real ActionServlet, started on the keel-webapp resource base, with Spring mock requests
 * and responses. The nested classes are the actions, interceptors and plug-in that the
 * configuration names, and they record what happens to them in the static trace or in action
 * messages. Every test gets a freshly initialised servlet. Its log4j output is captured, and the
 * servlet is destroyed afterwards.
 */
package net.quatenex.keel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.interceptor.Interceptor;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * 通过ActionServlet执行src/test/resources/keel-webapp中actionConfig.xml配置的各项功能
 */
public class ActionServletTest {
	/**
	 * Static because the servlet creates the Tracer and Probe instances itself, so tests can reach
	 * their output only through a shared buffer; each init() empties it before the servlet starts.
	 */
	static final StringBuilder trace = new StringBuilder();

	/**
	 * Model bean reached through Rest.getUser(), so nested properties such as user.age can be
	 * filled and read.
	 */
	public static class User {
		private String name;
		private int age;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
	}

	/**
	 * Its getters expose the state that tests look for in the JSON the servlet writes, such as
	 * "called", "name" and "label".
	 */
	public static class Rest extends ActionSupport {
		private String called;
		private String name;
		private String label;
		private User user = new User();
		public String getCalled() { return called; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
		public User getUser() { return user; }
		/**
		 * Records which method ran and adds its name as an action message, so one GET yields
		 * "called":"get" and "actionMessages":["get"].
		 */
		private String call(String method) { called = method; addActionMessage(method); return "success"; }
		public String execute() { return call("execute"); }
		public String get() { return call("get"); }
		public String post() { return call("post"); }
		public String put() { return call("put"); }
		public String delete() { return call("delete"); }
		/**
		 * Returns "login" without touching called, which lets a test reach the target mapped for
		 * that result.
		 */
		public String login() { return "login"; }
	}

	/**
	 * Printable action: with printing enabled, its print content, "printed", is expected as the
	 * whole response body.
	 */
	@SuppressWarnings("deprecation")
	public static class Printer implements Action, Printable {
		public String execute() { return "success"; }
		public boolean isPrintEnabled() { return true; }
		public Object getPrintContent() { return "printed"; }
	}

	/**
	 * Its getData stream, "a,b", is expected as the body of a response with a text/csv content
	 * type.
	 */
	public static class Streamer implements Action {
		public String execute() { return "success"; }
		public InputStream getData() { return new ByteArrayInputStream("a,b".getBytes()); }
	}

	/**
	 * Each instance appends its label on init, on destroy and on every intercept before passing
	 * the call down the chain, so the trace shows both lifecycle order and wrapping order.
	 */
	public static class Tracer implements Interceptor {
		private String label;
		public void setLabel(String label) { this.label = label; }
		public void init() { trace.append("init" + label + " "); }
		public void destroy() { trace.append("destroy" + label + " "); }
		public String intercept(ActionInvoker actionInvoker) throws Exception {
			trace.append(label + ">");
			return actionInvoker.invoke();
		}
	}

	/**
	 * Plug-in whose init and destroy are recorded in the same trace, so their order relative to
	 * the interceptors can be asserted.
	 */
	public static class Probe implements PlugIn {
		private String label;
		public void setLabel(String label) { this.label = label; }
		public void init(ActionServlet actionServlet, ActionConfig actionConfig) { trace.append("init" + label + " "); }
		public void destroy() { trace.append("destroy" + label + " "); }
	}

	/**
	 * Resources resolve under keel-webapp on the test classpath, where /WEB-INF/actionConfig.xml
	 * is read.
	 */
	private final MockServletContext context = new MockServletContext("keel-webapp");
	private final ActionServlet servlet = new ActionServlet();
	private final StringWriter log = new StringWriter();

	@Before
	public void init() throws Exception {
		// Cleared before servlet.init so the trace holds only this servlet's init calls.
		trace.setLength(0);
		Logger logger = Logger.getLogger(ActionServlet.class);
		logger.setLevel(Level.INFO);
		// Each test adds its own appender, which writes message text only, so the start-up message
		// can be searched in log.
		logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		servlet.init(new MockServletConfig(context));
	}

	@After
	public void destroy() {
		// The logger is static, so its appenders are removed here; otherwise each test's appender
		// would keep collecting output from later tests.
		Logger.getLogger(ActionServlet.class).removeAllAppenders();
		servlet.destroy();
	}

	/**
	 * The servlet path is set to the full path because the mock does not derive it. Params are
	 * name/value pairs, like target() in ActionHelperTest.
	 */
	private MockHttpServletResponse call(String method, String path, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, method, path);
		request.setServletPath(path);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return call(request);
	}

	private MockHttpServletResponse call(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void methodsReachTheirOwnMapping() throws Exception {
		for (String method : new String[] { "GET", "POST", "PUT", "DELETE" }) {
			String m = method.toLowerCase();
			// The lower-case HTTP method matches the Rest method name, so GET must reach get() and
			// so on.
			assertTrue(call(method, "/demo/rest.do").getContentAsString().contains("\"called\":\"" + m + "\""));
		}
		// An action mapping with no per-method entry is expected to fall back to execute().
		assertTrue(call("PUT", "/demo/any.do").getContentAsString().contains("\"called\":\"execute\""));

		MockHttpServletRequest post = new MockHttpServletRequest(context, "POST", "/demo/again.do");
		post.setServletPath("/demo/again.do");
		// The first POST to again.do is expected to forward back to the same URL.
		assertEquals("/demo/again.do", call(post).getForwardedUrl());
		// 容器转发到同一Action：同一请求再次进入，由get映射服务
		assertTrue(call(post).getContentAsString().contains("\"called\":\"get\""));
	}

	@Test
	public void parametersModelsAndDefines() throws Exception {
		String json = call("GET", "/demo/rest.do", "name", "Ann").getContentAsString();
		assertTrue(json, json.contains("\"name\":\"Ann\"") && json.contains("\"label\":\"defined\""));
		// The uname and age params are expected to fill a model that is then written as XML.
		String xml = call("GET", "/demo/model.do", "uname", "Bob", "age", "7").getContentAsString();
		assertTrue(xml, xml.contains("<name>Bob</name><age>7</age>"));
	}

	@Test
	public void targetTypes() throws Exception {
		assertEquals("/pages/demo/hello.html", call("GET", "/demo/page.do").getForwardedUrl());
		String url = call("GET", "/demo/go.do", "name", "Al b").getRedirectedUrl();
		// The redirect carries a static param k and a param taken from the action; the space in
		// "Al b" is form-encoded as '+'.
		assertTrue(url, url.startsWith("/x/list.do?") && url.contains("k=static") && url.contains("n=Al+b"));
		assertEquals("printed", call("GET", "/demo/print.do").getContentAsString());
		String json = call("GET", "/demo/rest.do").getContentAsString();
		assertTrue(json, json.contains("\"actionMessages\":[\"get\"]") && json.contains("\"fieldErrors\":{}"));
		MockHttpServletResponse stream = call("GET", "/demo/stream.do");
		assertEquals("a,b", stream.getContentAsString());
		assertTrue(stream.getContentType().startsWith("text/csv"));
	}

	@Test
	public void globalTargetIncludeAndNotFound() throws Exception {
		// login() returns "login", which is expected to resolve to a global target that redirects.
		assertEquals("/login.do", call("GET", "/demo/login.do").getRedirectedUrl());
		assertEquals("/pages/hi.html", call("GET", "/more/hi.do").getForwardedUrl());
		// Both an unknown namespace and an unknown action name in a known namespace give 404.
		assertEquals(404, call("GET", "/nope/rest.do").getStatus());
		assertEquals(404, call("GET", "/demo/nope.do").getStatus());
	}

	@Test
	public void formValidation() throws Exception {
		// Every field holds a valid value, including the leap day 2020-02-29, so no field errors
		// are expected.
		String good = call("POST", "/demo/save.do", "name", "Ann", "email", "a@b.cn", "age", "12", "birthday",
				"2020-02-29", "mobile", "13812345678", "phone", "010-12345678", "zip", "100080").getContentAsString();
		assertTrue(good, good.contains("\"fieldErrors\":{}"));
		String bad = call("POST", "/demo/save.do", "name", " ", "email", "a@", "age", "1x", "birthday", "2020-13-01",
				"mobile", "12345", "phone", "12", "zip", "1000").getContentAsString();
		// One invalid value per field, and the expected JSON lists one message per field in this
		// order.
		assertTrue(bad, bad.contains("\"fieldErrors\":{\"name\":[\"name is required\"],\"email\":[\"bad email\"],"
				+ "\"age\":[\"bad age\"],\"birthday\":[\"bad birthday\"],\"mobile\":[\"bad mobile\"],"
				+ "\"phone\":[\"bad phone\"],\"zip\":[\"bad zip\"]}"));
	}

	@Test
	public void interceptorsWrapInOrder() throws Exception {
		// The servlet's init already wrote to the trace, so it is emptied again to hold only this
		// request.
		trace.setLength(0);
		call("GET", "/demo/rest.do");
		// 包自身的拦截器在先，继承的在后，然后是Action的
		assertEquals("B>A>C>", trace.toString());
		try {
			call("GET", "/demo/broken.do");
			fail();
		} catch (ActionException expected) {
			// The ActionException's cause carries the message, so the request failure surfaces
			// wrapped.
			assertTrue(expected.getCause().getMessage().contains("missing"));
		}
	}

	@Test
	public void startsWithCharSetPlugInsAndTearsDown() throws Exception {
		// Plug-in P is expected to start before interceptors A, B and C.
		assertEquals("initP initA initB initC ", trace.toString());
		assertTrue(log.toString(), log.toString().contains("started by [/WEB-INF/actionConfig.xml]"));
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/demo/rest.do");
		request.setServletPath("/demo/rest.do");
		call(request);
		// The servlet is expected to set the request encoding to GBK before handling the request.
		assertEquals("GBK", request.getCharacterEncoding());
		trace.setLength(0);
		// Destroy is called here after emptying the trace so that only destroy calls are recorded;
		// interceptors go first and the plug-in last.
		servlet.destroy();
		assertEquals("destroyA destroyB destroyC destroyP ", trace.toString());
	}
}
