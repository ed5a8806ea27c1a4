/*
 * Flags the field when its value is non-empty but fails the email check.
 */
package net.quatenex.keel.validator;

import net.quatenex.keel.action.ValidatorSupport;
import net.quatenex.keel.util.Validators;

/**
 * email验证，验证电子邮箱地址
 * 
 */
public class EmailValidator extends ValidatorSupport {

	@Override
	public void validate() {
		String value = getFieldValue();
		// An empty value passes, because the email test only runs once the empty test is false.
		if (!Validators.isEmpty(value) && !Validators.isEmail(value))
			addFieldError();
	}
}
