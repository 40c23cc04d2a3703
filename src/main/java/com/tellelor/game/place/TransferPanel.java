/*
 * A form for sending chips to another player by name, driven by the "TRANSFER" command whose first
 * byte picks the step. Step 3 fetches the received percentage, help text, phone number and minimum
 * amount when the panel opens. Step 1 submits recipient, amount and purpose, and step 2 confirms
 * with a phone verification code. The panel is the Callback of its own transfer button. call
 * validates, sends step 1, then on reply builds a summary and either asks the phone verifier for a
 * code or confirms at once. receivedPct and phoneNumber, set by the opening reply, feed the later
 * steps and the received-amount label.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AmountInputValidator;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class TransferPanel extends VisTable implements Callback {
    private VisValidatableTextField fullNameField = new VisValidatableTextField("");
    private VisValidatableTextField reFullNameField = new VisValidatableTextField("");
    private VisValidatableTextField amountField = new VisValidatableTextField("");
    private VisValidatableTextField purposeField = new VisValidatableTextField("");
    private VisLabel receivedAmountLabel = new VisLabel("0", new Color(0xfdb668ff));
    private FormValidator validator = new FormValidator(null);
    /**
     * This is the fraction of the sent amount the recipient gets, the server's short divided by
     * 100 (95 gives 0.95). It is 0 until the opening reply arrives.
     */
    private float receivedPct;
    private VisLabel availableLabel;
    private VisLabel helpContentLabel;
    private String phoneNumber;

    public TransferPanel() throws Exception {
        CPlayer cp = GU.getCPlayer();

        // Returning here skips the whole form, so availableLabel, helpContentLabel and the
        // validators stay unset for this instance.
        if (App.phoneVerificationRequired && !cp.isVerified()) {
            add(new VisLabel(GU.getString("VERIFICATION_REQUIRED"))).row();
            add(UI.createTextButton(GU.getString("VERIFY"), "btn_green", new VerifyCallback()))
                    .size(448, 66).padTop(12);
            return;
        }

        defaults().space(32);
        validator.notEmpty(fullNameField, GU.getString("REQUIRED"));
        validator.length(fullNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));
        // This compares the confirm field with the recipient field's text at the time validation
        // runs, so editing the first field after the second is still caught.
        validator.custom(reFullNameField, new FormInputValidator(GU.getString("CONFIRM_NICKNAME_MISMATCH")) {
            @Override
            protected boolean validate(String input) {
                return input.equals(fullNameField.getText());
            }
        });
        validator.notEmpty(amountField, GU.getString("REQUIRED"));
        validator.custom(amountField, new AmountInputValidator());
        validator.notEmpty(purposeField, GU.getString("REQUIRED"));

        VisTable formPart = new VisTable();
        formPart.defaults().space(16);

        // The label is kept so updateExpectedAmount can rewrite the available balance later.
        availableLabel = (VisLabel) addLabel(formPart, getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(cp.getChipAvailableBalance()) + "[]").getActor();
        formPart.row();

        addInputControl(formPart, "RECIPIENT", fullNameField).row();
        addInputControl(formPart, "CONFIRM_RECIPIENT", reFullNameField).row();
        addInputControl(formPart, "AMOUNT", amountField).row();
        // Each edit of the amount recomputes the received amount shown below it.
        amountField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateExpectedAmount();
            }
        });

        // This replaces the field's first label with the one placed in the form, which is the one
        // updateExpectedAmount writes to.
        receivedAmountLabel = (VisLabel) addLabel(formPart, "").getActor();
        formPart.row();

        addInputControl(formPart, "PURPOSE", purposeField);

        add(formPart).width(320).top();

        // This runs after both labels exist. Until the opening reply sets receivedPct, any amount
        // shows a received value of 0.
        updateExpectedAmount();

        add(helpContentLabel = new VisLabel("", "m-medium")).width(520).top().padTop(32).row();
        helpContentLabel.setWrap(true);
        add(UI.createTextButton(getString("TRANSFER"), "btn_green", this)).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);

        {
            OutboundMessage requestMsg = new OutboundMessage("TRANSFER");
            // In the step 3 reply, fields are read in this order: short percentage, string help
            // text, ASCII phone number, int minimum amount.
            requestMsg.writeByte((byte) 3);
            GU.send(requestMsg, new ResponseProcessor() {
                @Override
                public void process(InboundMessage respMsg) throws Exception {
                    receivedPct = (float) (respMsg.readShort()) / 100;
                    String helpInfo = respMsg.readString();
                    phoneNumber = respMsg.readAscii();
                    int minAmountValue = respMsg.readInt();
                    helpContentLabel.setText(helpInfo);

                    // The $minAmount$ placeholder gets the minimum with grouping, e.g. 10000
                    // becomes "10,000".
                    String amountViolatedTooSmall = StringUtil.replaceAll(getString("AMOUNT_VIOLATED_TOO_SMALL"),
                            "$minAmount$", StringUtil.format(minAmountValue, "#,###"));
                    // The minimum rule is added only when this reply arrives, and the true flag
                    // lets an amount equal to the minimum pass.
                    validator.valueGreaterThan(amountField, amountViolatedTooSmall, minAmountValue, true);
                }
            }, true, true);
        }
    }

    /**
     * Filling both fields makes the confirm-recipient check pass without retyping.
     */
    public void setRecipient(final String fullName) {
        fullNameField.setText(fullName);
        reFullNameField.setText(fullName);
    }

    @Override
    public void call() throws Exception {
        // validate reruns every rule added above, and any failure stops the submit before anything
        // is sent.
        validator.validate();
        if (validator.isFormInvalid()) {
            return;
        }

        OutboundMessage requestMsg = new OutboundMessage("TRANSFER");
        requestMsg.writeByte((byte) 1);
        requestMsg.writeString(fullNameField.getText());
        requestMsg.writeLong(Long.valueOf(amountField.getText()));
        requestMsg.writeByte((byte) 0);
        requestMsg.writeString(purposeField.getText());

        GU.send(requestMsg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage respMsg) throws Exception {
                // The summary reads the fields when the reply arrives. The received amount is
                // truncated by the long cast: 1000 × 0.95 gives 950, while 999 × 0.95 = 949.05
                // gives 949.
                long originAmount = Long.valueOf(amountField.getText());
                long receivedAmount = (long) (originAmount * receivedPct);

                StringBuilder buff = new StringBuilder(getString("AMOUNT") + ": " + StringUtil.formatMoney(originAmount) + "\n");
                buff.append(getString("RECIPIENT") + ": " + fullNameField.getText() + "\n");
                buff.append(getString("RECEIVED_AMOUNT") + ": " + StringUtil.formatMoney(receivedAmount) + "\n");
                buff.append(getString("PURPOSE") + ": " + purposeField.getText() + "\n");
                buff.append(getString("VERIFY_PHONE"));

                // With verification on, the verifier shows the summary and the phone number from
                // the opening reply. A null or empty code ends the flow without confirming;
                // otherwise, or when verification is off, step 2 is sent.
                if (App.phoneVerificationRequired) {
                    GU.getApp().getPhoneVerifier().verify(buff.toString(), phoneNumber, new ArgCallback<String>() {
                        @Override
                        public void call(String phoneVerificationCode) throws Exception {
                            if (phoneVerificationCode == null || phoneVerificationCode.isEmpty()) {
                                return;
                            }

                            callTransfer(phoneVerificationCode);
                        }
                    });
                } else {
                    callTransfer("");
                }
            }
        }, true, true);
    }

    /**
     * Step 2 sends only the code. Its reply clears all four fields and refreshes both labels,
     * which also re-reads the player's available balance.
     */
    public void callTransfer(String phoneVerificationCode) throws Exception {
        OutboundMessage confirmMsg = new OutboundMessage("TRANSFER");
        confirmMsg.writeByte((byte) 2);
        confirmMsg.writeLongAscii(phoneVerificationCode);

        GU.send(confirmMsg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage respMsg) {
                fullNameField.setText("");
                reFullNameField.setText("");
                amountField.setText("");
                purposeField.setText("");
                updateExpectedAmount();
            }
        }, false, true);
    }

    /**
     * Both labels are rebuilt on every call. The available balance is re-read from the current
     * player each time, not kept from the constructor.
     */
    public void updateExpectedAmount() {
        String amountText = amountField.getText();
        String convertedAmount = "";
        try {
            // Long.valueOf throws on empty or non-numeric text, so the received amount then shows
            // blank.
            convertedAmount = StringUtil.formatMoney((long) (Long.valueOf(amountText) * receivedPct));
        } catch (Exception e) {
            // amount is not a number yet: show nothing
        }

        String receivedAmountText = getString("RECEIVED_AMOUNT") + ": [YELLOW]" + convertedAmount + "[]";
        receivedAmountLabel.setText(receivedAmountText);

        CPlayer cp = GU.getCPlayer();
        String availableText = getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(cp.getChipAvailableBalance()) + "[]";
        availableLabel.setText(availableText);
    }

    /**
     * The label key's text becomes the field's placeholder hint instead of a separate label;
     * actors that are not text fields get no hint.
     */
    private Cell addInputControl(Table table, String labelKey, Actor control) {
        String hintText = getString(labelKey);
        if (control instanceof VisTextField) {
            ((VisTextField) control).setMessageText(hintText);
        }

        return table.add(control).growX();
    }

    private Cell addLabel(Table table, String label) {
        VisLabel lb = new VisLabel(label, "m-medium");
        lb.setWrap(true);
        return table.add(lb).growX();
    }

    /**
     * Keys are looked up under the "TRANSFER." prefix, e.g. "AMOUNT" becomes "TRANSFER.AMOUNT".
     */
    private String getString(String key) {
        return GU.getString("TRANSFER." + key);
    }
}
