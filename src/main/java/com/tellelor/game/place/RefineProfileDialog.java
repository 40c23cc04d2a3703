/*
 * Collects a full name for the current player, checks it in the form and sends it to the server;
 * the player object is updated only after a response arrives. The constructor builds the text
 * field and its three rules. createUI lays them out with one button wired to call(). call()
 * validates, sends the request and, on the response, closes the dialog.
 */
package com.tellelor.game.place;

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
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * 完善个人信息
 */
public class RefineProfileDialog extends AppDialog implements Callback {

  private VisValidatableTextField fullNameField;
  /**
   * Built with no button to enable or disable, so nothing blocks a click; call() runs validate()
   * itself and stops on any failed rule.
   */
  private FormValidator validator = new FormValidator(null);

  public RefineProfileDialog() {
    super(GU.getString("REFINE_PROFILE"), false);
    UI.applyDialog(this, false, false, false);

    this.fullNameField = new VisValidatableTextField("");
    this.fullNameField.setMessageText(GU.getString("REFINE_PROFILE.FULL_NAME"));

    this.validator.notEmpty(this.fullNameField, GU.getString("REQUIRED"));
    this.validator.length(
        this.fullNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));
    this.validator.custom(this.fullNameField,
        new FormInputValidator(GU.getString("NOT_USE_SPECIAL_CHARACTER")) {
          @Override
          protected boolean validate(String input) {
            // The whole input must match the character class; an empty string passes this rule and
            // is rejected by the notEmpty rule instead.
            return input.matches("[a-zA-Z0-9\\\\_]*");
          }
        });
  }

  @Override
  protected void createUI(Table table) {
    table.add(new VisLabel(GU.getString("REFINE_PROFILE.NOTICE1"))).row();
    table.add(this.fullNameField).size(480, 66).growX().row();
    VisLabel requirement = new VisLabel(GU.getString("REFINE_PROFILE.NOTICE2"));
    requirement.setWrap(true);
    table.add(requirement).width(600).pad(16, 48, 8, 48).row();
    addButton("REFINE_PROFILE.CREATE", 2, 320, this);
  }

  @Override
  public void call() throws Exception {
    cancel();

    this.validator.validate();
    if (this.validator.isFormInvalid()) {
      return;
    }

    try {
      OutboundMessage message = new OutboundMessage("REFINE_PROFILE");
      // The trimmed copy is final so the response processor stores exactly the value that was
      // written to the message.
      final String fullName = this.fullNameField.getText().trim();
      message.writeAscii(fullName);
      message.writeLong(0);
      GU.send(message, new ResponseProcessor() {
        @Override
        public void process(InboundMessage responseMessage) throws Exception {
          GU.getCPlayer().setFullName(fullName);
          hide();
        }
      }, true, true);
    } catch (Exception e) {
      GU.handleException(e);
    }
  }
}
