/*
 * Flags the field when its value is non-empty but fails the mobile-number check.
 */
package net.quatenex.keel.validator;

import net.quatenex.keel.action.ValidatorSupport;
import net.quatenex.keel.util.Validators;

/**
 * 手机号验证，验证手机号码
 * 
 */
public class MobileValidator extends ValidatorSupport {

	@Override
	public void validate() {
		String value = getFieldValue();
		// An empty value passes, because the mobile test is short-circuited by the empty test.
		if (!Validators.isEmpty(value) && !Validators.isMobile(value))
			addFieldError();
	}
}
