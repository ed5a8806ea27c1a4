/*
 * Flags the field when its value is non-empty but fails the number check.
 */
package net.quatenex.keel.validator;

import net.quatenex.keel.action.ValidatorSupport;
import net.quatenex.keel.util.Validators;

/**
 * 数字验证，值非空时须为数字
 * 
 */
public class NumberValidator extends ValidatorSupport {

	@Override
	public void validate() {
		String value = getFieldValue();
		// The empty test comes first, so an empty value passes without reaching the number test.
		if (!Validators.isEmpty(value) && !Validators.isNumber(value))
			addFieldError();
	}
}
