/*
 * Checks how URLUtils splits request paths into namespace, action name and extension, and how it
 * appends encoded query parameters.
 */
package net.quatenex.keel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLUtilsTest {

	@Test
	public void splitsNamespaceActionNameAndExtension() {
		assertEquals("/user/admin", URLUtils.getNamespace("/user/admin/save!ok.do"));
		assertEquals("save!ok", URLUtils.getActionName("/user/admin/save!ok.do"));
		assertEquals("", URLUtils.getNamespace("/login.do"));
		assertEquals("login", URLUtils.getActionName("/login.do"));
		assertEquals("login", URLUtils.getActionName("/login"));
		assertEquals("do", URLUtils.getExtension("/user/save!ok.do"));
		// The extension is taken before any query string, and a dot that appears only in a
		// directory name gives null.
		assertEquals("jsp", URLUtils.getExtension("view.jsp?a=b.c"));
		assertNull(URLUtils.getExtension("/a.b/view"));
	}

	@Test
	public void addsEncodedQueryString() {
		// A null value becomes an empty one. A URL that already has a query is extended with &,
		// and "&" as a value is encoded as %26.
		assertEquals("/a.do?x=1+2&y=", URLUtils.addQueryString("/a.do", new String[] { "x", "y" },
				new Object[] { "1 2", null }));
		assertEquals("/a.do?x=1&z=%26", URLUtils.addQueryString("/a.do?x=1", new String[] { "z" },
				new Object[] { "&" }));
	}
}
