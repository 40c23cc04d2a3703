package com.tellelor.game.ui;

import com.tellelor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

/**
 * Accepts a whole positive amount that fits in a long.
 */
public class AmountInputValidator extends FormInputValidator {
	public AmountInputValidator() {
		super(GU.getString("INVALID_AMOUNT"));
	}

	@Override
	protected boolean validate(String input) {
		try {
			return Long.parseLong(input) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
