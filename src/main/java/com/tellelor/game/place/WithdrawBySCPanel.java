/*
 * Builds a scratch-card withdrawal form whose choices come from the server. The constructor sends
 * a WITHDRAW_BY_SC request with byte 3. Its reply callback parses card types and a shared
 * denomination list, fills the card-type box, attaches change listeners and then calls layoutUI.
 * Picking a card type rebuilds the denomination box, picking a denomination rebuilds the quantity
 * box, and every change recomputes the cost label. Continue sends byte 1 with the selection and
 * reads a session id from the reply. After an optional phone code, callWithdraw sends byte 2 with
 * that code.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WithdrawBySCPanel extends VisTable implements Callback {
    private VisSelectBox<SelectBoxItem> cardTypeInput;
    private VisSelectBox<SelectBoxItem> denominationInput;
    private VisSelectBox<SelectBoxItem> quantityInput;
    private VisLabel costLabel;
    /**
     * Every denomination the server offers, in reply order. It is filled in the constructor's
     * reply callback and read by cardTypeChanged and layoutUI, so both need that reply to have
     * arrived first.
     */
    private List<Denomination> denominations;
    private VisTable mainInputTable;

    /**
     * The cell that holds mainInputTable. It is set only at the end of layoutUI once the form is
     * built, and showMainInputForm reuses it to put the form back.
     */
    private Cell contentCell;

    public WithdrawBySCPanel() throws Exception {
        cardTypeInput = new VisSelectBox<>();
        denominationInput = new VisSelectBox<>();
        quantityInput = new VisSelectBox<>();
        // Created here and not only in layoutUI because denominationChanged calls
        // updateExpectedAmount before layoutUI runs; layoutUI later swaps in the label placed in
        // the cost row.
        costLabel = new VisLabel("0", new Color(0xffcc01ff));
        mainInputTable = new VisTable();

        OutboundMessage om = new OutboundMessage("WITHDRAW_BY_SC");
        om.writeByte((byte) 3);

        // Send the request packet.
        GU.send(om, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                // Read the response.
                List<CardType> cardTypes = new LinkedList<>();
                // Reply layout: a byte count of card types. Each card type has an ASCII code, a
                // string name and a byte count of int pairs. After the card types comes a byte
                // count of denominations, each with an int value, an ASCII name and an int rate.
                byte cardTypeCount = response.readByte();

                for (int i = 0; i < cardTypeCount; ++i) {
                    CardType cardType = new CardType();
                    cardType.code = response.readAscii();
                    cardType.name = response.readString();

                    byte denCount = response.readByte();
                    for (int j = 0; j < denCount; ++j) {
                        // Java evaluates arguments left to right, so the first int is the map key
                        // (a denomination value) and the second is its maximum quantity, as
                        // denominationChanged reads it.
                        cardType.denominations.put(response.readInt(), response.readInt());
                    }

                    cardTypes.add(cardType);
                }

                denominations = new LinkedList<>();
                byte denominationCount = response.readByte();
                for (int i = 0; i < denominationCount; ++i) {
                    Denomination denomination = new Denomination();
                    denomination.value = response.readInt();
                    denomination.name = response.readAscii();
                    // The server sends the rate scaled by 1000, so 10500 becomes 10.5.
                    denomination.exchangeRate = response.readInt() / 1000.0;

                    denominations.add(denomination);
                }

                // Populate the select boxes.
                Array<SelectBoxItem> cardTypeItems = new Array<>();
                for (CardType cardType: cardTypes) {
                    cardTypeItems.add(new SelectBoxItem(cardType.name.toUpperCase(), cardType));
                }
                cardTypeInput.setItems(cardTypeItems);

                // Called once by hand so the dependent boxes are filled for the initial selection
                // before any listener is attached.
                cardTypeChanged();
                denominationChanged();

                cardTypeInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        cardTypeChanged();
                    }
                });

                denominationInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        denominationChanged();
                    }
                });

                // Added after the two listeners above, so on a card-type or denomination change
                // the dependent box is rebuilt before the cost is recomputed.
                ChangeListener costUpdater = new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        updateExpectedAmount();
                    }
                };
                cardTypeInput.addListener(costUpdater);
                denominationInput.addListener(costUpdater);
                quantityInput.addListener(costUpdater);

                // Lay out the UI.
                layoutUI();
            }
        }, true, true);
    }

    /**
     * Lists, in the order of the shared denomination list, only the denominations the selected
     * card type has a quantity entry for. With no selection, or a null value, the box is emptied.
     */
    public void cardTypeChanged() {
        Array<SelectBoxItem> denominationItems = new Array<>();
        SelectBoxItem selectedCardType = cardTypeInput.getSelected();

        if (selectedCardType != null) {
            CardType cardType = (CardType) selectedCardType.getValue();
            if (cardType != null) {
                for (Denomination denomination: denominations) {
                    if (cardType.denominations.containsKey(denomination.value)) {
                        denominationItems.add(new SelectBoxItem(denomination.name, denomination));
                    }
                }
            }
        }

        denominationInput.setItems(denominationItems);
    }

    /**
     * Builds quantities from 1 up to the smaller of the card type's maximum and 5. For example, a
     * maximum of 3 gives 1, 2, 3 and a maximum of 8 gives 1 to 5, while a missing entry leaves the
     * box empty. The values are boxed shorts, which initTransaction and updateExpectedAmount cast
     * back.
     */
    public void denominationChanged() {
        Array<SelectBoxItem> quantityItems = new Array<>();
        SelectBoxItem selectedCardType = cardTypeInput.getSelected();
        SelectBoxItem selectedDenomination = denominationInput.getSelected();

        if (selectedCardType != null && selectedDenomination != null) {
            Denomination denomination = (Denomination) selectedDenomination.getValue();
            CardType cardType = (CardType) selectedCardType.getValue();
            if (cardType != null) {
                Integer maxQuantity = cardType.denominations.get(denomination.value);
                if (maxQuantity != null) {
                    // Limit maximum purchase quantity.
                    if (maxQuantity > 5) {
                        maxQuantity = 5;
                    }

                    for (short qty = 1; qty <= maxQuantity; ++qty) {
                        quantityItems.add(new SelectBoxItem(String.valueOf(qty), qty));
                    }
                }
            }
        }

        quantityInput.setItems(quantityItems);
        updateExpectedAmount();
    }

    /**
     * Builds the form and must run after the reply has filled denominations. If phone verification
     * is required and the player is unverified, only a notice and a verify button are added and
     * the method returns, leaving contentCell unset.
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

        // Left side (balance, user inputs, cost).
        Table leftSideTable = new VisTable();
        leftSideTable.defaults().space(16f);

        // Available chip balance.
        Table balanceTable = new VisTable();
        leftSideTable.add(balanceTable).growX().fill().row();
        balanceTable.background("black");

        VisLabel captionLabel = new VisLabel(getString("AVAILABLE"), "m-medium");
        captionLabel.setAlignment(Align.left);
        captionLabel.setColor(new Color(0x999999ff));
        balanceTable.add(captionLabel).expandX().fill().padLeft(20f);

        // The chip balance is read once when the form is laid out; nothing in this panel updates
        // this label afterwards.
        VisLabel valueLabel = new VisLabel(StringUtil.formatMoney(cPlayer.getChipBalance()), "m-large");
        valueLabel.setAlignment(Align.right);
        valueLabel.setColor(new Color(0xfccc00ff));
        balanceTable.add(valueLabel).expandX().fill().padRight(20f);
        balanceTable.row();

        leftSideTable.add(cardTypeInput).growX().fill().row();
        leftSideTable.add(denominationInput).growX().fill().row();
        leftSideTable.add(quantityInput).growX().fill().row();

        // Expected cost.
        Table costTable = new VisTable();
        leftSideTable.add(costTable).growX().fill().row();
        costTable.background("black");

        captionLabel = new VisLabel(getString("COST"), "m-medium");
        captionLabel.setAlignment(Align.left);
        captionLabel.setColor(new Color(0x999999ff));
        costTable.add(captionLabel).expandX().fill().padLeft(20f);

        // The chip balance text here is only initial text; updateExpectedAmount below overwrites
        // it once costLabel points at this label.
        valueLabel = new VisLabel(StringUtil.formatMoney(cPlayer.getChipBalance()), "m-large");
        valueLabel.setAlignment(Align.right);
        valueLabel.setColor(new Color(0xfccc00ff));
        // Rebinds costLabel to the label in the cost row, so later cost updates appear here
        // instead of in the label made in the constructor.
        costLabel = costTable.add(valueLabel).expandX().fill().padRight(20f).getActor();
        costTable.row();

        mainInputTable.add(leftSideTable).width(420);

        updateExpectedAmount();

        // Right side (denomination table).
        Table denomTable = new Table().top();
        addHeaderCell(denomTable, getString("DENOMINATION"));
        addHeaderCell(denomTable, getString("PRICE"));
        denomTable.row();

        int i = 0;
        for (Denomination denom: denominations) {
            // Styles alternate by row index to give striped rows, starting with the even style on
            // the first data row.
            String rowStyle = (i % 2) == 0 ? "table_row_even" : "table_row_odd";
            String priceStyle = (i % 2) == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";

            addDataCell(denomTable, denom.name, rowStyle);
            // The price shown is the per-card rate truncated to a whole number, e.g. 10.5 shows as
            // 10.
            addDataCell(denomTable, StringUtil.formatMoney((long) denom.exchangeRate), priceStyle);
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

        btn = UI.createTextButton(getString("MY_CARD"), "btn_green", new ListScratchCardCallback(null, (byte) 20));
        mainInputTable.add(btn).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);

        contentCell = add(mainInputTable);
    }

    /**
     * Puts mainInputTable back into contentCell after a withdrawal round trip; it needs layoutUI
     * to have built the form.
     */
    private void showMainInputForm() {
        contentCell.setActor(mainInputTable);
    }

    /**
     * First step of a withdrawal. It does nothing unless all three boxes have a selection, then
     * sends byte 1 with the card code, the denomination value and the quantity as a short.
     */
    private void initTransaction() throws Exception {
        SelectBoxItem selectedCardType = cardTypeInput.getSelected();
        SelectBoxItem selectedDenomination = denominationInput.getSelected();
        SelectBoxItem selectedQuantity = quantityInput.getSelected();

        if (selectedCardType == null || selectedDenomination == null || selectedQuantity == null) {
            return;
        }

        OutboundMessage om = new OutboundMessage("WITHDRAW_BY_SC");
        om.writeByte((byte) 1);

        CardType cardType = (CardType) selectedCardType.getValue();
        Denomination denomination = (Denomination) selectedDenomination.getValue();
        short quantity = (short) selectedQuantity.getValue();

        // Write request parameters.
        om.writeAscii(cardType.code);
        om.writeInt(denomination.value);
        om.writeShort(quantity);

        GU.send(om, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean handled, String message) {
                if (handled) {
                    try {
                        // The reply to step 1 carries a session id, which is handed to the phone
                        // verifier.
                        String sessionId = response.readAscii();

                        if (App.phoneVerificationRequired) {
                            // Show verification.
                            GU.getApp().getPhoneVerifier().verify("Phone verification", sessionId, new ArgCallback<String>() {
                                @Override
                                public void call(String verificationCode) throws Exception {
                                    // A null or empty code from the verifier ends the flow without
                                    // sending step 2.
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
                        // Read or send failures are shown as an alert instead of propagating,
                        // since this handle method declares no checked exception.
                        GU.alert(e.getMessage(), 0);
                        e.printStackTrace();
                    }
                }

                // Passes the incoming handled flag through unchanged.
                return handled;
            }
        }, true, true);
    }

    /**
     * Second step: sends byte 2 with the verification code, which is empty when verification is
     * off. If the reply is handled the cost is recomputed, and the main form is shown again either
     * way.
     */
    public void callWithdraw(String verificationCode) throws Exception {
        OutboundMessage om = new OutboundMessage("WITHDRAW_BY_SC");
        om.writeByte((byte) 2);

        // Write request parameters.
        om.writeLongAscii(verificationCode);

        GU.send(om, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean handled, String message) throws Exception {
                if (handled) {
                    updateExpectedAmount();
                }
                showMainInputForm();
                return handled;
            }
        }, false, true);
    }

    /**
     * The cost is the quantity times the per-card rate, truncated to whole units: quantity 3 at
     * rate 10.5 gives 31.5, shown as 31. If either box is empty, or any exception occurs while
     * reading the selection, the label is set to empty text.
     */
    public void updateExpectedAmount() {
        String costText = "";

        try {
            SelectBoxItem selectedDenomination = denominationInput.getSelected();
            SelectBoxItem selectedQuantity = quantityInput.getSelected();
            if (selectedDenomination != null && selectedQuantity != null) {
                Denomination denomination = (Denomination) selectedDenomination.getValue();
                long quantity = (short) selectedQuantity.getValue();
                long amount = (long) (quantity * denomination.exchangeRate);

                costText = StringUtil.formatMoney(amount);
            }
        }
        catch (Exception e) {
            // Leave the cost empty.
        }

        costLabel.setText(costText);
    }

    /**
     * Empty body; implementing Callback triggers no action in this panel.
     */
    @Override
    public void call() throws Exception {

    }

    /**
     * Header and data cells both grow horizontally with centered text; headers use the odd-row
     * style plus a fixed tint.
     */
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
     * Looks up UI text under the WITHDRAW_BY_SC. prefix, so COST becomes WITHDRAW_BY_SC.COST.
     */
    private String getString(String key) {
        return GU.getString("WITHDRAW_BY_SC." + key);
    }

    private static class CardType {
        public String code;
        public String name;
        /**
         * Maps each denomination value to the maximum quantity for this card type. cardTypeChanged
         * uses only the keys, for filtering, and denominationChanged uses the values to build the
         * quantity list.
         */
        public Map<Integer, Integer> denominations = new TreeMap<>();
    }

    private static class Denomination {
        public int value;
        public String name;
        /**
         * Per-card price: the server's integer divided by 1000.
         */
        public double exchangeRate;
    }
}
