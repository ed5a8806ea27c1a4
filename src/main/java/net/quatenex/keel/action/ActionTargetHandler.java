/*
 * Base class for handlers that carry a request on to an action's resolved target; subclasses
 * implement process, and each gets a logger named after its concrete class.
 */
package net.quatenex.keel.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于Action类设置执行完成后的目标处理
 */
public abstract class ActionTargetHandler {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	public abstract void process(HttpServletRequest request, HttpServletResponse response);
}
