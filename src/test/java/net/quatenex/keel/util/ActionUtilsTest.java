/*
 * Exercises ActionUtils' rendering helpers on actions run by a real ActionServlet configured from
 * /WEB-INF/extras.xml. Talker adds one of each kind of message derived from its word. Replier adds
 * the same kinds inside a ReplyAction and leaves itself in lastReply. STYLE is a proxy PageStyle
 * that turns every head or tail into a short tag, so rendered output can be compared as exact
 * strings. Further messages come from a MessageSupport stored in the session under
 * KEEL.MessageSupport, which the helpers show and then remove.
 */
package net.quatenex.keel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.ActionSupport;
import net.quatenex.keel.action.MessageSupport;
import net.quatenex.keel.action.ReplyAction;
import net.quatenex.keel.page.PageStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * ActionUtils按PageStyle显示Action链中的错误和消息；ReplyAction把消息存入Reply，不输出内容
 */
public class ActionUtilsTest {
	/**
	 * Static because the servlet creates the action; execute stores the instance so the test can
	 * read its Reply afterwards.
	 */
	static ReplyAction lastReply;

	public static class Replier extends ReplyAction {
		public String execute() {
			addActionError("e");
			addFieldError("f", "bad");
			addActionMessage("m");
			lastReply = this;
			return "success";
		}
	}

	public static class Talker extends ActionSupport {
		private String word;

		public void setWord(String word) {
			this.word = word;
		}

		public String execute() {
			addActionError(word);
			addActionMessage(word + "!");
			addFieldError("f", word + "?");
			addFieldError("g", word + "#");
			return "success";
		}
	}

	/** 头尾取HTML标签：错误ul/li，消息ol/i，字段错误dl/dd，成功消息b；请求参数ok=1表示成功 */
	static final PageStyle STYLE = (PageStyle) Proxy.newProxyInstance(PageStyle.class.getClassLoader(),
			new Class<?>[] { PageStyle.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// Drops the first three characters of the method name and chooses the answer
					// from the rest.
					String name = method.getName().substring(3);
					if (name.startsWith("SuccessParameter")) {
						return name.endsWith("Name") ? "ok" : "1";
					}
					// Plural names are tested before singular ones, since ActionErrors also starts
					// with ActionError. Anything unmatched, such as the success message head and
					// tail, falls through to b.
					String tag = name.startsWith("ActionErrors") ? "ul" : name.startsWith("ActionError") ? "li"
							: name.startsWith("ActionMessages") ? "ol" : name.startsWith("ActionMessage") ? "i"
							: name.startsWith("FieldErrors") ? "dl" : name.startsWith("FieldError") ? "dd" : "b";
					return name.endsWith("Head") ? "<" + tag + ">" : "</" + tag + ">";
				}
			});

	private final MockServletContext context = new MockServletContext("keel-webapp");
	private final ActionServlet servlet = new ActionServlet();

	@Before
	public void init() throws Exception {
		MockServletConfig config = new MockServletConfig(context);
		config.addInitParameter("config", "/WEB-INF/extras.xml");
		servlet.init(config);
	}

	@After
	public void destroy() {
		servlet.destroy();
	}

	private MockHttpServletResponse call(MockHttpServletRequest request, String path) throws Exception {
		request.setServletPath(path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void replyActionKeepsMessagesInItsReplyAndPrintsNothing() throws Exception {
		MockHttpServletResponse response = call(new MockHttpServletRequest(context, "GET", ""), "/x/reply.do");
		assertEquals("", response.getContentAsString());
		assertEquals(Arrays.asList("e"), lastReply.getReply().getActionErrors());
		assertEquals(Arrays.asList("m"), lastReply.getReply().getActionMessages());
		assertEquals(Arrays.asList("bad"), lastReply.getReply().getFieldErrors().get("f"));
		assertTrue(lastReply.hasActionErrors() && lastReply.hasFieldErrors() && lastReply.hasActionMessages());
	}

	@Test
	public void rendersAcrossTheChainWithThePageStyle() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "");
		MessageSupport stored = new MessageSupport();
		stored.addActionError("s");
		request.getSession().setAttribute("KEEL.MessageSupport", stored);
		// The mock response records the forward but does not follow it, so the next call replays
		// the container's forward by hand with the same request.
		assertEquals("/x/second.do", call(request, "/x/first.do").getForwardedUrl());
		call(request, "/x/second.do"); // 容器转发：同一请求进入second

		// The session's error s comes first, followed by one and two from first and second in
		// chain order.
		assertEquals("<ul><li>s</li><li>one</li><li>two</li></ul>", ActionUtils.actionErrors(STYLE));
		// 会话中的消息含错误，显示一次后移除
		assertNull(request.getSession().getAttribute("KEEL.MessageSupport"));
		assertEquals("<ul><li>one</li><li>two</li></ul>", ActionUtils.actionErrors(STYLE));
		assertEquals("<ol><i>one!</i><i>two!</i></ol>", ActionUtils.actionMessages(STYLE));

		ActionSupport first = (ActionSupport) ActionUtils.getAction("first");
		// An action's own lists hold only the word that action added.
		assertEquals("<ul><li>one</li></ul>", ActionUtils.actionErrors(first, STYLE));
		assertEquals("<ul><li>one</li></ul>", ActionUtils.firstActionError(first, STYLE));
		assertEquals("<dl><dd>one?</dd></dl>", ActionUtils.fieldErrors(first, "f", STYLE));
		// A field with no errors renders nothing at all, not an empty dl.
		assertEquals("", ActionUtils.fieldErrors(first, "h", STYLE));
		// 全部错误共用Action错误的头尾
		assertEquals("<ul><li>one</li><dd>one?</dd><dd>one#</dd></ul>", ActionUtils.allErrors(first, STYLE));
		// There is no ok parameter yet, so nothing is rendered; after addParameter the message is
		// wrapped in b.
		assertEquals("", ActionUtils.successMessage("saved", STYLE));
		request.addParameter("ok", "1");
		assertEquals("<b>saved</b>", ActionUtils.successMessage("saved", STYLE));
	}

	@Test
	public void sessionMessagesStayUntilShownAndEmptyChainRendersNothing() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "");
		MessageSupport stored = new MessageSupport();
		stored.addActionMessage("kept");
		request.getSession().setAttribute("KEEL.MessageSupport", stored);
		call(request, "/x/reply.do"); // Printable：不进入Action链
		// With no action in the chain and no stored error, actionErrors renders nothing and leaves
		// the stored messages in place.
		assertEquals("", ActionUtils.actionErrors(STYLE));
		assertNotNull(request.getSession().getAttribute("KEEL.MessageSupport"));
		// actionMessages shows the stored message and then removes the session attribute.
		assertEquals("<ol><i>kept</i></ol>", ActionUtils.actionMessages(STYLE));
		assertNull(request.getSession().getAttribute("KEEL.MessageSupport"));
		// errors shown first leave the messages stored beside them for actionMessages
		stored.addActionError("bad");
		request.getSession().setAttribute("KEEL.MessageSupport", stored);
		assertEquals("<ul><li>bad</li></ul>", ActionUtils.actionErrors(STYLE));
		assertEquals("<ol><i>kept</i></ol>", ActionUtils.actionMessages(STYLE));
		assertNull(request.getSession().getAttribute("KEEL.MessageSupport"));
	}
}
