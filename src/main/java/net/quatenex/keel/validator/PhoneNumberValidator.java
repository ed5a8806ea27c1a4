/*
 * Flags the field when its value is non-empty but fails the phone-number check.
 */
package net.quatenex.keel.validator;

import net.quatenex.keel.action.ValidatorSupport;
import net.quatenex.keel.util.Validators;

/**
 * 电话号码验证，验证电话号码
 * 
 */
public class PhoneNumberValidator extends ValidatorSupport {

	@Override
	public void validate() {
		String value = getFieldValue();
		// An empty value passes, because the phone-number test only runs when the empty test is
		// false.
		if (!Validators.isEmpty(value) && !Validators.isPhoneNumber(value))
			addFieldError();
	}
}
