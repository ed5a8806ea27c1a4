/*
 * Lifecycle hook given the servlet and parsed action configuration at init, with destroy as its
 * counterpart.
 */
package net.quatenex.keel.action;

import net.quatenex.keel.config.action.ActionConfig;

/**
 * 插件，ActionServlet初始化时调用init，销毁时调用destroy
 */
public interface PlugIn {
	void init(ActionServlet actionServlet, ActionConfig actionConfig);

	void destroy();
}
