/*
 * Each validator must have all four setters called before validate runs. A subclass reads the
 * value through getFieldValue and reports failure through addFieldError, which writes into the
 * MessageSupport it was given, so several validators can share one result.
 */
package net.quatenex.keel.action;

import java.util.Map;

import net.quatenex.keel.config.form.FieldValidator;
import net.quatenex.keel.config.form.ValidatorMessage;

/**
 * 字段校验器基类：校验请求参数中一个字段的值，不通过时以配置的message添加字段错误
 */
public abstract class ValidatorSupport {
	private MessageSupport messageSupport;

	private String fieldName;

	private FieldValidator fieldValidator;

	private Map<String, Object[]> parameters;

	public abstract void validate();

	public void setMessageSupport(MessageSupport messageSupport) {
		this.messageSupport = messageSupport;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldValidator(FieldValidator fieldValidator) {
		this.fieldValidator = fieldValidator;
	}

	public void setParameters(Map<String, Object[]> parameters) {
		this.parameters = parameters;
	}

	/**
	 * 字段的（第一个）请求参数值，没有时返回null
	 */
	protected String getFieldValue() {
		// Only the first value counts: for name=a&name=b it is a. A missing key, an empty array or
		// a null first entry gives null; other objects are turned into text by toString.
		Object[] values = parameters.get(fieldName);
		if (values == null || values.length == 0 || values[0] == null) {
			return null;
		}
		return values[0].toString();
	}

	/**
	 * 以校验器配置的message为字段添加错误
	 */
	protected void addFieldError() {
		ValidatorMessage message = fieldValidator.getMessage();
		// A validator with no message still records the field, with null text, so hasFieldErrors
		// becomes true.
		messageSupport.addFieldError(fieldName, message == null ? null : message.getMessage());
	}
}
