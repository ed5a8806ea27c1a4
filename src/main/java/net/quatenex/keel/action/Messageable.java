/*
 * Contract for objects that collect action errors, action messages and errors keyed by field name,
 * with checks for whether any of each are present.
 */
package net.quatenex.keel.action;

import java.util.List;
import java.util.Map;

/**
 * 带有错误和消息的对象：Action错误、字段错误（按字段名）、Action消息
 */
public interface Messageable {
	void addActionError(String anErrorMessage);

	void addActionMessage(String aMessage);

	void addFieldError(String fieldName, String errorMessage);

	List<String> getActionErrors();

	List<String> getActionMessages();

	Map<String, List<String>> getFieldErrors();

	boolean hasActionErrors();

	boolean hasActionMessages();

	boolean hasErrors();

	boolean hasFieldErrors();
}
