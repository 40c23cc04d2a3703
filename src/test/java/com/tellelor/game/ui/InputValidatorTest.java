/*
 * Checks the digit rules of the numeric and amount validators on instances built without running
 * their constructors.
 */
package com.tellelor.game.ui;

import static org.junit.Assert.assertEquals;

import com.kotcrab.vis.ui.util.form.FormInputValidator;

import java.lang.reflect.Field;

import org.junit.Test;

public class InputValidatorTest {

	@Test
	public void numericAcceptsDigitsGroupedBySpacesOnly() throws Exception {
		FormInputValidator v = withoutErrorText(NumericInputValidator.class);
		// Spaces may group digits and leading zeros are kept, but an empty or blank entry fails.
		assertValid(v, true, "1000", "1 000 000", "007");
		assertValid(v, false, "", " ", "1.5", "-3", "1e3", "12a");
	}

	@Test
	public void amountAcceptsOnlyPositiveWholeNumbersThatFitALong() throws Exception {
		FormInputValidator v = withoutErrorText(AmountInputValidator.class);
		// The long maximum passes and one more fails; zero and space-grouped digits fail, unlike
		// the numeric validator.
		assertValid(v, true, "1", "950", "9223372036854775807");
		assertValid(v, false, "", "0", "-5", "1.5", "1 000", "9223372036854775808", "abc");
	}

	private static void assertValid(FormInputValidator v, boolean expected, String... inputs) {
		for (String input : inputs) {
			assertEquals("\"" + input + "\"", expected, v.validateInput(input));
		}
	}

	// The constructors read their error text from the running app's locale; the rules do not.
	private static <T> T withoutErrorText(Class<T> type) throws Exception {
		// allocateInstance makes an object without calling any constructor, so fields set there
		// keep default values; only validateInput is exercised.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
	}
}
