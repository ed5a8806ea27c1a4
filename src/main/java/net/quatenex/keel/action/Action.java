/*
 * Contract for actions: execute runs the action and returns a target name.
 */
package net.quatenex.keel.action;

/**
 * Action接口，execute返回目标名称
 */
public interface Action {
	String execute() throws Exception;
}
