/*
 * Flags the field when its value is null or contains only whitespace.
 */
package net.quatenex.keel.validator;

import net.quatenex.keel.action.ValidatorSupport;

/**
 * 必要字段验证，值为空或只含空白时报错
 * 
 */
public class RequiredValidator extends ValidatorSupport {

	@Override
	public void validate() {
		String value = getFieldValue();
		// Null is tested first so trim is never called on null; for example, "  " trims to length
		// 0 and fails.
		if (null == value || value.trim().length() == 0) {
			addFieldError();
		}
	}
}
