/*
 * Gives the append filter a footer naming the request's servlet path, for example /demo/hello.do.
 */
package example.keel;

import javax.servlet.http.HttpServletRequest;

import net.quatenex.keel.web.filter.HtmlContentAppendFilter.HtmlContentProvider;

/**
 * What HtmlContentAppendFilter splices before the page's last &lt;/body&gt;.
 */
public class FooterProvider implements HtmlContentProvider {
	public String getContent(HttpServletRequest request) {
		return "<footer>Appended for " + request.getServletPath() + " by HtmlContentAppendFilter</footer>";
	}
}
