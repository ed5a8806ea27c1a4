/*
 * Base action that hands all error and message bookkeeping to one MessageSupport and returns
 * success from execute unless overridden. Subclasses add errors or messages while running and
 * branch on hasErrors, as UserAction.save does. The list and map setters append to the existing
 * collections rather than replacing them, so calling one twice accumulates entries.
 */
package net.quatenex.keel.action;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.quatenex.keel.config.form.FormConfig;

/**
 * Action基类：保存错误和消息；配置了form时，ActionServlet在执行前设置校验结果、原始请求参数和表单配置
 */
public class ActionSupport implements Action, Messageable, Serializable {
	private static final long serialVersionUID = -6727413420424512404L;

	/**
	 * One per action instance; the getters return its live collections, so changing a returned
	 * list changes this action's state.
	 */
	private MessageSupport messageSupport = new MessageSupport();

	private Map<String, Object[]> originalData;

	private FormConfig formConfig;

	@Override
	public String execute() throws Exception {
		return "success";
	}

	@Override
	public void addActionError(String anErrorMessage) {
		messageSupport.addActionError(anErrorMessage);
	}

	@Override
	public void addActionMessage(String aMessage) {
		messageSupport.addActionMessage(aMessage);
	}

	@Override
	public void addFieldError(String fieldName, String errorMessage) {
		messageSupport.addFieldError(fieldName, errorMessage);
	}

	@Override
	public List<String> getActionErrors() {
		return messageSupport.getActionErrors();
	}

	/**
	 * Appends; a null argument makes addAll throw NullPointerException.
	 */
	public void setActionErrors(List<String> actionErrors) {
		messageSupport.getActionErrors().addAll(actionErrors);
	}

	@Override
	public List<String> getActionMessages() {
		return messageSupport.getActionMessages();
	}

	public void setActionMessages(List<String> actionMessages) {
		messageSupport.getActionMessages().addAll(actionMessages);
	}

	@Override
	public Map<String, List<String>> getFieldErrors() {
		return messageSupport.getFieldErrors();
	}

	/**
	 * putAll replaces a field's whole list instead of merging: with name -> [a] present, passing
	 * name -> [b] leaves name -> [b].
	 */
	public void setFieldErrors(Map<String, List<String>> fieldErrors) {
		messageSupport.getFieldErrors().putAll(fieldErrors);
	}

	@Override
	public boolean hasActionErrors() {
		return messageSupport.hasActionErrors();
	}

	@Override
	public boolean hasActionMessages() {
		return messageSupport.hasActionMessages();
	}

	@Override
	public boolean hasErrors() {
		return messageSupport.hasErrors();
	}

	@Override
	public boolean hasFieldErrors() {
		return messageSupport.hasFieldErrors();
	}

	public void setOriginalData(Map<String, Object[]> originalData) {
		this.originalData = originalData;
	}

	public void setFormConfig(FormConfig formConfig) {
		this.formConfig = formConfig;
	}
}
