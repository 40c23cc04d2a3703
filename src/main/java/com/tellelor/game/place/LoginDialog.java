/*
 * Builds a login form whose name and password fields are prefilled from the "login" preferences,
 * where both are stored encrypted through GU.getCrypto(). The Login button checks that the name is
 * not empty, then either saves the encrypted pair with the remember-me flag or deletes the pair,
 * flushes the preferences, and only then passes the field values to LoginCallback. Two other paths
 * leave the form: the lost-password label starts a reset for the typed name, and Register swaps
 * this dialog for a RegisterDialog.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class LoginDialog extends AppDialog {
	protected VisTextField passwordField;
	private FormValidator validator;
	protected VisCheckBox rememberMeCheck;
	protected VisValidatableTextField loginNameField;

	public LoginDialog(String title, boolean dimmer) {
		super(title, dimmer);
	}

	@Override
	protected void createUI(Table content) {
		// Empty strings are what the fields show when nothing was remembered.
		String nickName = "";
		String password = "";

		Preferences preferences = Gdx.app.getPreferences("login");
		try
		{
			if (preferences.contains("nickName")) {
				nickName = GU.getCrypto().decrypt(preferences.getString("nickName"));
			}
			if (preferences.contains("password")) {
				password = GU.getCrypto().decrypt(preferences.getString("password"));
			}
		}catch (Exception ex) {
			nickName = "";
		}

		validator = new FormValidator(null);
		// With no stored flag the box starts checked, so a first login is remembered unless the
		// user unticks it.
		boolean rememberMe = preferences.getBoolean("rememberMe", true);

		loginNameField = new VisValidatableTextField(nickName);
		loginNameField.setMessageText(GU.getString("LOGIN_NAME"));

		passwordField = new VisTextField(password);
		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);

		rememberMeCheck = new VisCheckBox(GU.getString("REMEMBER_ME"));
		rememberMeCheck.setChecked(rememberMe);


		// Only the login name is validated; an empty password still reaches LoginCallback.
		validator.notEmpty(loginNameField, GU.getString("REQUIRED"));

		Table tbLeft = new VisTable();
		Color lightBlue = new Color(0xA4BDFFFF);
		tbLeft.add(rememberMeCheck).align(Align.left);
		// The check box label gets the same 160 width as the lost-password label on the other side
		// of the divider.
		rememberMeCheck.getLabelCell().width(160).pad(0, 16, 0, 16);
		Label rememberMeLabel = rememberMeCheck.getLabel();
		rememberMeLabel.setColor(lightBlue);
		rememberMeLabel.setAlignment(Align.left);

		VisLabel lostpassLabel = new VisLabel(GU.getString("LOST_PASSWORD"), "medium");
		lostpassLabel.setColor(lightBlue);
		lostpassLabel.setAlignment(Align.right);

		GU.addClickCallback(lostpassLabel, new Callback() {
			@Override
			public void call() throws Exception {
				// The name is read at click time, so the reset uses whatever is typed then, which
				// may be empty.
				new ResetPasswordCallback(loginNameField.getText()).call();
			}
		});

		VisImage dividerImage = new VisImage("white");
		dividerImage.setColor(lightBlue);
		// expandX gives the divider's cell the row's spare width, which pushes the check box and
		// the lost-password label apart.
		tbLeft.add(dividerImage).size(2, 48).expandX();

		tbLeft.add(lostpassLabel).width(160).pad(0, 16, 0, 24);

		tbLeft.add(new VisImage("ic_lock"));

		VisTextButton btnLogin = UI.createTextButton(GU.getString("LOGIN"), "btn_green", new Callback() {
			@Override
			public void call() throws Exception {
				// validate() has to run first so that isFormInvalid() reflects the current text
				// and not an earlier check.
				validator.validate();
				if(validator.isFormInvalid())
					return;

				Preferences preferences = Gdx.app.getPreferences("login");

				// Both values are saved encrypted, the same way createUI expects to decrypt them.
				if(rememberMeCheck.isChecked())
				{
					preferences.putString("nickName",  GU.getCrypto().encrypt(loginNameField.getText()));
					preferences.putString("password",  GU.getCrypto().encrypt(passwordField.getText()));

					preferences.putBoolean("rememberMe", true);
				}
				else
				{
					// Unticking the box erases any pair saved earlier, so the next dialog opens
					// with empty fields.
					preferences.remove("nickName");
					preferences.remove("password");

					preferences.putBoolean("rememberMe", false);
				}
				// Puts and removes are written out here, before LoginCallback runs, so the choice
				// is kept whatever happens during login.
				preferences.flush();

				new LoginCallback(loginNameField.getText(), passwordField.getText(), rememberMeCheck.isChecked()).call();
			}
		});

		VisTextButton btnRegister = UI.createTextButton(GU.getString("REGISTER"), "btn_yellow", new Callback() {
			@Override
			public void call() {
				// The register dialog is shown before this one hides.
				GU.showDialog(new RegisterDialog(GU.getString("REGISTER"), true, null));
				hide();
			}
		});

		Table tbRight = new Table();
		// uniform gives both button cells the same size, with 16 between them.
		tbRight.defaults().space(16).uniform();
		tbRight.add(btnLogin).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
		tbRight.add(btnRegister).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);

		// Rows stack top to bottom: name, password, the remember/lost-password strip, then the two
		// buttons.
		content.add(loginNameField).growX().row();
		content.add(passwordField).growX().row();
		content.add(tbLeft).growX().row();
		content.add(tbRight).growX().row();
	}

}
