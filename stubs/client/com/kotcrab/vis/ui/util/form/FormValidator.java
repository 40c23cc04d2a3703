// Stand-in for outside code: the FormValidator the client calls, with isFormInvalid() and
// length(...), which the served VisUI 1.5.0 lacks. It takes the place of VisUI's class of this name
// and builds on the served SimpleFormValidator.
package com.kotcrab.vis.ui.util.form;

import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class FormValidator extends SimpleFormValidator {
	private boolean formInvalid;

	public FormValidator(Disableable targetToDisable) {
		super(targetToDisable);
		// Every validation sets the state of the disable targets, and so this one's.
		addDisableTarget(new Disableable() {
			@Override
			public void setDisabled(boolean isDisabled) {
				formInvalid = isDisabled;
			}

			@Override
			public boolean isDisabled() {
				return formInvalid;
			}
		});
	}

	/** The result of the last validation. */
	public boolean isFormInvalid() {
		return formInvalid;
	}

	/** Valid when the text has from min to max characters. */
	public FormInputValidator length(VisValidatableTextField field, final int min, final int max, String errorMsg) {
		return custom(field, new FormInputValidator(errorMsg) {
			@Override
			protected boolean validate(String input) {
				return input.length() >= min && input.length() <= max;
			}
		});
	}
}
