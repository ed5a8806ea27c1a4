/*
 * Flags the field when its value is non-empty but fails the postcode check.
 */
package net.quatenex.keel.validator;

import net.quatenex.keel.action.ValidatorSupport;
import net.quatenex.keel.util.Validators;

/**
 * 邮编验证，验证邮政编码
 * 
 */
public class PostalcodeValidator extends ValidatorSupport {

	@Override
	public void validate() {
		String value = getFieldValue();
		// The empty test comes first, so an empty value passes without reaching the postcode test.
		if (!Validators.isEmpty(value) && !Validators.isPostcode(value))
			addFieldError();
	}
}
