/*
 * Always returns success, sending unconfigured actions straight to their success target.
 */
package net.quatenex.keel.action;

/**
 * 默认Action，用于没有配置type的action，直接返回success目标
 */
public class SimpleAction implements Action {
	@Override
	public String execute() {
		return "success";
	}
}
