/*
 * Collects the old password and a new password typed twice, checks them with one form validator,
 * and sends both passwords to the server in a CHANGE_PASSWORD message when the update button fires
 * call. The constructor registers every validation rule once, and createUI places the three fields
 * and the two buttons. The response processor re-stores the new password in the "login"
 * preferences only when remember-me is set, then shows a completion alert and hides the dialog.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ChangePasswordDialog extends AppDialog implements Callback {

    private VisValidatableTextField oldPasswordField = new VisValidatableTextField("");
    private VisValidatableTextField newPasswordField = new VisValidatableTextField("");
    private VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");
    /**
     * Holds the rules for all three fields; call runs it and returns before any message is built
     * if any field fails.
     */
    private FormValidator validator = new FormValidator(null);

    public ChangePasswordDialog() {
        super(GU.getString("CHANGE_PASSWORD.TITLE"), false);

        oldPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.OLD_PASSWORD"));
        oldPasswordField.setPasswordCharacter('*');
        oldPasswordField.setPasswordMode(true);

        newPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.NEW_PASSWORD"));
        newPasswordField.setPasswordCharacter('*');
        newPasswordField.setPasswordMode(true);

        confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
        confirmPasswordField.setPasswordCharacter('*');
        confirmPasswordField.setPasswordMode(true);

        validator.notEmpty(oldPasswordField, GU.getString("REQUIRED"));
        validator.notEmpty(newPasswordField, GU.getString("REQUIRED"));
        validator.length(newPasswordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
        validator.custom(newPasswordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
            @Override
            protected boolean validate(final String input) {
                // short passwords made only of digits are rejected
                if (input.length() <= 8) {
                    // Example: "123456" has six characters, all digits, so it fails; "123456789"
                    // has nine characters and skips this check, and "12345a" has a letter, so both
                    // pass.
                    return !input.matches("\\d+");
                }

                return true;
            }
        });
        validator.custom(confirmPasswordField, new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
            @Override
            protected boolean validate(final String input) {
                // The new field is read at validation time, so if the new password is edited after
                // the confirmation was typed, the confirmation fails until the two match again.
                return input.equals(newPasswordField.getText());
            }
        });
    }

    @Override
    protected void createUI(Table table) {

        UI.addInputControl(table, "CHANGE_PASSWORD.OLD_PASSWORD", oldPasswordField).row();
        UI.addInputControl(table, "CHANGE_PASSWORD.NEW_PASSWORD", newPasswordField).row();
        UI.addInputControl(table, "CONFIRM_PASSWORD", confirmPasswordField).row();

        addButton("UPDATE", 1, this);
        addButton("CANCEL", 0, null);
    }

    @Override
    public void call() throws Exception {
        cancel();
        validator.validate();
        if (validator.isFormInvalid()) return;

        try {
            OutboundMessage message = new OutboundMessage("CHANGE_PASSWORD");
            // The server receives the old password first and the new one second, so the write
            // order must stay as it is.
            message.writeString(oldPasswordField.getText());
            message.writeString(newPasswordField.getText());

            GU.send(message, new ResponseProcessor() {
                @Override
                public void process(InboundMessage message) throws Exception {
                    Preferences pref = Gdx.app.getPreferences("login");
                    if (pref.getBoolean("rememberMe", false)) {
                        // The new password replaces any earlier stored value in encrypted form,
                        // and flush writes it so a later remembered login uses the new password.
                        pref.putString("password", GU.getCrypto().encrypt(newPasswordField.getText()));
                        pref.flush();
                    }
                    GU.alert(GU.getString("CHANGE_PASSWORD.COMPLETE"), 0);
                    hide();
                }
            }, true, true);
        } catch (Exception e) {
            // Any failure while building or sending the message goes to the shared handler instead
            // of leaving call as an exception.
            GU.handleException(e);
        }
    }
}
