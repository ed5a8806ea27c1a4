/*
 * Sends a client redirect to targetPath under the request's context path: context /app with target
 * /a.do redirects to /app/a.do. When the global configuration turns on HTTP caching, the path is
 * first rewritten by URLUtils.dynamicURL.
 */
package net.quatenex.keel.action;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.quatenex.keel.config.action.GlobalConfig;
import net.quatenex.keel.util.URLUtils;

/**
 * 重定向到应用内目标路径的目标处理器，使用Http缓存时路径加上时间戳参数
 */
public class RedirectActionTargetHandler extends ActionTargetHandler {
	private String targetPath;

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) {
		String path = targetPath;
		// ActionContext must already hold the configuration for this thread; a missing global
		// section only skips the rewrite.
		GlobalConfig globalConfig = ActionContext.getActionConfig().getGlobal();
		if (globalConfig != null && globalConfig.isHttpCache()) {
			path = URLUtils.dynamicURL(path);
		}
		try {
			response.sendRedirect(request.getContextPath() + path);
		} catch (IOException e) {
			throw new ActionException("Could not redirect to " + path, e);
		}
		logger.debug("redirect {}", path);
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
}
