package net.quatenex.keel.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.quatenex.keel.action.ActionException;
import net.quatenex.keel.action.ActionServlet;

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
 * 通过ActionServlet及keel-webapp/WEB-INF/remote.xml执行远程调用拦截器
 */
public class RemotingInterceptorTest {
	public static class Calc {
		public String execute() { return "success"; }
		public int add(int a, int b) { return a + b; }
		public String echo(String s) { return s + "!"; }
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

	MockHttpServletResponse post(String path, byte[] body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", path);
		request.setServletPath(path);
		request.setContent(body);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void burlapCallIsAnsweredWithTheResult() throws Throwable {
		ByteArrayOutputStream call = new ByteArrayOutputStream();
		new BurlapOutput(call).call("add", new Object[] { 2, 3 });
		MockHttpServletResponse response = post("/remote/burlap.do", call.toByteArray());
		assertEquals(5, new BurlapInput(new ByteArrayInputStream(response.getContentAsByteArray())).readReply(int.class));
	}

	@Test
	public void buffaloCallIsAnsweredInUtf8() throws Exception {
		String call = "<buffalo-call><method>echo</method><string>中文</string></buffalo-call>";
		MockHttpServletResponse response = post("/remote/buffalo.do", call.getBytes("UTF-8"));
		assertEquals("<buffalo-reply><string>中文!</string></buffalo-reply>", response.getContentAsString());
	}

	@Test
	public void unreadableCallFailsTheAction() throws Exception {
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
}
