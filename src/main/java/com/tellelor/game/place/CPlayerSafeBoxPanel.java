/*
 * Lets a verified player move chips between the available and the locked balance. init requests
 * the available balance, the locked balance and the phone number, and the reply drives layoutUI.
 * layoutUI rebuilds the whole table each time. Executing an action checks the form, then checks
 * the amount against the balance shown. Locking sends the request directly. Unlocking first asks
 * for a passcode through phone verification. After either request succeeds, init runs again so the
 * balances on screen are refreshed.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.NumericInputValidator;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class CPlayerSafeBoxPanel extends VisTable {

    /**
     * One field kept across rebuilds. layoutUI empties it and adds it again each time.
     */
    private VisValidatableTextField amountField = new VisValidatableTextField();
    private FormValidator validator;

    public CPlayerSafeBoxPanel() throws Exception {

        amountField.setMessageText(getString("AMOUNT"));
        // The field must be non-empty, must pass the numeric check, and must have a value of at
        // least 1 (the true argument makes the bound inclusive).
        validator = new FormValidator(null);
        validator.notEmpty(amountField, GU.getString("REQUIRED"));
        validator.custom(amountField, new NumericInputValidator());
        validator.valueGreaterThan(amountField, getString("AMOUNT_VIOLATED_TOO_SMALL"), 1f, true);

        init();
    }

    public void init() throws Exception {
        OutboundMessage msg = new OutboundMessage("PLAYER_PROFILE");
        msg.writeLong(GU.getCPlayer().getId());
        msg.writeByte((byte) -5); // get chip bal
        msg.writeAscii("");
        msg.writeAscii("");
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                // The reply is read in a fixed order: two longs, then an ASCII string. That order
                // must match what the server writes for this request.
                long chipBal = msg.readLong();
                long lockedChipBal = msg.readLong();
                String phoneNumber = msg.readAscii();
                layoutUI(chipBal, lockedChipBal, phoneNumber);
            }
        }, true, true);
    }

    private void layoutUI(long chipBal, long lockedChipBal, String phoneNumber) {
        // Removes the previous layout, because init runs again after every completed lock or
        // unlock.
        clearChildren();
        defaults().space(16);

        CPlayer player = GU.getCPlayer();
        // An unverified player sees only a prompt and a verify button; the balance controls are
        // never built.
        if (!player.isVerified()) {
            VisLabel title = new VisLabel(GU.getString("VERIFICATION_REQUIRED"));
            add(title).row();
            add(UI.createTextButton(GU.getString("VERIFY"), "btn_green", new VerifyCallback())).size(560f, 66f).padTop(16f);
            return;
        }

        VisLabel fullNameLbl = new VisLabel(getString("FULL_NAME") + ": " + player.getFullName());
        VisLabel chipBalLbl = new VisLabel(getString("CHIP_BAL") + ": " + StringUtil.formatMoney(chipBal));
        VisLabel lockedChipBalLbl = new VisLabel(getString("LOCKED_CHIP_BAL") + ": " + StringUtil.formatMoney(lockedChipBal));
        VisCheckBox lock = new VisCheckBox(getString("ACTION.1"));
        lock.getLabelCell().padLeft(8f);
        VisCheckBox unlock = new VisCheckBox(getString("ACTION.2"));
        unlock.getLabelCell().padLeft(8f);
        VisLabel actionLbl = new VisLabel(getString("ACTION"));

        add(fullNameLbl).colspan(3).left().row();
        add(chipBalLbl).colspan(3).left().row();
        add(lockedChipBalLbl).colspan(3).left().row();
        add(actionLbl);
        add(lock).padLeft(16f);
        add(unlock).padLeft(16f).row();

        // The group makes lock and unlock mutually exclusive, and lock is the default choice.
        ButtonGroup<VisCheckBox> actionGroup = new ButtonGroup<>();
        actionGroup.add(lock);
        actionGroup.add(unlock);
        lock.setChecked(true);

        amountField.setText("");
        add(amountField).size(480f, 66f).colspan(5).padTop(16f).row();

        add(UI.createTextButton(getString("EXECUTE"), "btn_green", new Callback() {
            @Override
            public void call() throws Exception {
                // Validation runs on every click. Any failed rule stops the action before anything
                // is parsed or sent.
                validator.validate();
                if (validator.isFormInvalid()) {
                    return;
                }

                boolean toLockBal = actionGroup.getChecked() == lock;
                // Spaces are stripped first, so "1 500" parses as 1500.
                long amount = Long.valueOf(StringUtil.replaceAll(amountField.getText(), " ", "")); // remove all space in amount
                
                if (toLockBal) { // execute lock
                    // Compared with the balance captured when the layout was built. For example,
                    // with chipBal 500 and an entered 600 the player gets an alert and nothing is
                    // sent.
                    if (amount > chipBal) {
                        GU.alert(getString("SHOULD_NOT_EXCEED_AVAILABLE_BAL").replaceAll("<%p>",
                                StringUtil.formatMoney(chipBal)), 0);
                        return;
                    }

                    OutboundMessage msg = new OutboundMessage("LOCK_CHIP_BAL");
                    msg.writeLong(amount);
                    GU.send(msg, new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage msg) throws Exception {
                            // Fetches and rebuilds before the alert, so the new balances replace
                            // the old ones.
                            init();
                            GU.alert(StringUtil.replaceAll(getString("COMPLETED.1"), "<%p>", StringUtil.formatMoney(amount)), 0);
                        }
                    }, true, true);
                } else { // execute unlock
                    // Same bound as locking, but against the locked balance. For example, with
                    // lockedChipBal 200 an entry of 250 is refused.
                    if (amount > lockedChipBal) {
                        GU.alert(getString("SHOULD_NOT_EXCEED_LOCKED_BAL").replaceAll("<%p>",
                                StringUtil.formatMoney(lockedChipBal)), 0);
                        return;
                    }
                    // Unlock only after a passcode has been entered through phone verification.
                    GU.getApp().getPhoneVerifier().verify(GU.getString("CPLAYER_SAFE_BOX.CONFIRM.2", StringUtil.formatMoney(amount)), phoneNumber, new ArgCallback<String>() {
                        @Override
                        public void call(String passCode) throws Exception {
                            // A null or empty passcode from the verifier means the unlock request
                            // is never sent.
                            if (passCode != null && !passCode.isEmpty()) {
                                OutboundMessage msg = new OutboundMessage("UNLOCK_CHIP_BAL");
                                msg.writeLong(amount);
                                // The passcode travels with the amount in the same message.
                                msg.writeLongAscii(passCode);
                                GU.send(msg, new ResponseProcessor() {
                                    @Override
                                    public void process(InboundMessage msg) throws Exception {
                                        init();
                                        GU.alert(StringUtil.replaceAll(getString("COMPLETED.2"), "<%p>", StringUtil.formatMoney(amount)), 0);
                                    }
                                }, true, true);
                            }
                        }
                    });
                }
            }
        })).colspan(5).size(360f, 66f).padTop(16f);

    }

    /**
     * All texts for this panel come from keys under the "CPLAYER_SAFE_BOX." prefix.
     */
    private static String getString(String key) {
        return GU.getString("CPLAYER_SAFE_BOX." + key);
    }
}
