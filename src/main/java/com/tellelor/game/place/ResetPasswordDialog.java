/*
 * Resets a forgotten password in two server round trips with a phone check between them. The
 * button handler sends step 1 with the login name and receives a phone number.
 * requestPhoneVerification asks the app's phone verifier to confirm that number. Only with a
 * non-empty token does it send step 2, whose response carries the new password. The new password
 * is shown in a separate alert dialog, and this dialog is then hidden.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/** 重置密码 */
public class ResetPasswordDialog extends AppDialog {
  private VisValidatableTextField loginNameField;
  private FormValidator resetPasswordValidator;
  /**
   * Initial text of the login name field; the field's text, not this value, is what gets sent.
   */
  private String loginName;

  public ResetPasswordDialog(String loginName, String title, boolean closable) {
    super(title, closable);
    this.loginName = loginName;
    this.resetPasswordValidator = new FormValidator(null);
  }

  @Override
  protected void createUI(Table contentTable) {
    VisLabel help = new VisLabel(GU.getString("RESET_PASSWORD_HELP"), "medium");
    loginNameField = new VisValidatableTextField(this.loginName);
    loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
    // The only rule on the form: the login name must not be empty.
    resetPasswordValidator.notEmpty(loginNameField, GU.getString("REQUIRED"));
    VisTextButton resetPasswordButton =
        UI.createTextButton(
            GU.getString("EXECUTE"),
            "btn_yellow",
            new Callback() {
              @Override
              public void call() throws Exception {
                resetPasswordValidator.validate();
                if (resetPasswordValidator.isFormInvalid()) {
                  return;
                }
                // Read once at click time and made final so that both requests use the same name
                // even if the field is edited meanwhile.
                final String loginName = loginNameField.getText();
                OutboundMessage message = new OutboundMessage("RESET_PASSWORD");
                // The first byte selects the step: 1 here gets a response holding a phone string,
                // and 2 below sends the verification token.
                message.writeByte((byte) 1);
                message.writeAscii(loginName);
                GU.send(
                    message,
                    new ResponseProcessor() {
                      @Override
                      public void process(InboundMessage responseMessage) throws Exception {
                        String phone = responseMessage.readAscii();
                        requestPhoneVerification(loginName, phone);
                      }
                    },
                    true,
                    true);
              }
            });
    contentTable.add(help).row();
    contentTable.add(loginNameField).growX().row();
    contentTable.add(resetPasswordButton);
  }

  private void requestPhoneVerification(final String loginName, String phone) {
    GU.getApp()
        .getPhoneVerifier()
        .verify(
            StringUtil.replaceAll(GU.getString("RESET_PASSWORD_CONFIRM"), "$loginName$", loginName),
            phone,
            new ArgCallback<String>() {
              @Override
              public void call(String verificationToken) throws Exception {
                if (verificationToken == null || verificationToken.isEmpty()) {
                  // 验证未完成，不重置密码
                  return;
                }
                OutboundMessage message = new OutboundMessage("RESET_PASSWORD");
                message.writeByte((byte) 2);
                message.writeAscii(loginName);
                message.writeLongAscii(verificationToken);
                GU.send(
                    message,
                    new ResponseProcessor() {
                      @Override
                      public void process(InboundMessage responseMessage) throws Exception {
                        // The response holds the new password, which is substituted for $password$
                        // in the completion text.
                        String newPassword = responseMessage.readAscii();
                        final String message =
                            StringUtil.replaceAll(
                                GU.getString("RESET_PASSWORD.COMPLETE"), "$password$", newPassword);
                        // The alert is a separate dialog with one OK button, so this dialog can
                        // hide while the password stays on screen.
                        GU.showDialog(
                            new AppDialog(GU.getString("ALERT"), true) {
                              @Override
                              protected void createUI(Table contentTable) {
                                addButton("OK", 1, null);
                                VisLabel label = new VisLabel(message, "m-medium");
                                label.setWrap(true);
                                contentTable.add(label).width(560);
                              }
                            });
                        hide();
                      }
                    },
                    true,
                    true);
              }
            });
  }
}
