/*
 * Checks how ActionHelper.getTargetPath builds a path from the global doctype roots, an
 * ActionTarget's value and params, the namespace, and an action whose properties supply param
 * values.
 */
package net.quatenex.keel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.quatenex.keel.config.action.ActionParam;
import net.quatenex.keel.config.action.ActionTarget;
import net.quatenex.keel.config.action.DoctypeConfig;
import net.quatenex.keel.config.action.GlobalConfig;

import org.junit.Test;

public class ActionHelperTest {

	/**
	 * The varargs must come in name/value pairs, so target("a.do", "age", "user.age") adds one
	 * param named age with the value user.age; an odd count runs past the end of the array.
	 */
	private static ActionTarget target(String value, String... params) {
		ActionTarget target = new ActionTarget();
		target.setValue(value);
		for (int i = 0; i < params.length; i += 2) {
			ActionParam param = new ActionParam();
			param.setName(params[i]);
			param.setValue(params[i + 1]);
			target.addParam(param);
		}
		return target;
	}

	@Test
	public void buildsTargetPath() {
		GlobalConfig global = new GlobalConfig();
		DoctypeConfig doctype = new DoctypeConfig();
		doctype.setName("jsp");
		doctype.setValue("/WEB-INF/jsp");
		global.addDoctype(doctype);
		// The action's user.age is set to 3 so the param value "user.age" can be expected to
		// resolve to "age=3".
		ActionServletTest.Rest action = new ActionServletTest.Rest();
		action.getUser().setAge(3);

		// A relative .jsp value goes under the jsp doctype root and then the namespace, which
		// gives /WEB-INF/jsp + /demo + /a.jsp.
		assertEquals("/WEB-INF/jsp/demo/a.jsp", ActionHelper.getTargetPath(global, target("a.jsp"), "/demo", null));
		// A leading slash drops the namespace but keeps the doctype root.
		assertEquals("/WEB-INF/jsp/a.jsp", ActionHelper.getTargetPath(global, target("/a.jsp"), "/demo", null));
		assertEquals("/a.do", ActionHelper.getTargetPath(global, target("a.do"), "", null));
		// With no GlobalConfig, no doctype root is prefixed.
		assertEquals("/demo/a.jsp", ActionHelper.getTargetPath(null, target("a.jsp"), "/demo", null));
		assertEquals("/demo/a.do?age=3", ActionHelper.getTargetPath(global, target("a.do", "age", "user.age"), "/demo", action));
		// "$$x" is expected to yield the literal "$x", which URL-encodes to %24x.
		assertEquals("/a.do?s=%24x", ActionHelper.getTargetPath(global, target("/a.do", "s", "$$x"), "/demo", action));
		// A blank target value gives null rather than a path.
		assertNull(ActionHelper.getTargetPath(global, target(" "), "/demo", action));
	}
}
