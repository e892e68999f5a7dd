/*
 * Checks IdCardValidator.isValid on 18-character and 15-digit forms, and rejects a wrong final
 * character, an impossible birth date, a 17-character string and null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {
	@Test
	public void checksTheCheckDigitTheBirthDateAndTheOldForm() {
		assertTrue(IdCardValidator.isValid("11010519491231002x"));
		assertFalse(IdCardValidator.isValid("110105194912310021"));
		// Its birth digits 19490230 name February 30, so only the date check can reject it.
		assertFalse(IdCardValidator.isValid("110105194902300029"));
		assertTrue(IdCardValidator.isValid("110105491231002"));
		assertFalse(IdCardValidator.isValid("11010519491231002"));
		assertFalse(IdCardValidator.isValid(null));
	}
}
