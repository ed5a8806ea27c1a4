/*
 * Keeps action errors, action messages and per-field errors in mutable collections that the
 * getters hand out directly; each has check is derived from whether its collection is empty.
 */
package net.quatenex.keel.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messageable的实现，保存错误和消息
 */
public class MessageSupport implements Messageable, Serializable {
	private static final long serialVersionUID = 5283106893236437384L;

	private List<String> actionErrors = new ArrayList<String>();

	private List<String> actionMessages = new ArrayList<String>();

	/**
	 * Insertion order is kept, so fields are listed in the order of their first error.
	 */
	private Map<String, List<String>> fieldErrors = new LinkedHashMap<String, List<String>>();

	@Override
	public void addActionError(String anErrorMessage) {
		actionErrors.add(anErrorMessage);
	}

	@Override
	public void addActionMessage(String aMessage) {
		actionMessages.add(aMessage);
	}

	/**
	 * Creates a field's list on its first error; later ones append, so two errors on name give
	 * name -> [first, second]. Null messages are stored as given.
	 */
	@Override
	public void addFieldError(String fieldName, String errorMessage) {
		List<String> errors = fieldErrors.get(fieldName);
		if (errors == null) {
			errors = new ArrayList<String>();
			fieldErrors.put(fieldName, errors);
		}
		errors.add(errorMessage);
	}

	@Override
	public List<String> getActionErrors() {
		return actionErrors;
	}

	@Override
	public List<String> getActionMessages() {
		return actionMessages;
	}

	@Override
	public Map<String, List<String>> getFieldErrors() {
		return fieldErrors;
	}

	@Override
	public boolean hasActionErrors() {
		return !actionErrors.isEmpty();
	}

	@Override
	public boolean hasActionMessages() {
		return !actionMessages.isEmpty();
	}

	/**
	 * Action messages never count; only action errors or field errors make this true.
	 */
	@Override
	public boolean hasErrors() {
		return hasActionErrors() || hasFieldErrors();
	}

	@Override
	public boolean hasFieldErrors() {
		return !fieldErrors.isEmpty();
	}
}
