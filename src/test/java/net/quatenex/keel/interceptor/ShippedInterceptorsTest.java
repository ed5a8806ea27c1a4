/*
 * Starts an ActionServlet from /WEB-INF/extras.xml and checks the Spring context, autowiring,
 * around and timing interceptors by what the actions record. The actions and the Around
 * interceptor append to the static trace, which init clears. The timer's log lines are caught in
 * timing through an appender added to the keel.action.timing logger. Tests issue GET requests
 * through call and compare trace and timing with exact strings, so the order in which interceptors
 * run is part of each expectation.
 */
package net.quatenex.keel.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.Date;

import javax.annotation.Resource;

import net.quatenex.keel.action.ActionException;
import net.quatenex.keel.action.ActionInvoker;
import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.ActionSupport;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * ContextLoaderPlugIn、AutowireInterceptor、TimerInterceptor、AroundInterceptor通过ActionServlet和keel-webapp的extras.xml工作
 */
public class ShippedInterceptorsTest {
	/**
	 * Static because the servlet creates the action and interceptor instances itself, so the test
	 * can only read what they wrote through shared state.
	 */
	static final StringBuilder trace = new StringBuilder();

	/**
	 * Each field probes one autowiring rule. The expected output onebonenullnull means that
	 * oneService and oneDao both print one and bService prints b. helper and plainService stay
	 * null.
	 */
	public static class Wired extends ActionSupport {
		@Resource
		private StringBuffer oneService; // 唯一的同类型bean
		private StringBuilder bService; // 同类型两个bean：按字段名取，通过setter
		@Resource
		private StringBuffer oneDao; // 第二个后缀
		@Resource
		private StringBuffer helper; // 名字不匹配后缀
		private StringBuffer plainService; // 既无注解也无setter

		public void setBService(StringBuilder bService) {
			this.bService = bService;
		}

		public String execute() {
			trace.append("run " + oneService + bService + oneDao + helper + plainService + " ");
			return "success";
		}
	}

	/**
	 * Asks for a Date under a Service-suffixed name; missingBeanTypeFails expects the request to
	 * fail because no bean of that type is found.
	 */
	public static class Unwired extends ActionSupport {
		@Resource
		private Date missingService;
	}

	/**
	 * Records the mapping name before the action and its result after it, which frames the run
	 * entry in the trace.
	 */
	public static class Around extends AroundInterceptor {
		public void before(ActionInvoker actionInvoker) {
			trace.append("before " + actionInvoker.getServiceMapping().getName() + " ");
		}

		public void after(ActionInvoker actionInvoker, String result) {
			trace.append("after " + result);
		}
	}

	private final MockServletContext context = new MockServletContext("keel-webapp");
	private final ActionServlet servlet = new ActionServlet();
	private final StringWriter timing = new StringWriter();

	@Before
	public void init() throws Exception {
		trace.setLength(0);
		// An appender is added per test and removed in destroy, so timing only sees lines from the
		// current test.
		Logger.getLogger("keel.action.timing").addAppender(new WriterAppender(new PatternLayout("%m%n"), timing));
		MockServletConfig config = new MockServletConfig(context);
		config.addInitParameter("config", "/WEB-INF/extras.xml");
		servlet.init(config);
	}

	@After
	public void destroy() {
		Logger.getLogger("keel.action.timing").removeAllAppenders();
		// springContextLivesWithTheServlet destroys the servlet itself. A null context lookup
		// marks that case, so destroy is not run a second time.
		if (WebApplicationContextUtils.getWebApplicationContext(context) != null) {
			servlet.destroy();
		}
	}

	/**
	 * Sets the servlet path to the whole path because the mock request leaves it empty otherwise.
	 */
	private MockHttpServletResponse call(String path) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", path);
		request.setServletPath(path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void springContextLivesWithTheServlet() throws Exception {
		WebApplicationContext spring = WebApplicationContextUtils.getWebApplicationContext(context);
		assertEquals("one", spring.getBean("oneService").toString());
		servlet.destroy();
		// After destroy, the context is no longer published on the servlet context and is no
		// longer active.
		assertNull(WebApplicationContextUtils.getWebApplicationContext(context));
		assertFalse(((ConfigurableApplicationContext) spring).isActive());
	}

	@Test
	public void autowireAroundAndTimerWrapTheAction() throws Exception {
		assertEquals(200, call("/x/wired.do").getStatus());
		// 只注入名字以Service或Dao结尾、且有@Resource或setter的字段
		assertEquals("before wired run onebonenullnull after success", trace.toString());
		// matches needs the whole string, so exactly one line of the form x.wired elapsed N ms may
		// be logged.
		assertTrue(timing.toString(), timing.toString().matches("x\\.wired elapsed \\d+ ms\\s+"));
	}

	@Test
	public void timerStaysQuietWhenDisabledOrFast() throws Exception {
		call("/x/quiet.do");
		// There is no before prefix: the quiet mapping runs the action without the Around
		// interceptor.
		assertTrue(trace.toString().startsWith("run one"));
		assertEquals("", timing.toString());
	}

	@Test
	public void missingBeanTypeFails() throws Exception {
		try {
			call("/x/unwired.do");
			fail();
		} catch (ActionException expected) {
			// assertSame rules out subclasses. The cause must be a plain ActionException whose
			// message ends with Date's class string, "class java.util.Date".
			assertSame(ActionException.class, expected.getCause().getClass());
			assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().endsWith(Date.class.toString()));
		}
	}
}
