/*
 * Drives HtmlContentAppendFilter through a mock chain whose servlet writes PAGE, and checks where
 * the provider's content lands. With reverse lookup on, it goes before the last closing body tag;
 * with it off, before the first one, matched case-insensitively. A newline is added unless the
 * content already ends in one. Excluded paths, unmatched paths and null content leave the page as
 * written.
 */
package net.quatenex.keel.web.filter;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * HtmlContentAppendFilter按setter配置（如DelegatingFilterProxy后的Spring bean），在匹配路径的响应中插入内容
 */
public class HtmlContentAppendFilterTest {
	/**
	 * Holds two closing body tags, an upper-case one after the paragraph and a lower-case one near
	 * the end, so the lookup direction and case decide which one the content goes before.
	 */
	private static final String PAGE = "<html><body><p>a</p>\n</BODY>\n<div>\n</div>\n</body>\n</html>";

	private String filter(String path, boolean reverseLookup, final String content) throws Exception {
		HtmlContentAppendFilter filter = new HtmlContentAppendFilter();
		// A path must match the includes pattern and not the excludes one: /pages/a.html and
		// /demo/a.do match, /pages/skip/a.html is excluded, and /static/a.html matches neither.
		filter.setIncludes("/pages/.*\\.html|.*\\.do");
		filter.setExcludes("/pages/skip/.*");
		filter.setReverseLookup(reverseLookup);
		filter.setHtmlContentProvider(new HtmlContentAppendFilter.HtmlContentProvider() {
			public String getContent(HttpServletRequest request) {
				return content;
			}
		});
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		request.setServletPath(path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain(new HttpServlet() {
			public void service(ServletRequest req, ServletResponse res) throws IOException {
				res.getWriter().write(PAGE);
			}
		}));
		// An unchanged body says nothing about the length header, so the content-length check runs
		// only when something was inserted.
		if (!PAGE.equals(response.getContentAsString())) {
			// 插入后的长度
			assertEquals(response.getContentAsByteArray().length, response.getContentLength());
		}
		return response.getContentAsString();
	}

	@Test
	public void splicesBeforeTheLastBody() throws Exception {
		assertEquals(PAGE.replace("</div>\n</body>", "</div>\n<script/>\n</body>"), filter("/pages/a.html", true, "<script/>"));
		// 内容按响应的编码（ISO-8859-1）写入
		assertEquals(PAGE.replace("</div>\n</body>", "</div>\n<p>caf\u00e9</p>\n</body>"), filter("/pages/a.html", true, "<p>caf\u00e9</p>"));
	}

	@Test
	public void splicePositionFollowsTheLookupDirection() throws Exception {
		// reverseLookup关闭：第一个</body>（不区分大小写）；内容已以换行结尾时不再补换行
		assertEquals(PAGE.replace("</BODY>", "x\r</BODY>"), filter("/demo/a.do", false, "x\r"));
	}

	@Test
	public void otherRequestsPassThroughUntouched() throws Exception {
		assertEquals(PAGE, filter("/pages/skip/a.html", true, "x"));
		assertEquals(PAGE, filter("/static/a.html", true, "x"));
		// The path matches, but a null from the provider leaves the page unchanged.
		assertEquals(PAGE, filter("/pages/a.html", true, null));
	}
}
