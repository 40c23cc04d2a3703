/*
 * Builds a wallet withdrawal form from server data. The constructor sends WITHDRAW_BY_WALLET with
 * byte 3. Its reply callback reads wallet names, one exchange rate and a list of denomination
 * values, fills the wallet box and calls layoutUI. layoutUI registers validation rules on the four
 * text fields and shows a price table. Continue validates the fields, sends byte 1 with the wallet
 * and the typed details, and reads a session id from the reply. After an optional phone code,
 * callWithdraw sends byte 2 and shows the form again.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.NumericInputValidator;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedList;
import java.util.List;

public class WithdrawByWalletPanel extends VisTable implements Callback {
    private VisSelectBox<SelectBoxItem> walletInput;
    private VisValidatableTextField accountField, usernameField, phoneField, amountField;
    /**
     * Denomination values in reply order; they are used only to build the price table.
     */
    private List<Denomination> denominations;
    private VisTable mainInputTable;

    private Cell contentCell;
    /**
     * A single integer rate for all denominations, read from the setup reply and multiplied by
     * each value in the price table.
     */
    private int exchangeRate;

    /**
     * Rules are added to this validator in layoutUI and checked in initTransaction.
     */
    private FormValidator inputValidator;

    public WithdrawByWalletPanel() throws Exception {
        walletInput = new VisSelectBox<>();
        accountField = new VisValidatableTextField();
        usernameField = new VisValidatableTextField();
        phoneField = new VisValidatableTextField();
        amountField = new VisValidatableTextField();

        mainInputTable = new VisTable();
        inputValidator = new FormValidator(null);

        OutboundMessage om = new OutboundMessage("WITHDRAW_BY_WALLET");
        om.writeByte((byte) 3);

        // Send the request packet.
        GU.send(om, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                // Read the response.
                List<String> wallets = new LinkedList<>();
                // Reply layout: a byte count of ASCII wallet names, then a byte count of
                // denominations, then the exchange rate int, then that many int values. The rate
                // is read before the loop because it comes before the values.
                byte walletCount = response.readByte();
                for (int i = 0; i < walletCount; ++i) {
                    wallets.add(response.readAscii());
                }

                denominations = new LinkedList<>();
                byte denominationCount = response.readByte();
                exchangeRate = response.readInt();

                for (int i = 0; i < denominationCount; ++i) {
                    Denomination denomination = new Denomination();
                    denomination.value = response.readInt();
                    denominations.add(denomination);
                }

                // Populate the select boxes.
                Array<SelectBoxItem> walletItems = new Array<>();
                for (String wallet: wallets) {
                    // The box shows each name upper-cased but keeps the name as sent as its value,
                    // which initTransaction writes back to the server.
                    walletItems.add(new SelectBoxItem(wallet.toUpperCase(), wallet));
                }
                walletInput.setItems(walletItems);

                // Lay out the UI.
                layoutUI();
            }
        }, true, true);
    }

    /**
     * Must run after the setup reply. With phone verification required and the player unverified,
     * it shows only a notice and a verify button and returns, so no rules are registered and
     * contentCell stays unset.
     */
    public void layoutUI() {
        CPlayer cPlayer = GU.getCPlayer();

        if (App.phoneVerificationRequired && !cPlayer.isVerified()) {
            add(new VisLabel(GU.getString("VERIFICATION_REQUIRED"))).row();
            add(UI.createTextButton(
                    GU.getString("VERIFY"), "btn_green", new VerifyCallback()
            )).width(560).height(80).padTop(16);
            return;
        }

        mainInputTable.defaults().space(32f);

        // Left side (user inputs).
        Table mainFormTable = new VisTable();
        mainFormTable.defaults().space(16f);

        // Every field must be non-empty. The phone must also pass NumericInputValidator and the
        // amount must be an integer, which initTransaction relies on before parsing it.
        inputValidator.notEmpty(accountField, GU.getString("REQUIRED"));
        inputValidator.notEmpty(usernameField, GU.getString("REQUIRED"));
        inputValidator.notEmpty(phoneField, GU.getString("REQUIRED"));
        inputValidator.notEmpty(amountField, GU.getString("REQUIRED"));
        inputValidator.custom(phoneField, new NumericInputValidator());
        inputValidator.integerNumber(amountField, GU.getString("NUMBER_ONLY"));

        accountField.setAlignment(Align.left);
        usernameField.setAlignment(Align.left);
        phoneField.setAlignment(Align.left);
        amountField.setAlignment(Align.left);

        // The wallet box gets no visible label, because addInputControl sets placeholder text only
        // on text fields.
        addInputControl(mainFormTable, "", walletInput).row();
        addInputControl(mainFormTable, "ACCOUNT", accountField).row();
        addInputControl(mainFormTable, "USERNAME", usernameField).row();
        addInputControl(mainFormTable, "PHONE", phoneField).row();
        addInputControl(mainFormTable, "AMOUNT", amountField).row();

        mainInputTable.add(mainFormTable).width(420);

        // Right side (denomination table).
        Table denomTable = new Table().top();
        addHeaderCell(denomTable, getString("DENOMINATION"));
        addHeaderCell(denomTable, getString("PRICE"));
        denomTable.row();

        int i = 0;
        for (Denomination denom: denominations) {
            String rowStyle = (i % 2) == 0 ? "table_row_even" : "table_row_odd";
            String priceStyle = (i % 2) == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";

            addDataCell(denomTable, StringUtil.formatMoney(denom.value), rowStyle);
            // Each price is the value times the shared rate, e.g. 100 at rate 25 shows 2500.
            addDataCell(denomTable, StringUtil.formatMoney(denom.value * exchangeRate), priceStyle);
            denomTable.row();

            i += 1;
        }
        mainInputTable.add(denomTable).width(420).top();
        mainInputTable.row();

        // Buttons.
        Actor btn = UI.createTextButton(getString("CONTINUE"), "btn_yellow", new Callback() {
            @Override
            public void call() throws Exception {
                initTransaction();
            }
        });
        mainInputTable.add(btn).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);

        contentCell = add(mainInputTable);
    }

    private void showMainInputForm() {
        contentCell.setActor(mainInputTable);
    }

    /**
     * Validation runs first so invalid fields block the request, and a missing wallet selection
     * also returns silently. Then byte 1 goes out with the wallet, account, username and phone as
     * ASCII and the amount as an int.
     */
    private void initTransaction() throws Exception {
        inputValidator.validate();
        if (inputValidator.isFormInvalid()) {
            return;
        }

        SelectBoxItem selectedWalletItem = walletInput.getSelected();
        if (selectedWalletItem == null) {
            return;
        }

        OutboundMessage om = new OutboundMessage("WITHDRAW_BY_WALLET");
        om.writeByte((byte) 1);

        String wallet = (String) selectedWalletItem.getValue();
        String account = accountField.getText();
        String username = usernameField.getText();
        String phone = phoneField.getText();
        String amount = amountField.getText();

        om.writeAscii(wallet);
        om.writeAscii(account);
        om.writeAscii(username);
        om.writeAscii(phone);
        // Parses the amount text that the integerNumber rule has already accepted.
        om.writeInt(Integer.parseInt(amount));

        GU.send(om, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean handled, String message) {
                if (handled) {
                    try {
                        // The reply carries a session id for the phone verifier; a null or empty
                        // code from the verifier ends the flow without step 2.
                        String sessionId = response.readAscii();

                        if (App.phoneVerificationRequired) {
                            // Show verification.
                            GU.getApp().getPhoneVerifier().verify("Phone verification", sessionId, new ArgCallback<String>() {
                                @Override
                                public void call(String verificationCode) throws Exception {
                                    if (verificationCode == null || verificationCode.isEmpty()) {
                                        return;
                                    }

                                    callWithdraw(verificationCode);
                                }
                            });
                        }
                        else {
                            // Skip verification step.
                            callWithdraw("");
                        }
                    }
                    catch (Exception e) {
                        // Failures are shown as an alert because this handle method declares no
                        // checked exception.
                        GU.alert(e.getMessage(), 0);
                        e.printStackTrace();
                    }
                }

                return handled;
            }
        }, true, true);
    }

    /**
     * Sends the verification code as byte 2; the code is empty when verification is off. The main
     * form is restored on any reply, whether handled or not.
     */
    public void callWithdraw(String verificationCode) throws Exception {
        OutboundMessage om = new OutboundMessage("WITHDRAW_BY_WALLET");
        om.writeByte((byte) 2);

        // Write request parameters.
        om.writeLongAscii(verificationCode);

        GU.send(om, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean handled, String message) throws Exception {
                showMainInputForm();
                return handled;
            }
        }, false, true);
    }

    /**
     * Empty body; implementing Callback triggers no action in this panel.
     */
    @Override
    public void call() throws Exception {

    }

    protected Cell addHeaderCell(Table table, String text) {
        VisLabel header = new VisLabel(text, "table_row_odd");
        header.setAlignment(Align.center);
        header.setColor(new Color(0x8df8feff));
        return table.add(header).growX().fill();
    }

    protected Cell addDataCell(Table table, String text, String style) {
        VisLabel data = new VisLabel(text, style);
        data.setAlignment(Align.center);
        return table.add(data).growX().fill();
    }

    /**
     * Uses the localized text for labelKey as placeholder text on text fields only; the added cell
     * grows horizontally.
     */
    private Cell addInputControl(Table table, String labelKey, Actor inputControl) {
        String label = getString(labelKey);

        if (inputControl instanceof VisTextField) {
            ((VisTextField) inputControl).setMessageText(label);
        }

        return table.add(inputControl).growX();
    }

    /**
     * Prefixes keys with WITHDRAW_BY_WALLET., so AMOUNT becomes WITHDRAW_BY_WALLET.AMOUNT.
     */
    private String getString(String key) {
        return GU.getString("WITHDRAW_BY_WALLET." + key);
    }

    /**
     * Holds only the denomination value; its price is derived from exchangeRate when the table is
     * built.
     */
    private static class Denomination {
        public int value;
    }
}
