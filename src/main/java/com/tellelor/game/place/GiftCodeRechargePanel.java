/*
 * Form panel for redeeming a gift code. A code field and a captcha share one validator, and the
 * submit button fires call. call validates the form and sends the code, the captcha answer and the
 * captcha client id. On a response the captcha is refreshed first. On success the redeemed value
 * is read, the code field is cleared, and a localized alert is shown with the code and the
 * formatted value filled in.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class GiftCodeRechargePanel extends VisTable implements Callback {

    private VisValidatableTextField giftCodeField = new VisValidatableTextField();
    private CaptchaTable captchaTable;
    private FormValidator validator = new FormValidator(null);

    public GiftCodeRechargePanel() {
        // The captcha table gets this validator so its own rules are checked together with the
        // gift code rule in call.
        captchaTable = new CaptchaTable(this.validator);
        validator.notEmpty(giftCodeField, GU.getString("REQUIRED"));
        defaults().space(16);

        Table table = new VisTable();
        table.defaults().space(16);

        addInputControl(table, "INPUT_GIFT_CODE", giftCodeField).row();
        addInputControl(table, "CAPTCHA", captchaTable).row();

        Button rechargeButton = UI.createTextButton(getString("SUBMIT").toUpperCase(), "btn_green", this);
        table.add(rechargeButton).size(320, 66).padTop(32);

        add(table).width(480);
    }

    private Cell addInputControl(Table table, String key, Actor actor) {
        String title = getString(key);
        // Only text fields get the title as placeholder text; the captcha table is added without
        // any label.
        if (actor instanceof VisTextField) {
            ((VisTextField) actor).setMessageText(title);
        }

        return table.add(actor).growX();
    }

    private String getString(String key) {
        // Every key is looked up under this prefix; for example "SUCCESS" becomes
        // "RECHARGE_BY_GIFT_CODE.SUCCESS".
        return GU.getString("RECHARGE_BY_GIFT_CODE." + key);
    }

    @Override
    public void call() throws Exception {
        validator.validate();
        if (validator.isFormInvalid()) {
            return;
        }

        OutboundMessage message = new OutboundMessage("RECHARGE_BY_GIFT_CODE");
        // The fields are written in the order the server reads them: code, captcha answer, then
        // the captcha client id as a long.
        message.writeAscii(giftCodeField.getText());
        message.writeAscii(captchaTable.getText());
        message.writeLong(captchaTable.getClientId());

        GU.send(message, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage message, boolean success, String errorMessage) throws Exception {
                // Runs on success and on failure, so every later attempt is made with a new
                // captcha.
                captchaTable.updateCaptcha();
                if (success) {
                    long value = message.readLong();
                    // The code is read from the field before it is cleared a few lines below, so
                    // the alert can still name it.
                    String alert = StringUtil.replaceAll(getString("SUCCESS"), "$GIFT_CODE$", giftCodeField.getText());
                    alert = StringUtil.replaceAll(alert, "$VALUE$", StringUtil.formatMoney(value));
                    giftCodeField.setText("");
                    GU.alert(alert, 0);

                    GU.getApp();
                }

                return success;
            }
        }, true, true);
    }
}
