/*
 * Builds a scratch-card purchase form from a "BUY_SCRATCH_CARD" reply. The constructor sends
 * action byte 3 and parses that reply into card types and denominations, fills the card-type box,
 * wires change listeners and then calls layoutUI. Picking a card type refills the denomination
 * box, and picking a denomination refills the quantity box. Any of the three changes recomputes
 * the cost label. Continue sends action byte 1 with the selection and, on success, swaps the
 * content cell to an OTP form whose Execute button runs call(), which sends action byte 2 with the
 * OTP. The denominations list stays null until that first reply is parsed, and layoutUI is only
 * reached from there.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.game.ui.VHSkin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements Callback so the OTP form can hand the panel itself to its Execute button, making
 * call() the final purchase step.
 */
public class BuyScratchCardPanel extends VisTable implements Callback {
    /**
     * Holds whichever form is on screen, either mainInputTable or the OTP table; it is only
     * assigned at the end of layoutUI's full branch, so the show methods depend on that branch
     * having run.
     */
    private Cell contentCell;
    
    private VisSelectBox<SelectBoxItem> cardTypeInput = new VisSelectBox<>();
    private VisSelectBox<SelectBoxItem> denominationInput = new VisSelectBox<>();
    private VisSelectBox<SelectBoxItem> quantityInput = new VisSelectBox<>();
    /**
     * layoutUI replaces this reference with the label it places in the left column, and from then
     * on updateExpectedAmount writes to that label.
     */
    private VisLabel costLabel = new VisLabel("0", new Color(0xFDB668FF));

    /**
     * Kept as a field so showMainInputForm can put the same, already-filled form back after the
     * OTP step, with selections intact.
     */
    private VisTable mainInputTable = new VisTable();
    private VisValidatableTextField otpField = new VisValidatableTextField();
    /**
     * Its only rule, notEmpty on otpField, is added in layoutUI; call() checks it before sending
     * anything.
     */
    private FormValidator otpValidator = new FormValidator(null);
    
    /**
     * Every denomination with its exchange rate, in reply order; cardTypeChanged filters it per
     * card type and the exchange reference table lists all of it.
     */
    private List<Denomination> denominations;
    
    public BuyScratchCardPanel() throws Exception {
        OutboundMessage message = new OutboundMessage("BUY_SCRATCH_CARD");
        // The processor below reads the reply strictly in this order: a card type count, then for
        // each type its ASCII code, name, a face value count and the int values; then a
        // denomination count followed by value and exchangeRate int pairs.
        message.writeByte((byte) 3);
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(final InboundMessage message) throws Exception {
                List<CardType> cardTypes = new LinkedList<>();
                // Counts are signed bytes, so a count above 127 reads as negative and its loop
                // runs zero times.
                byte cardTypeCount = message.readByte();
                for (int i = 0; i < cardTypeCount; i++) {
                    CardType cardType = new CardType();
                    cardType.code = message.readAscii();
                    cardType.name = message.readString();
                    byte denominationCount = message.readByte();
                    for (int j = 0; j < denominationCount; j++) {
                        cardType.denominations.add(message.readInt());
                    }
                    cardTypes.add(cardType);
                }
                
                // Read denominations
                denominations = new LinkedList<>();
                byte denominationCount = message.readByte();
                for (int i = 0; i < denominationCount; i++) {
                    Denomination denomination = new Denomination();
                    denomination.value = message.readInt();
                    denomination.exchangeRate = message.readInt();
                    denominations.add(denomination);
                }
                
                // Setup
                Array<SelectBoxItem> items = new Array<SelectBoxItem>();
                
                for (CardType card : cardTypes) {
                    items.add(new SelectBoxItem(card.name, card));
                }
                // The items are set before any listener is attached, so the dependent boxes are
                // filled by the direct calls that follow.
                cardTypeInput.setItems(items);
                // cardTypeChanged must run first, because denominationChanged reads the
                // denomination selection it produces.
                cardTypeChanged();
                denominationChanged();
                
                // Setup events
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
                
                // One listener shared by all three boxes; on the card-type and denomination boxes
                // it is added after their own listener, so it runs after the dependent boxes have
                // been refilled.
                ChangeListener expectedAmountListener = new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        updateExpectedAmount();
                    }
                };
                cardTypeInput.addListener(expectedAmountListener);
                denominationInput.addListener(expectedAmountListener);
                quantityInput.addListener(expectedAmountListener);
                
                // Render
                layoutUI();
            }
        }, true, true);
    }
    
    /**
     * Keeps each catalogue denomination whose value the selected card type lists, in catalogue
     * order, labelled with its formatted value; with no selection the box is emptied. Example: a
     * type listing 10000 and 50000 against a catalogue of 10000, 20000 and 50000 gives two items.
     */
    public void cardTypeChanged() {
        Array<SelectBoxItem> items = new Array<SelectBoxItem>();
        SelectBoxItem cardTypeItem = cardTypeInput.getSelected();
        if (cardTypeItem != null) {
            CardType cardType = (CardType) cardTypeItem.getValue();
            if (cardType != null) {
                for (Denomination denomination : denominations) {
                    // The int is autoboxed, and List.contains compares Integers with equals, so
                    // the match is by value.
                    if (cardType.denominations.contains(denomination.value)) {
                        items.add(new SelectBoxItem(StringUtil.formatMoney(denomination.value), denomination));
                    }
                }
            }
        }
        denominationInput.setItems(items);
    }
    
    /**
     * Offers quantities 1 to 5 only when both boxes have a selection and the chosen face value is
     * one the card type lists; otherwise the quantity box is emptied.
     */
    public void denominationChanged() {
        Array<SelectBoxItem> items = new Array<SelectBoxItem>();
        SelectBoxItem cardTypeItem = cardTypeInput.getSelected();
        SelectBoxItem denominationItem = denominationInput.getSelected();
        if (cardTypeItem != null && denominationItem != null) {
            Denomination denomination = (Denomination) denominationItem.getValue();
            CardType cardType = (CardType) cardTypeItem.getValue();
            if (cardType != null) {
                // The catalogue lists face values with no limit, so an offered one gets the most.
                Integer maxQuantity = cardType.denominations.contains(denomination.value) ? 5 : null;
                if (maxQuantity != null) {
                    if (maxQuantity > 5) maxQuantity = 5;
                    // Values are boxed as Short, which is why every reader casts getValue() to
                    // Short.
                    for (short i = 1; i <= maxQuantity; i++) {
                        items.add(new SelectBoxItem(String.valueOf(i), i));
                    }
                }
            }
        }
        quantityInput.setItems(items);
    }
    
    /**
     * When phone verification is required and the player is unverified, it shows only a prompt and
     * a Verify button and returns early, leaving contentCell unassigned.
     */
    public void layoutUI() {
        CPlayer cplayer = GU.getCPlayer();
        if (App.phoneVerificationRequired && !cplayer.isVerified()) {
            add(new VisLabel(GU.getString("VERIFICATION_REQUIRED"))).row();
            add(UI.createTextButton(GU.getString("VERIFY"), "btn_green", new VerifyCallback())).width(560).height(80).padTop(16);
            return;
        }
        
        // Build input main table
        mainInputTable.defaults().space(32);
        
        // Init validators
        otpValidator.notEmpty(otpField, GU.getString("REQUIRED"));
        
        // Left content. Contains the main buy scratch card input form
        Table leftContent = new VisTable();
        leftContent.defaults().space(16);
        {
            addLabel(mainInputTable, getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(cplayer.getChipBalance()) + "[]").colspan(2).row();
            addInputControl(leftContent, "CARD_TYPE", cardTypeInput).row();
            addInputControl(leftContent, "DENOMINATION", denominationInput).row();
            addInputControl(leftContent, "QUANTITY", quantityInput).row();
            // From here on, the label this reference points to is the one inside leftContent.
            costLabel = (VisLabel) addLabel(leftContent, "").colspan(2).getActor();
            mainInputTable.add(leftContent).width(480);
        }
        // Runs after costLabel is reassigned so the visible label gets the initial cost.
        updateExpectedAmount();
        
        // Right content. Contains the quick reference for users to know how much to buy scratch card
        {
            Table rightContent = new Table().top();
            
            NinePatchDrawable whiteDrawable = (NinePatchDrawable) GU.getDrawable("white");
            // tint returns a new drawable, so the top and bottom heights of 8 set next pad only
            // the header cells, not the separator drawable.
            Drawable headerBackgroundDrawable = whiteDrawable.tint(new Color(0x533800FF));
            headerBackgroundDrawable.setTopHeight(8);
            headerBackgroundDrawable.setBottomHeight(8);
            Drawable innerSeparatorBackgroundDrawable = whiteDrawable.tint(new Color(0x533800FF));
            
            VHSkin.LabelStyle labelStyle = VHSkin.createLabelStyle("default").background(headerBackgroundDrawable);
            addDataCell(rightContent, getString("DENOMINATION"), labelStyle);
            addDataCell(rightContent, getString("PRICE"), labelStyle);
            rightContent.row();
        
            labelStyle = VHSkin.createLabelStyle("default");
            for (Denomination denomination : denominations) {
                // A 1 px tinted line with 4 px above and below comes before each denomination row.
                rightContent.add(new Image(innerSeparatorBackgroundDrawable)).colspan(4).height(1).pad(4, 0, 4, 0).growX().row();
                addDataCell(rightContent, StringUtil.formatMoney(denomination.value), labelStyle);
                addDataCell(rightContent, StringUtil.formatMoney(denomination.exchangeRate), labelStyle);
                rightContent.row();
            }
            
            Table fullRightContent = new VisTable();
            fullRightContent.background("bg_dialog_content");
            fullRightContent.pad(32);
            fullRightContent.add(new VisLabel(getString("EXCHANGE").toUpperCase(), "large")).row();
            fullRightContent.add(new ScrollPane(rightContent)).padTop(16).grow();
            
            mainInputTable.add(fullRightContent).width(480).top();
        }
        
        // Below
        mainInputTable.row();
        
        // Continue button
        mainInputTable.add(UI.createTextButton(getString("CONTINUE"), "btn_green", new Callback() {
            @Override
            public void call() throws Exception {
                initTransaction();
            }
        })).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
        
        // My card button
        mainInputTable.add(UI.createTextButton(getString("MY_CARD"), "btn_green", new ListScratchCardCallback(null, (byte) 20))).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
        
        // Main content
        contentCell = add(mainInputTable);
    }
    
    private void showMainInputForm() {
        contentCell.setActor(mainInputTable);
    }
    
    /**
     * Does nothing unless all three boxes have a selection. It builds a summary plus the OTP
     * field, Back and Execute buttons, and the cost shown here is quantity times exchangeRate,
     * e.g. 3 × 9500 = 28500.
     */
    private void showOtpInputForm() {
        SelectBoxItem cardTypeItem = cardTypeInput.getSelected();
        SelectBoxItem denominationItem = denominationInput.getSelected();
        SelectBoxItem quantityItem = quantityInput.getSelected();
        
        if (cardTypeItem != null && denominationItem != null && quantityItem != null) {
            CardType cardType = (CardType) cardTypeItem.getValue();
            Denomination denomination = (Denomination) denominationItem.getValue();
            short quantity = (Short) quantityItem.getValue();
            
            CPlayer cplayer = GU.getCPlayer();
            
            // Build OTP input table
            Table otpInputTable = new VisTable().top();
            otpInputTable.pad(16).defaults().space(16);
            addLabel(otpInputTable, getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(cplayer.getChipAvailableBalance()) + "[]").left().row();
            addLabel(otpInputTable, getString("CARD_TYPE") + ": [YELLOW]" + cardType.name + "[]").left().row();
            addLabel(otpInputTable, getString("DENOMINATION") + ": [YELLOW]" + StringUtil.formatMoney(denomination.value) + "[]").left().row();
            addLabel(otpInputTable, getString("QUANTITY") + ": [YELLOW]" + quantity + "[]").left().row();
            addLabel(otpInputTable, getString("COST") + ": [YELLOW]" + StringUtil.formatMoney(quantity * denomination.exchangeRate) + "[]").left().row();
            {
                otpField.setMessageText(getString("OTP"));
                otpField.setAlignment(Align.center);
                
                Table otpSubTable = new VisTable();
                otpSubTable.defaults().space(16).padTop(16);
                otpSubTable.add(UI.createTextButton(GU.getString("REQUEST_OTP"), "btn_green", null)).height(66).width(220);
                otpSubTable.add(otpField).width(220);
                otpInputTable.add(otpSubTable).row();
            }
            
            Table otpButtonTable = new VisTable();
            otpButtonTable.defaults().space(16).padTop(40);
            otpButtonTable.add(UI.createTextButton(getString("BACK"), "btn_green", new Callback() {
                @Override
                public void call() {
                    showMainInputForm();
                }
            })).width(220).height(66);
            // Passing this makes Execute run call().
            otpButtonTable.add(UI.createTextButton(getString("EXECUTE"), "btn_green", this)).width(220).height(66);
            otpInputTable.add(otpButtonTable);
            
            // Set as content
            contentCell.setActor(otpInputTable);
        }
    }
    
    @Override
    public void call() throws Exception {
        otpValidator.validate();
        if (otpValidator.isFormInvalid()) return;
        
        OutboundMessage outboundMessage = new OutboundMessage("BUY_SCRATCH_CARD");
        outboundMessage.writeByte((byte) 2);
        // The message carries action byte 2 and the OTP text as ASCII.
        outboundMessage.writeAscii(otpField.getText());
        
        GU.send(outboundMessage, new ResponseHandler() {
            @Override
            public boolean handle(final InboundMessage message, boolean success, String errorDesc) throws Exception {
                // On success the field is cleared, the cost is refreshed and the main form
                // returns. The COMPLETED text has "<%p>" replaced by the quantity before
                // ListScratchCardCallback gets it, e.g. quantity 2 gives "2".
                if (success) {
                    // Reset otp field
                    otpField.setText("");
                    
                    // Update expected amount
                    updateExpectedAmount();
                    
                    // Back
                    showMainInputForm();
                    
                    // Show my card
                    short quantity = (Short) quantityInput.getSelected().getValue();
                    String messageBoxContent = StringUtil.replaceAll(getString("COMPLETED"), "<%p>", String.valueOf(quantity));
                    new ListScratchCardCallback(messageBoxContent, (byte) quantity).call();
                } else {
                    // On failure a status byte is read. Status 1 returns to the main form, any
                    // other status leaves the OTP form up, and a read error is only printed.
                    try {
                        byte status = message.readByte();
                        if (status == 1) {
                            showMainInputForm();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return success;
            }
        }, true, true);
    }
    
    /**
     * Does nothing unless all three boxes have a selection. Otherwise it writes action byte 1, the
     * card type code, the face value and the quantity, and shows the OTP form only when the reply
     * succeeds.
     */
    private void initTransaction() throws Exception {
        SelectBoxItem cardTypeItem = cardTypeInput.getSelected();
        SelectBoxItem denominationItem = denominationInput.getSelected();
        SelectBoxItem quantityItem = quantityInput.getSelected();
        
        if (cardTypeItem != null && denominationItem != null && quantityItem != null) {
            OutboundMessage message = new OutboundMessage("BUY_SCRATCH_CARD");
            message.writeByte((byte) 1);
            CardType cardType = (CardType) cardTypeItem.getValue();
            Denomination denomination = (Denomination) denominationItem.getValue();
            short quantity = (Short) quantityItem.getValue();
            message.writeAscii(cardType.code);
            message.writeInt(denomination.value);
            message.writeShort(quantity);
            GU.send(message, new ResponseHandler() {
                @Override
                public boolean handle(InboundMessage message, boolean success, String errorDesc) {
                    if (success) {
                        showOtpInputForm();
                    }
                    return success;
                }
            }, true, true);
        }
    }
    
    /**
     * Multiplies in long so a large exchange rate times 5 cannot overflow int, e.g. 2 × 48000
     * gives 96000 before formatting. A missing selection, or any exception, which is swallowed,
     * leaves the amount blank.
     */
    public void updateExpectedAmount() {
        String total = "";
        try {
            SelectBoxItem denominationItem = denominationInput.getSelected();
            SelectBoxItem quantityItem = quantityInput.getSelected();
            if (denominationItem != null && quantityItem != null) {
                Denomination denomination = (Denomination) denominationItem.getValue();
                short quantity = (Short) quantityItem.getValue();
                total = StringUtil.formatMoney(quantity * (long) denomination.exchangeRate);
            }
        } catch (Exception ex) {}
        
        costLabel.setText(getString("COST") + ": [YELLOW]" + total + "[]");
    }
    
    protected Cell addHeaderCell(Table table, String stringKey) {
        VisLabel label = new VisLabel(getString(stringKey).toUpperCase(), "table_row_hdr");
        label.setAlignment(Align.center);
        return table.add(label).growX();
    }
    
    /**
     * Row 0 gets "table_row_even", row 3 gets "table_row_odd".
     */
    public String getCellLabelStyle(int row) {
        return (row % 2 == 0) ? "table_row_even" : "table_row_odd";
    }
    
    protected Cell addDataCell(Table table, String cellData, Label.LabelStyle style) {
        Label label = new Label(cellData, style);
        label.setAlignment(Align.center);
        return table.add(label).growX().fill();
    }
    
    /**
     * Prefixes the key with "BUY_SCRATCH_CARD." so labels come from this panel's string namespace.
     */
    private Cell addInputControl(Table table, String stringKey, Actor control) {
        return UI.addInputControl(table, "BUY_SCRATCH_CARD." + stringKey, control);
    }
    
    private Cell addLabel(Table table, String text) {
        VisLabel label = new VisLabel(text, "m-medium");
        label.setWrap(true);
        return table.add(label).growX();
    }
    
    private String getString(String stringKey) {
        return GU.getString("BUY_SCRATCH_CARD." + stringKey);
    }
    
    /**
     * value is the face value matched against card type lists and sent in the action 1 message;
     * exchangeRate is the per-card price used for every cost shown.
     */
    private static class Denomination {
        public int value;
        public int exchangeRate;
    }
    
    private static class CardType {
        public String code;
        public String name;
        /**
         * Face values this card type offers, checked with contains when filtering denominations
         * and quantities.
         */
        public List<Integer> denominations = new ArrayList<>();
    }
}
