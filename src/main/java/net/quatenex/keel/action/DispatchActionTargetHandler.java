/*
 * Passes the request on to targetPath inside the container, forwarding normally but including once
 * the response is committed, because forward on a committed response throws IllegalStateException.
 * Servlet and IO failures are rethrown as ActionException naming the path.
 */
package net.quatenex.keel.action;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 将请求转发到目标路径的目标处理器，Response已提交时改为包含
 */
public class DispatchActionTargetHandler extends ActionTargetHandler {
	private String targetPath;

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) {
		RequestDispatcher dispatcher = request.getRequestDispatcher(targetPath);
		try {
			if (response.isCommitted()) {
				dispatcher.include(request, response);
			} else {
				dispatcher.forward(request, response);
			}
		} catch (ServletException e) {
			throw new ActionException("Could not dispatch to " + targetPath, e);
		} catch (IOException e) {
			throw new ActionException("Could not dispatch to " + targetPath, e);
		}
		// Reached only after the dispatch returned without error.
		logger.debug("dispatch {}", targetPath);
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
}
