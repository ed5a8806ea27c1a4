/*
 * Checks Validators.isEmpty on strings, arrays and maps, and checks each format with one accepted
 * value and values just outside it.
 */
package net.quatenex.keel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorsTest {

	@Test
	public void emptyCountsBlankAndEmptyContainers() {
		assertTrue(Validators.isEmpty(" \t"));
		assertTrue(Validators.isEmpty(new Object[0]));
		assertTrue(Validators.isEmpty((Object) new java.util.HashMap<String, String>()));
		// Integer zero is not blank text or an empty container, so it is not empty.
		assertFalse(Validators.isEmpty((Object) Integer.valueOf(0)));
	}

	@Test
	public void rejectsValuesJustOutsideEachFormat() {
		assertTrue(Validators.isDate("2020-02-29"));
		// Leap days are checked: 2020-02-29 passes and 2021-02-29 fails; a single-digit month and
		// day are rejected.
		assertFalse(Validators.isDate("2021-02-29"));
		assertFalse(Validators.isDate("2021-2-3"));
		assertTrue(Validators.isEmail("a.b+c@mail.example.cn"));
		assertFalse(Validators.isEmail("a@example"));
		assertTrue(Validators.isMobile("19912345678"));
		// A number starting with 12 is rejected, as is a number with only 10 digits.
		assertFalse(Validators.isMobile("12912345678"));
		assertFalse(Validators.isMobile("1381234567"));
		assertTrue(Validators.isNumber("-1.5"));
		// A decimal point with no digits after it is not a number.
		assertFalse(Validators.isNumber("1."));
		assertTrue(Validators.isPhoneNumber("0571-87654321-123"));
		assertFalse(Validators.isPhoneNumber("0123456"));
		assertTrue(Validators.isPostcode("010000"));
		assertFalse(Validators.isPostcode("1000000"));
	}
}
