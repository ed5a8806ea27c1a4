/*
 * Unchecked wrapper for action configuration and execution failures, letting handlers rethrow
 * servlet and IO errors without declaring them.
 */
package net.quatenex.keel.action;

/**
 * Action配置或执行出错
 */
public class ActionException extends RuntimeException {
	private static final long serialVersionUID = -2403386226556829937L;

	public ActionException(String message) {
		super(message);
	}

	public ActionException(Throwable cause) {
		super(cause);
	}

	public ActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
