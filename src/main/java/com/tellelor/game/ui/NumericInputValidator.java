package com.tellelor.game.ui;

import com.tellelor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

/**
 * Accepts digits, which may be grouped by spaces (e.g. "1 000 000").
 */
public class NumericInputValidator extends FormInputValidator {
	public NumericInputValidator() {
		super(GU.getString("NUMBER_ONLY"));
	}

	@Override
	protected boolean validate(String input) {
		return input.matches(" *\\d[\\d ]*");
	}
}
