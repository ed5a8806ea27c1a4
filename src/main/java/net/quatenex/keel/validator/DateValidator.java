/*
 * Flags the field when its value is non-empty but fails the date check.
 */
package net.quatenex.keel.validator;

import net.quatenex.keel.action.ValidatorSupport;
import net.quatenex.keel.util.Validators;

/**
 * 日期验证，值非空时须为日期
 * 
 */
public class DateValidator extends ValidatorSupport {

	@Override
	public void validate() {
		String value = getFieldValue();
		// The empty test runs first, so an empty value passes without reaching the date test.
		if (!Validators.isEmpty(value) && !Validators.isDate(value))
			addFieldError();
	}
}
