package net.quatenex.keel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class ValidatorsTest {

	@Test
	public void emptyMeansNullBlankOrWithoutElements() {
		assertTrue(Validators.isEmpty((String) null));
		assertTrue(Validators.isEmpty("  "));
		assertFalse(Validators.isEmpty(" a "));
		assertTrue(Validators.isEmpty(new String[0]));
		assertTrue(Validators.isEmpty(Collections.emptySet()));
		assertTrue(Validators.isEmpty((Object) Collections.emptyMap()));
		assertFalse(Validators.isEmpty((Object) Collections.singletonList("a")));
		assertFalse(Validators.isEmpty(new Object()));
	}

	@Test
	public void patternsAcceptTheirFormOnly() {
		assertTrue(Validators.isDate("2024-02-29"));
		assertFalse(Validators.isDate("2023-02-29"));
		assertFalse(Validators.isDate("2024-2-29"));
		assertTrue(Validators.isEmail("li.wei@school.edu.cn"));
		assertFalse(Validators.isEmail("li.wei@school"));
		assertTrue(Validators.isMobile("13812345678"));
		assertFalse(Validators.isMobile("12812345678"));
		assertFalse(Validators.isMobile("1381234567"));
		assertTrue(Validators.isNumber("-12.5"));
		assertFalse(Validators.isNumber("12."));
		assertFalse(Validators.isNumber(null));
		assertTrue(Validators.isPhoneNumber("0571-88123456"));
		assertTrue(Validators.isPhoneNumber("88123456-123"));
		assertFalse(Validators.isPhoneNumber("0571-0812345"));
		assertTrue(Validators.isPostcode("310000"));
		assertFalse(Validators.isPostcode("31000a"));
	}
}
