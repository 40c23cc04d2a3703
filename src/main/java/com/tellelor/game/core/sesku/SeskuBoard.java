/*
 * Builds the sesku betting layout from six slot buttons: even and odd in a top row of 308x200
 * buttons, and all red, all white, one white and one red in a bottom row of 220x200 buttons. Each
 * button holds a KKBetSlot chip stack as its user object, plus an animated bet-amount label and a
 * payout-rate label registered in the inherited maps by slot id. A click forwards the slot id to
 * betSlotClickedCallback. highlightBetSlot attaches pulsing highlight images and keeps one per
 * slot id.
 */
package com.tellelor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.klaklouk.Board;
import com.tellelor.game.core.klaklouk.KKBetSlot;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Map;

public class SeskuBoard extends Board {
    /**
     * Slot ids double as map keys; ids up to SLOT_ODD get wider chip stacks.
     */
    private static final byte SLOT_EVEN = 0;
    private static final byte SLOT_ODD = 1;
    private static final byte SLOT_ONE_WHITE = 2;
    private static final byte SLOT_ONE_RED = 3;
    private static final byte SLOT_ALL_WHITE = 4;
    private static final byte SLOT_ALL_RED = 5;

    public SeskuBoard() {
        Button b;

        //create slot button
        for (byte bId = 0; bId < 6; bId++) {
            betSlotButtonById.put(bId, createBetSlotButton(bId));
        }

        //slot 0
        b = betSlotButtonById.get(SLOT_EVEN);
        // The even button spans x -452 to -144 and the odd button spans 144 to 452, which is
        // symmetric about 0. Position must be set before formatBetSlotButton, because that call
        // centres the chip stack on the button's current bounds.
        b.setPosition(-302 - 150, 4);
        formatBetSlotButton(SLOT_EVEN, b, 308, 200);

        //slot 1
        b = betSlotButtonById.get(SLOT_ODD);
        b.setPosition(144, 4);
        formatBetSlotButton(SLOT_ODD, b, 308, 200);

        //slot 2, 3, 4, 5
        byte[] slotIds = new byte[]{SLOT_ALL_RED, SLOT_ALL_WHITE, SLOT_ONE_WHITE, SLOT_ONE_RED};

        for (int i = 0; i < slotIds.length; i++) {
            byte bId = slotIds[i];

            b = betSlotButtonById.get(bId);
            // With a step of 228, the x positions are -452, -224, 4 and 232, so the last button
            // ends at 452 and the bottom row matches the outer edges of the top row. The row's top
            // edge at -4 leaves a gap of 8 below the top row.
            b.setPosition(-302 - 150 + i * 220 + i * 8, -204);
            formatBetSlotButton(bId, b, 220, 200);
        }

        // Repositions any highlight and factor actors that the inherited maps already hold:
        // highlights are centred in a 220x200 cell, and factors are right-aligned at x 196.
        for (Actor a : betSlotHighlightById.values()) {
            a.setPosition(220 / 2, 200 / 2, Align.center);
        }

        for (Actor a : betSlotFactorById.values()) {
            a.setPosition(196, 200 / 2, Align.right);
        }
    }

    private Button createBetSlotButton(final byte betSlotId) {
        final AnimatedNumberLabel cPlayerAmount = new AnimatedNumberLabel(0, createCPlayerBetAmountLabelStyle()) {
            // Zero shows a grey "Bet" placeholder and any other value shows the inherited format
            // in white; the colour is written into the label style on every format call.
            public String formatValue(long value) {
                if (value == 0) {
                    getStyle().fontColor.set(0x888888cc);
                    return "Bet";
                } else {
                    getStyle().fontColor.set(Color.WHITE);

                    return super.formatValue(value);
                }
            }
        };

        cPlayerAmount.getAnimatedNumber().setActDuration(200);
        cPlayerAmount.setTouchable(Touchable.disabled);
        cPlayerAmount.setAlignment(Align.center);
        cPlayerAmount.setSize(176, 36);

        betSlotCPlayerAmountLabelById.put(betSlotId, cPlayerAmount);

        Label payoutRateLabel = new VisLabel("", "medium", new Color(0x6bca4a88));

        betSlotPayoutRateLabelById.put(betSlotId, payoutRateLabel);

        payoutRateLabel.setTouchable(Touchable.disabled);

        Button.ButtonStyle btnStyle = new Button.ButtonStyle();

        btnStyle.up = VisUI.getSkin().getDrawable("btn_sesku_slot");

        Button b = new VisButton(btnStyle);
        Label l;

        b.padTop(1);

        // For odd, one white and one red, the payout label fills the left cell before the central
        // content. For even, all red and all white it goes in the right cell after it, so the
        // first row always has two cells.
        if (betSlotId != SLOT_EVEN && betSlotId != SLOT_ALL_RED && betSlotId != SLOT_ALL_WHITE) {
            b.add(payoutRateLabel).expandX().left();
        }

        if (betSlotId == SLOT_EVEN) {
            l = new VisLabel("EVEN", "large", new Color(0x6bca4aff));
            l.setFontScale(1.1f);

            b.add(l).padBottom(-16).padTop(-8);
        } else if (betSlotId == SLOT_ODD) {
            l = new VisLabel("ODD", "large", new Color(0x6bca4aff));
            l.setFontScale(1.1f);

            b.add(l).padBottom(-16).padTop(-8);
        } else {
            b.add(new VisImage("sesku@" + betSlotId));
        }

        if (betSlotId == SLOT_EVEN || betSlotId == SLOT_ALL_RED || betSlotId == SLOT_ALL_WHITE) {
            b.add(payoutRateLabel).expandX().right();
        }

        b.row();

        // An empty growing cell spanning both columns takes the remaining height, which keeps the
        // label and image row at the top.
        b.add().grow().colspan(2).row();

        GU.addClickCallback(b, new Callback() {
            public void call() throws Exception {
                if (betSlotClickedCallback != null) {
                    betSlotClickedCallback.call(betSlotId);
                }
            }
        });

        // The button is inserted at index 0, while the chip stack is appended later, so chips draw
        // above every button. The chip stack's touch is disabled so clicks still reach the button.
        addActorAt(0, b);

        BetSlot betSlot = new KKBetSlot() {
            protected Label.LabelStyle getLabelStyle() {
                return new Label.LabelStyle(VisUI.getSkin().get("n-b-medium-yellow", Label.LabelStyle.class));
            }
        };
        betSlot.setTouchable(Touchable.disabled);

        b.setUserObject(betSlot);

        addActor(betSlot);

        // Even and odd (ids up to 1) use 96-wide chips, and the narrower bottom-row slots use 72.
        betSlot.chipRW = betSlotId <= SLOT_ODD ? 96 : 72;
        betSlot.chipRH = 40;

        b.addActor(cPlayerAmount);

        positionCPlayerAmountLabel(b, cPlayerAmount);

        return b;
    }

    private void formatBetSlotButton(byte betSlotId, Button b, float w, float h) {
        b.setSize(w, h);
        ((BetSlot) b.getUserObject()).setPosition(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2, Align.center);

        positionCPlayerAmountLabel(b, betSlotCPlayerAmountLabelById.get(betSlotId));
    }

    private void positionCPlayerAmountLabel(Button b, AnimatedNumberLabel l) {
        if (l != null) {
            // The label is centred at height/2 - 72, which is y 28 on a 200-high button.
            l.setPosition(b.getWidth() / 2, b.getHeight() / 2 - 90 + 18, Align.center);
        }
    }

    /**
     * Entries whose slot id has no button are skipped. Each highlight is 28 larger than its button
     * and centred on it, and it pulses forever: alpha drops to 0.5 over 0.25 and rises back to 1
     * over 0.5.
     */
    public void highlightBetSlot(Map<Byte, Byte> betSlotId2count) {
        for (Map.Entry<Byte, Byte> kv : betSlotId2count.entrySet()) {
            byte betSlotId = kv.getKey();
            byte c = kv.getValue();

            Button b = betSlotButtonById.get(betSlotId);

            if (b == null) continue;

            //add highlight
            VisImage highlight = new VisImage("btn_sesku_highlight");

            highlight.setOrigin(Align.center);
            highlight.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.25f), Actions.alpha(1.0f, 0.5f))));
            highlight.setSize(b.getWidth() + 28, b.getHeight() + 28);
            highlight.setPosition(b.getWidth() / 2, b.getHeight() / 2, Align.center);

            b.addActor(highlight);

            Actor h = betSlotHighlightById.get(betSlotId);

            if (h != null) {
                // Any previous highlight for the same id is removed from its parent before the map
                // entry is replaced, so each slot keeps only one highlight.
                h.remove();
            }

            betSlotHighlightById.put(betSlotId, highlight);
        }
    }
}
