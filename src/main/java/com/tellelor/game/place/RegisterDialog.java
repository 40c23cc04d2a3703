/*
 * Builds the registration form, submits it to the server and then logs the new account in.
 * createUI creates the fields, their validation rules, a captcha widget that owns its own web
 * socket, a terms link and the register and cancel buttons; the register button calls call().
 * call() validates, normalizes the login name and writes the request. From the response it either
 * refreshes the captcha or reports success and starts a login with the same credentials. The logo
 * texture is loaded in createUI and disposed when the dialog leaves its stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.CaptchaTable;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class RegisterDialog extends AppDialog implements Callback {

  private FormValidator validator = new FormValidator(null);
  private VisValidatableTextField nickNameField, passwordField;
  private CaptchaTable captchaTable;
  /**
   * Run once after a successful registration, before the automatic login; may be null.
   */
  private Callback successCallback;
  /**
   * Owned by this dialog: created in createUI and disposed in setStage when the stage becomes
   * null.
   */
  private Texture logoTexture;

  public RegisterDialog(String title, boolean closable, Callback successCallback) {
    super(title, closable);
    this.successCallback = successCallback;
  }

  @Override
  protected void createUI(Table contentTable) {
    logoTexture = App.loadInternalTexture("logo", "png");

    nickNameField = new VisValidatableTextField("");
    passwordField = new VisValidatableTextField("");
    // Kept local because only its own validation rule reads it, comparing it with the password
    // field.
    VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");
    nickNameField.setMessageText(GU.getString("LOGIN_NAME"));

    passwordField.setMessageText(GU.getString("PASSWORD"));
    passwordField.setPasswordCharacter('*');
    passwordField.setPasswordMode(true);

    confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
    confirmPasswordField.setPasswordCharacter('*');
    confirmPasswordField.setPasswordMode(true);

    this.validator.notEmpty(this.nickNameField, GU.getString("REQUIRED"));
    this.validator.length(
        this.nickNameField,
        3,
        30,
        GU.getString("LENGTH_VIOLATED", "3", "30"));
    this.validator.custom(
        this.nickNameField,
        new FormInputValidator(GU.getString("NOT_USE_SPECIAL_CHARACTER")) {
          @Override
          protected boolean validate(String input) {
            return input.matches("[a-zA-Z0-9\\\\_]*");
          }
        });

    this.validator.notEmpty(this.passwordField, GU.getString("REQUIRED"));
    this.validator.length(
        this.passwordField,
        6,
        30,
        GU.getString(
            "LENGTH_VIOLATED", "6", "30"));
    // Works together with the 6 to 30 length rule: "12345678" fails because it is all digits and
    // eight long, while "123456789" and "abc123" pass.
    this.validator.custom(
        this.passwordField,
        new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
          @Override
          protected boolean validate(String input) {
            // 不超过8位的纯数字密码视为弱密码
            return input.length() > 8 || !input.matches("\\d+");
          }
        });
    this.validator.custom(
        confirmPasswordField,
        new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
          @Override
          protected boolean validate(String input) {
            // Compares against the password text at validation time, so a password edited after
            // the confirmation was typed is checked again on the next validate().
            return input.equals(passwordField.getText());
          }
        });
    captchaTable =
        new CaptchaTable(this.validator) {
          // Socket held by this captcha table only; null when none is open.
          private AbstractWebSocketClient websocket = null;

          @Override
          public void openWebSocket(final ArgCallback<AbstractWebSocketClient> callback)
                  throws Exception {
            // Any socket from an earlier request is closed first, so at most one stays open per
            // table.
            closeWebSocket();
            // The first callback records the new client in the field; the second passes it on to
            // the caller of openWebSocket.
            GU.createWebSocketClient(
                new ArgCallback<AbstractWebSocketClient>() {
                  @Override
                  public void call(AbstractWebSocketClient client) throws Exception {
                    websocket = client;
                  }
                },
                new ArgCallback<AbstractWebSocketClient>() {
                  @Override
                  public void call(AbstractWebSocketClient client) throws Exception {
                    callback.call(client);
                  }
                });
          }

          @Override
          public void closeWebSocket() {
            // The null check makes repeated calls harmless; both openWebSocket and the response
            // handler call this.
            if (websocket != null) {
              websocket.pause();
              websocket.close();
              websocket = null;
            }
          }

          @Override
          public AbstractWebSocketClient getWebSocket() {
            return websocket;
          }
        };
    Table rightTable = new Table();
    rightTable.defaults().space(16);
    rightTable.add(nickNameField).growX().row();
    rightTable.add(passwordField).growX().row();
    rightTable.add(confirmPasswordField).growX().row();
    rightTable.add(captchaTable).growX().row();
    VisImageButton.VisImageButtonStyle checkStyle = new VisImageButton.VisImageButtonStyle();
    checkStyle.up = GU.getDrawable("vis-check");
    checkStyle.imageChecked = GU.getDrawable("vis-check-tick");
    VisImageButton agreeTermsOfUseBtn
        = new VisImageButton(checkStyle);
    agreeTermsOfUseBtn.setChecked(true);
    VisLabel terms = new VisLabel(GU.getString("AGREE_TERMS_OF_USE"), "medium");
    terms.setColor(new Color(0xa4bdffff));
    // Clicking the terms text opens a closable dialog that shows App.policy, wrapped, inside a
    // scroll pane of the standard content size.
    GU.addClickCallback(
            terms,
            new Callback() {
              @Override
              public void call() {
                GU.showDialog(
                    new AppDialog(GU.getString("TERMS_OF_USE"), true) {
                      @Override
                      protected void createUI(Table contentTable) {
                        VisLabel label = new VisLabel(App.policy);
                        label.setWrap(true);
                        contentTable.add(new ScrollPane(label)).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
                      }
                    });
              }
            });
    VisTable agreeTable = new VisTable();
    agreeTable.defaults().space(8);
    agreeTable.add(agreeTermsOfUseBtn);
    agreeTable.add(terms).padLeft(10).fill().row();
    rightTable.add(agreeTable).row();

    VisTextButton registerButton = UI.createTextButton(GU.getString("REGISTER"), "btn_yellow", this);
    VisTable buttonTable = new VisTable();
    buttonTable.defaults().space(16);
    buttonTable.add(registerButton).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
    buttonTable.add(
        UI.createTextButton(
            GU.getString("CANCEL"),
            "btn_red",
            new Callback() {
              @Override
              public void call() {
                close();
              }
            }))
        .size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
    rightTable.add(buttonTable);

    // The logo sits in the left column and the form column on the right, 48 apart.
    contentTable.pad(48).defaults().space(48);
    contentTable.add(new VisImage(logoTexture));
    contentTable.add(rightTable);
  }

  @Override
  protected void setStage(Stage stage) {
    super.setStage(stage);
    // A null stage means the dialog was removed, so the texture is released; nulling the field
    // keeps a later removal from disposing it twice.
    if (stage == null && logoTexture != null) {
      logoTexture.dispose();
      logoTexture = null;
    }
  }

  @Override
  public void call() throws Exception {
    validator.validate();
    if (validator.isFormInvalid()) {
      return;
    }
    // The lowercased, trimmed text is written back into the field because the success path reads
    // the field again for the automatic login; validation already ran on the text as typed.
    nickNameField.setText(nickNameField.getText().toLowerCase().trim());
    try {
      // The order of the writes below is the request layout: provider, login name, password,
      // captcha answer, captcha client id and device id; reordering them changes the message.
      OutboundMessage message = new OutboundMessage("REGISTER");
      message.writeAscii(GU.getProvider());
      message.writeAscii(nickNameField.getText());
      message.writeString(passwordField.getText());
      message.writeAscii(captchaTable.getText());
      message.writeLong(captchaTable.getClientId());
      message.writeAscii(GU.getImei());
      GU.send(
          message,
          new ResponseHandler() {
            @Override
            public boolean handle(
                InboundMessage responseMessage, boolean resultOK, String messageContent)
                throws Exception {
              // The captcha socket is closed on both outcomes; a failed attempt then fetches a new
              // captcha so the next try gets a fresh one.
              captchaTable.closeWebSocket();
              if (!resultOK) {
                captchaTable.updateCaptcha();
              } else {
                GU.getApp().logAppEvent("registered", 1.0);
                if (successCallback != null) {
                  successCallback.call();
                }

                // Logs in with the normalized name from the field and the password just sent.
                new LoginCallback(nickNameField.getText(), passwordField.getText(), true).call();
              }
              return resultOK;
            }
          },
          true,
          true);
    } catch (Exception e) {
      // Errors while building or sending the request show an alert with the exception text and
      // also refresh the captcha.
      GU.alert(GU.getString("CONNECT_FAIL") + ": " + e, 0);
      captchaTable.updateCaptcha();
    }
  }
}
