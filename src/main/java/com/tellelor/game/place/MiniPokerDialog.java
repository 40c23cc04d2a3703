/*
 * Runs a slot-style mini poker game inside a draggable dialog: the constructor builds every widget
 * and starts the network requests, and layoutUI adds them to the dialog and positions them around
 * its centre. A spin starts from spinCallback, which animates the handle and calls spin(); spin()
 * checks login and balance, deducts the bet locally and sends the request. Its reply drives
 * animateSpin and then a scheduled win display, and the SlotMachine's stop event chains the next
 * auto spin. The pot label is polled every five seconds while the dialog is visible, and
 * lastRetrievePotAmountTime is shared by the poll and the spin reply so an older pot value does
 * not overwrite a newer one. Promotions are fetched once, and act() re-checks the shown
 * promotion's state every frame.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowMiniPokerHelpCallback;
import com.tellelor.game.callback.ShowMiniPokerRemoteDataCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.PlayingCardSprite;
import com.tellelor.game.core.slot.Promotion;
import com.tellelor.game.core.slot.SlotMachine;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MiniPokerDialog extends NakedDialog {

    /**
     * Holds three pulsing arrow images stacked below the spin handle; built in the constructor and
     * positioned in layoutUI.
     */
    private Group spinGuideGroup;

    /**
     * Anchor of the spin handle relative to the dialog centre; layoutUI and spinCallback's
     * pull-down distance both use these three values.
     */
    private int spinHandlerX = 286;
    private int spinHandlerY = -70;
    private int spinHandlerHeight = 84;

    /**
     * Stays null until the GET_PROMOTION reply arrives; getCurrentPromotion walks it in the order
     * the server sent.
     */
    private List<Promotion> promotions;
    /**
     * Card faces from the deck atlas, shared by the reels and the help screen.
     */
    public Drawable[] cardSymbols;
    private Image bg;
    private SlotMachine slotMachine;
    private Button[] betAmountButtons;
    private ButtonGroup<Button> betAmountButtonGroup;
    private AnimatedNumberLabel potAmountLabel;
    private List<Button> functionButtons;
    private Button quickSpinCheckBox;
    private Button autoSpinCheckBox;
    private Button spinButton;
    private Image btnSpinHandler;
    private Button closeButton;
    /**
     * Holds the time the last pot request was sent, in milliseconds. It throttles the 5-second
     * poll, and a spin reply compares it to decide whether its pot value is still the newest.
     */
    private long lastRetrievePotAmountTime;
    /**
     * Owned by this dialog and released by destroyBg when the dialog leaves the stage.
     */
    private Texture bgTexture;
    public Promotion currentPromotion;
    public Table promotionContainer;

    /**
     * Ignores clicks and scheduled auto spins while the button is still animating or the reels
     * turn, so spins never overlap. It flips the handle upside down, pulls the button down, calls
     * spin() at the bottom of the pull, then springs the button back.
     */
    private Callback spinCallback = new Callback() {
        @Override
        public void call() {
            if (spinButton.hasActions()) {
                return;
            }
            if (slotMachine.isSpinning()) {
                return;
            }
            float spinButtonX = spinButton.getX();
            float spinButtonY = spinButton.getY();
            // Target bottom edge for the pull. With a 60-pixel-high button it is -70 - 84 - 30 =
            // -184, well below the resting centre at -70 + 84 = 14.
            float moveY = spinHandlerY - spinHandlerHeight - spinButton.getHeight() / 2;
            btnSpinHandler.addAction(Actions.sequence(Actions.scaleTo(1, -1, 0.15f, Interpolation.sineIn), Actions.scaleTo(1, 1, 0.25f)));
            spinButton.addAction(Actions.sequence(
                    Actions.moveTo(spinButtonX, moveY, 0.15f, Interpolation.sineIn),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // spin() runs inside an action Runnable, so its checked exceptions are
                            // caught and reported here.
                            try {
                                spin();
                            } catch (Exception e) {
                                GU.handleException(e);
                            }
                        }
                    }),
                    Actions.moveTo(spinButtonX, spinButtonY, 0.25f)));
        }
    };

    /**
     * Bet choices in button order from left to right. The help callback also receives them.
     */
    private final int[] betAmountValues;
    /**
     * Set from each spin reply through getEndingDuration. It is the delay before the next auto
     * spin and the length of the win displays.
     */
    private float spinExtraDuration;

    public MiniPokerDialog(int[] betAmountValues) {
        this.betAmountValues = betAmountValues;

        // The sprite is created only to obtain its drawables.
        PlayingCardSprite sprite = new PlayingCardSprite(((App) GU.getApp()).deckAtlas, 1, 1, 1, 1, 1);
        cardSymbols = sprite.getDrawables();
        float symbolScale = 0.75f;
        // Each cell is the scaled card plus 2 pixels. A 100x140 card gives round(77) x round(107)
        // = 77x107.
        int cellWidth = Math.round(cardSymbols[0].getMinWidth() * symbolScale + 2);
        int cellHeight = Math.round(cardSymbols[0].getMinHeight() * symbolScale + 2);

        bg = createBg();
        // Dragging the background moves the whole dialog and raises it above sibling windows.
        GU.applyDragHandler(bg, this, new Runnable() {
            @Override
            public void run() {
                toFront();
            }
        }, null);
        bg.setPosition(0, 0, Align.center);

        // Subclassed anonymously to hook the end of a spin and the stop of each reel.
        slotMachine = new SlotMachine(cardSymbols, 5, symbolScale, 1, cellWidth, cellHeight) {

            @Override
            protected void spinningChanged() {
                super.spinningChanged();
                // Runs when spinning switches off. It queues the next auto spin after the current
                // result's display time, and autoSpin does nothing when the auto spin box is
                // unchecked.
                if (!isSpinning()) {
                    try {
                        autoSpin(spinExtraDuration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void reelCompleted(int reelIndex) {
                // The sound suffix counts down as the index rises, so reel index 1 plays "@5".
                GU.playSound("mini_poker_reel@" + (6 - reelIndex));
                super.reelCompleted(reelIndex);
            }
        };
        slotMachine.pack();

        betAmountButtons = new Button[getBetAmountValues().length];
        betAmountButtonGroup = new ButtonGroup<Button>();
        VisTextButton.VisTextButtonStyle textButtonStyle = new VisTextButton.VisTextButtonStyle();
        textButtonStyle.up = GU.getDrawable(getCode() + "_bet");
        textButtonStyle.checked = GU.getDrawable(getCode() + "_bet_ck");
        textButtonStyle.font = VisUI.getSkin().getFont("medium");
        // The saved bet, or 100 when none is stored. libGDX's ButtonGroup checks the first button
        // added by default, so when no value matches, the first bet stays selected and
        // getBetAmount always has a checked button.
        int defaultBet = getPreferences().getInteger("betAmount", 100);
        for (int i = 0; i < betAmountButtons.length; i++) {
            int amount = getBetAmountValues()[i];
            VisTextButton button = new VisTextButton(StringUtil.formatShortMoney(amount).toUpperCase(), textButtonStyle);
            button.padBottom(2);
            // getBetAmount reads the amount back from this user object.
            button.setUserObject(amount);
            // Saves the new bet and refreshes the pot at once, because the pot request carries the
            // bet amount.
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    Preferences prefs = getPreferences();
                    prefs.putInteger("betAmount", getBetAmount());
                    prefs.flush();

                    retrievePotAmount();
                }
            });
            button.setSize(textButtonStyle.up.getMinWidth(), textButtonStyle.up.getMinHeight());
            betAmountButtonGroup.add(button);
            betAmountButtons[i] = button;
            if (amount == defaultBet) {
                button.setChecked(true);
            }
        }

        potAmountLabel = new AnimatedNumberLabel(0, "n-b-large-yellow");
        potAmountLabel.setSize(240, 36);
        potAmountLabel.setAlignment(Align.center);

        functionButtons = new LinkedList<>();
        // Order matters: layoutUI places these three buttons by index 0, 1 and 2.
        addFunctionalButton(getCode() + "_rank", new ShowMiniPokerRemoteDataCallback(this, "LIST_TOP_PLAYER"));
        addFunctionalButton(getCode() + "_history", new ShowMiniPokerRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton(getCode() + "_help", new ShowMiniPokerHelpCallback(cardSymbols, getBetAmountValues()));

        quickSpinCheckBox = createCheckBox(GU.getString("SLOT.QUICK_SPIN"), false);
        // Quick spin is restored from preferences; auto spin is not stored and always starts
        // unchecked.
        quickSpinCheckBox.setChecked(getPreferences().getBoolean("quickSpin", false));
        GU.addClickCallback(quickSpinCheckBox, new Callback() {
            @Override
            public void call() {
                Preferences prefs = getPreferences();
                prefs.putBoolean("quickSpin", quickSpinCheckBox.isChecked());
                prefs.flush();
            }
        });
        // Inverted puts the caption to the left of the box.
        autoSpinCheckBox = createCheckBox(GU.getString("SLOT.AUTO_SPIN"), true);
        GU.addClickCallback(autoSpinCheckBox, new Callback() {
            @Override
            public void call() {
                // Locks bet and spin buttons while auto spin is on. autoSpin(0) then starts at
                // once; if the reels are already turning, spinCallback ignores it and
                // spinningChanged continues the chain.
                updateButtonsState();

                autoSpin(0);
            }
        });

        Drawable spinButtonDrawable = GU.getDrawable(getCode() + "_spin_button");
        spinButton = new VisImageButton(spinButtonDrawable);
        spinButton.setSize(spinButtonDrawable.getMinWidth(), spinButtonDrawable.getMinHeight());
        GU.addClickCallback(spinButton, spinCallback);

        Drawable drawable = GU.getDrawable(getCode() + "_spin_handler");
        btnSpinHandler = new VisImage(drawable);
        btnSpinHandler.setSize(drawable.getMinWidth(), drawable.getMinHeight());

        drawable = GU.getDrawable("close");
        closeButton = new VisImageButton(drawable);
        closeButton.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        GU.addClickCallback(closeButton, new Callback() {
            @Override
            public void call() {
                hide();
            }
        });

        // Each image fades in 0.2 s after the one above it and shrinks with depth. Image 2 has a
        // 0.4 s delay and scale 1/1.4 ≈ 0.71.
        spinGuideGroup = new Group();
        drawable = GU.getDrawable(getCode() + "_spin_guide");
        float offsetY = 0;
        for (int i = 0; i < 3; i++) {
            Image img = new Image(drawable);
            float delayPerImage = i * 0.2f;
            img.setScale(1.0f / (delayPerImage + 1));
            img.setOrigin(Align.center);
            img.setPosition(0, offsetY, Align.center);
            // Steps down by the scaled height so the shrinking images stay stacked edge to edge.
            offsetY -= drawable.getMinHeight() * img.getScaleY();
            img.addAction(Actions.sequence(
                    Actions.alpha(0.1f),
                    Actions.delay(delayPerImage),
                    Actions.forever(Actions.sequence(
                            Actions.alpha(1.0f, 0.2f),
                            Actions.delay(0.25f),
                            Actions.alpha(0.1f, 0.2f),
                            Actions.delay(1))))
            );
            spinGuideGroup.addActor(img);
        }

        // Promotions are requested once per dialog; when the reply lands the first unexpired one
        // is shown.
        retrievePromotion(new Callback() {
            @Override
            public void call() {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            }
        });
        // Polls the pot forever, every 5 seconds, and only while the dialog is on a stage and
        // acting.
        addAction(Actions.forever(
                Actions.sequence(
                        Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            //don't retrieve too fast.
                                            if (System.currentTimeMillis() - lastRetrievePotAmountTime < 5 * 1000) {
                                                return;
                                            }
                                            //visible check
                                            Group parent = MiniPokerDialog.this;
                                            // Walks up to the root so a hidden parent window also
                                            // stops the polling.
                                            while (parent != null) {
                                                if (!parent.isVisible()) {
                                                    return;
                                                }
                                                parent = parent.getParent();
                                            }

                                            retrievePotAmount();
                                        }
                                    }
                        ),
                        Actions.delay(5)
                )
        ));
    }

    private void spin() throws Exception {
        // Anonymous players get the login prompt, and auto spin is switched off so the chain does
        // not keep prompting.
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }
        // Checked again because a scheduled auto spin can arrive while the reels still turn.
        if (slotMachine.isSpinning()) {
            return;
        }

        CPlayer player = GU.getCPlayer();

        int betAmount = getBetAmount();
        // Affordability is checked against the available balance, while the deduction below
        // changes the chip balance. A failed check also stops auto spin.
        if (player.getChipAvailableBalance() < betAmount) {
            String currencyName = GU.getString("MONEY_UNIT." + 0);
            displayMessage(StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"), "$currency$", currencyName), "large", 3.0f);
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }

        //deduct the bet locally before the server replies.
        player.setChipBalance(player.getChipBalance() - betAmount);

        // The payload is a zero byte then the bet int; GET_POT_AMOUNT writes these in the opposite
        // order, so each order must be kept as it is.
        OutboundMessage message = new OutboundMessage(getUpperCaseCode() + ".SPIN");
        message.writeByte((byte) 0);
        message.writeInt(betAmount);

        // The pot from the reply is applied only if no pot retrieve has happened since the spin
        // was sent. This stops an older value from overwriting a newer poll result.
        final long spinRetrievePotAmountTime = lastRetrievePotAmountTime;
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                // Fields are read in wire order: reel symbols, band index, an ignored int, win
                // amount, pot amount and jackpot flag.
                byte[] reelSymbols = response.readBytes();
                final byte bandIndex = response.readByte();
                response.readInt(); // unused
                final long winAmount = response.readLong();
                final long potAmount = response.readLong();
                final boolean isJackpot = response.readByte() == 1;

                // Converts server card ids to local ones and wraps each in its own one-element
                // array, so every reel receives a single target symbol.
                byte[] ids = CardUtil.svrIdsToIds(reelSymbols);

                byte[][] symbols = new byte[ids.length][];
                for (int i = 0; i < symbols.length; i++) {
                    symbols[i] = new byte[]{ids[i]};
                }

                // Set before the animation starts so spinningChanged and the win displays see this
                // spin's value.
                spinExtraDuration = getEndingDuration(winAmount, isJackpot);

                // The result display is scheduled for the moment animateSpin reports, 1 or 2.5
                // seconds, so wins appear as the reels settle.
                GU.schedule(new Callback() {
                    @Override
                    public void call() {
                        if (lastRetrievePotAmountTime == spinRetrievePotAmountTime) {
                            potAmountLabel.setValue(potAmount);

                            lastRetrievePotAmountTime = System.currentTimeMillis();
                        }

                        // A zero win shows nothing; the jackpot flag picks the large screen-wide
                        // celebration.
                        if (winAmount > 0) {
                            if (isJackpot) {
                                animateJackpot(bandIndex, winAmount);
                            } else {
                                animateNormalWin(bandIndex, winAmount);
                            }
                        }
                    }
                }, animateSpin(symbols));

            }
        }, true, true);

    }

    /**
     * The band image for the hand's bandIndex fades in for 0.25 s, holds for spinExtraDuration -
     * 0.5 and fades out for 0.25 s, so it lasts exactly spinExtraDuration. A normal win holds 3.0
     * s, or 1.25 s with quick spin.
     */
    protected void animateNormalWin(byte bandIndex, long winAmount) {
        Drawable drawable = GU.getDrawable("poker_band@" + bandIndex);
        Image image = new Image(drawable);
        image.setOrigin(Align.center);
        image.setPosition(0, -90, Align.center);
        float duration = 0.25f;
        image.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, duration), Actions.delay(spinExtraDuration - 0.5f), Actions.alpha(0, duration), Actions.removeActor()));
        addToRoot(image, false);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("n-vegas_slot-medium");

        // No background actor is passed, so only the amount label grows and fades.
        displayMessage("+" + StringUtil.formatMoney(winAmount), labelStyle, null, spinExtraDuration);
    }

    private VisLabel createAnimatedWinAmountLabel(long winAmount) {
        String text = "+" + StringUtil.formatLongMoney(winAmount);
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("n-vegas_slot-large");
        VisLabel winAmountLb = new VisLabel(text, labelStyle);
        winAmountLb.setPosition(0, 0, Align.center);
        winAmountLb.setAlignment(Align.center);
        return winAmountLb;
    }

    /**
     * Builds the amount and currency icon on the stage rather than in the dialog, centred on the
     * screen. showAnimation's callback removes them after spinExtraDuration.
     */
    protected void animateJackpot(byte bandIndex, long winAmount) {
        GU.playSound(getCode() + "_jackpot");
        final Table amountGroup = new Table();
        amountGroup.defaults().space(4);
        amountGroup.setTransform(true);

        int currencyCode = getCurrency();
        Drawable dr = GU.getDrawable("ic_currency_" + currencyCode);
        amountGroup.add(createAnimatedWinAmountLabel(winAmount));
        // Scales the currency icon to 74 pixels high while keeping its aspect; a 50x100 icon
        // becomes 37x74.
        amountGroup.add(new VisImage(dr)).size(dr.getMinWidth() * 74 / dr.getMinHeight(), 74);

        amountGroup.pack();
        amountGroup.setOrigin(Align.center);

        // Positioned at the screen centre, then shifted down together with the other pieces below.
        final ParticleEffectActor chipEffect = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
        chipEffect.getEffect().setPosition(GU.clientHW(), GU.clientHH());
        GU.getStage().addActor(chipEffect);

        Actor animation = GU.showAnimation("slot_effect_jackpot", spinExtraDuration, new Callback() {
            @Override
            public void call() {
                amountGroup.remove();
                if (chipEffect != null) {
                    chipEffect.remove();
                }
            }
        }, GU.getAtlas());

        GU.getStage().addActor(amountGroup);

        // Base scale is 0.5, shrunk further when the group is wider than 620 so the scaled width
        // stays within 310. An 800-wide group gets 0.775 * 0.5 = 0.3875, which is 310 pixels.
        float maxWidth = 620;
        float scale = 0.5f;
        float extraScale = 1;
        if (amountGroup.getWidth() > maxWidth) {
            extraScale = maxWidth / amountGroup.getWidth();
            scale *= extraScale;
        }

        amountGroup.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(scale, scale, 0.5f)));
        // The amount sits 152 pixels below the screen centre; the animation and chip effect are
        // moved down only 76.
        amountGroup.setPosition(GU.clientHW(), GU.clientHH() - 76 + -76, Align.center);

        animation.setScale(0.5f);
        animation.moveBy(0, -76);

        chipEffect.moveBy(0, -76);
    }

    /**
     * A win shows for 3.5 s and a loss for 1.0 s. Quick spin halves these for non-jackpot results:
     * a quick win gets 1.75 s, while a quick jackpot keeps 3.5 s.
     */
    public float getEndingDuration(long winAmount, boolean isJackpot) {
        float duration = winAmount > 0 ? 3.5f : 1.0f;
        if (!isJackpot && quickSpinCheckBox.isChecked()) {
            return duration / 2;
        }
        return duration;
    }

    /**
     * Starts the reels toward the given symbols and returns how long to wait before showing the
     * result: 1 s with quick spin, otherwise 2.5 s.
     */
    protected float animateSpin(byte[][] symbols) {
        boolean quickSpin = quickSpinCheckBox.isChecked();
        int speed = quickSpin ? 4 : 12;
        slotMachine.spin(speed, 40, quickSpin ? 0.1f : 0.2f, symbols);
        return quickSpin ? 1 : 2.5f;
    }

    public Image createBg() {
        // Loads a new texture named after getCode; the previous reference, if any, is overwritten
        // without disposal.
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        return new VisImage(bgTexture);
    }

    public void destroyBg() {
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    /**
     * Leaving the stage, which is signalled by a null stage, releases the background texture.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            destroyBg();
        }
    }

    @Override
    public void resize(boolean atOpenTime) {
        super.resize(atOpenTime);
        // Keeps the dialog centred on the client area, 50 pixels above the middle.
        setPosition(GU.clientHW(), GU.clientHH() + 50, Align.center);
    }

    @Override
    protected void layoutUI(boolean atOpenTime) {
        // Children are drawn in the order they are added, so the background goes first.
        // Display-only actors get touch disabled so they never take clicks.
        addToRoot(bg, true);
        addToRoot(slotMachine, false);
        for (Button betAmountButton : betAmountButtons) {
            addToRoot(betAmountButton, true);
        }
        for (Button btn : functionButtons) {
            addToRoot(btn, true);
        }
        addToRoot(quickSpinCheckBox, true);
        addToRoot(autoSpinCheckBox, true);
        addToRoot(btnSpinHandler, true);
        addToRoot(spinButton, true);
        addToRoot(closeButton, true);
        addToRoot(potAmountLabel, false);
        addToRoot(spinGuideGroup, false);
        // Rebuilds the promotion box, which also adds it to the dialog again.
        presentCurrentPromotion();

        slotMachine.setPosition(0, -36, Align.center);

        // All positions are offsets from the dialog's centre, in pixels.
        functionButtons.get(0).setPosition(-352 + 40, -112, Align.center);
        functionButtons.get(1).setPosition(-364 + 40, -36, Align.center);
        functionButtons.get(2).setPosition(-336 + 40, 40, Align.center);

        // Centres the row with 80-pixel spacing. Five bets start at -(4 * 80) / 2 = -160 and end
        // at 160.
        float beginX = -(betAmountButtons.length - 1) * 80f / 2;
        for (Button button : betAmountButtons) {
            button.setPosition(beginX, -157, Align.center);
            beginX += 80;
        }

        potAmountLabel.setPosition(0, 80, Align.center);

        autoSpinCheckBox.setPosition(260, -152, Align.center);
        quickSpinCheckBox.setPosition(-260, -152, Align.center);
        closeButton.setPosition(246, 130, Align.center);
        // The handle flips around this origin when spinCallback scales it to -1 on Y.
        btnSpinHandler.setOrigin(20, 28);

        // The handle's bottom sits 20 pixels below spinHandlerY, and the spin button is centred
        // spinHandlerHeight above it.
        btnSpinHandler.setPosition(spinHandlerX, spinHandlerY - 20, Align.bottom);
        spinButton.setPosition(spinHandlerX, spinHandlerY + spinHandlerHeight, Align.center);

        // The guide arrows hang from 4 pixels above the handle's bottom edge.
        spinGuideGroup.setPosition(spinHandlerX, btnSpinHandler.getY() + 4, Align.top);
    }

    /**
     * Builds a toggle image button whose caption is a child label, so the caption moves with the
     * button.
     */
    protected Button createCheckBox(String text, boolean inverted) {
        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.imageUp = GU.getDrawable(getCode() + "_radio");
        style.imageChecked = GU.getDrawable(getCode() + "_radio_ck");

        VisImageButton checkBox = new VisImageButton(style);
        checkBox.setSize(style.imageUp.getMinWidth(), style.imageUp.getMinHeight());

        VisLabel label = new VisLabel(text, "small");
        // When inverted, the caption is right-aligned and ends 8 pixels left of the box; otherwise
        // it starts 8 pixels right of the box. Either way it wraps within 96 pixels.
        if (inverted) {
            label.setAlignment(Align.right);
        }
        label.setWidth(96);
        label.setWrap(true);

        // Half the box height plus 2 pixels, which lines the caption up with the box's middle.
        float fontHH = checkBox.getHeight() / 2 + 2;
        if (inverted) {
            label.setPosition(-8, fontHH, Align.right);
        } else {
            label.setPosition(checkBox.getWidth() + 8, fontHH, Align.left);
        }
        checkBox.addActor(label);

        return checkBox;
    }

    public void addFunctionalButton(final String iconCode, Callback clickCallback) {
        VisImageButton button = UI.createImageButton(GU.getDrawable(iconCode), clickCallback);
        // Named after its icon code so the button can be found by name in the actor tree.
        button.setName("function_" + iconCode);
        functionButtons.add(button);
    }

    /**
     * Does nothing unless auto spin is checked; spinCallback itself skips the call if a spin is
     * still running.
     */
    private void autoSpin(float delay) {
        if (autoSpinCheckBox.isChecked()) {
            GU.schedule(spinCallback, delay);
        }
    }

    /**
     * The timestamp is taken when the request is sent, not when it is answered. A spin reply
     * arriving later therefore sees a changed stamp and leaves the pot label alone.
     */
    public synchronized void retrievePotAmount() {
        try {
            OutboundMessage message = new OutboundMessage(getUpperCaseCode() + ".GET_POT_AMOUNT");
            message.writeInt(getBetAmount());
            message.writeByte((byte) 0);
            GU.send(message, new ResponseProcessor() {
                @Override
                public void process(InboundMessage reply) throws Exception {
                    // A poll's reply is applied unconditionally, without the stamp check the spin
                    // reply does.
                    final long potAmount = reply.readLong();
                    potAmountLabel.setValue(potAmount);
                }
            }, false, false);

            lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (IOException e) {
            GU.handleException(e);
        }
    }

    /**
     * Bets and the spin button accept input only when auto spin is off.
     */
    public void updateButtonsState() {
        for (Button betAmountButton : betAmountButtons) {
            setButtonEnabled(betAmountButton, !autoSpinCheckBox.isChecked());
        }
        setButtonEnabled(spinButton, !autoSpinCheckBox.isChecked());
    }

    /**
     * Sets both touchability and the disabled flag, so input is blocked and the disabled look is
     * shown.
     */
    public void setButtonEnabled(Button button, boolean enabled) {
        button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        button.setDisabled(!enabled);
    }

    public void addToRoot(Actor actor, boolean enabledTouch) {
        addActor(actor);
        if (!enabledTouch) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    public int[] getBetAmountValues() {
        return betAmountValues;
    }

    /**
     * Preferences are stored under getCode(), so a dialog with another code keeps separate bet and
     * quick spin settings.
     */
    public Preferences getPreferences() {
        return Gdx.app.getPreferences(getCode());
    }

    /**
     * Uses a named label style from the skin with the headline background behind the text.
     */
    public void displayMessage(String text, String style, float duration) {
        displayMessage(text, VisUI.getSkin().get(style, Label.LabelStyle.class), new VisImage(GU.getDrawable("bg_headline")), duration);
    }

    /**
     * Grows from zero over a quarter of the duration, holds for half, then fades while doubling in
     * size and removes itself. A 3-second message takes 0.75 s, holds 1.5 s, then 0.75 s.
     */
    public void displayMessage(String text, Label.LabelStyle labelStyle, Actor background, float duration) {
        VisLabel label = new VisLabel(text, labelStyle);
        label.setColor(new Color(0xffcc00ff));
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setPosition(0, 0, Align.center);

        Group group = new Group();
        group.setOrigin(Align.center);

        if (background != null) {
            // The background is at least 280 pixels wide, or 1.2 times the label width, and 8
            // pixels taller than the label.
            background.setSize(Math.max(label.getWidth() * 1.2f, 280), label.getHeight() + 8);
            background.setPosition(0, 0, Align.center);
            group.addActor(background);
        }

        group.addActor(label);
        group.setPosition(0, -32, Align.center);
        group.setScale(0, 0);
        addActor(group);

        float duration1 = duration / 4;
        float duration2 = duration / 2;
        group.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, duration1), Actions.delay(duration2),
                Actions.parallel(Actions.alpha(0, duration1), Actions.scaleTo(2, 2, duration1)), Actions.removeActor()));

        group.setTouchable(Touchable.disabled);
    }

    /**
     * Relies on the bet group always having a checked button, which its default minimum of one
     * keeps.
     */
    public int getBetAmount() {
        return (Integer) betAmountButtonGroup.getChecked().getUserObject();
    }

    public String getUpperCaseCode() {
        return getCode().toUpperCase();
    }

    public void retrievePromotion(final Callback callback) {
        OutboundMessage message = new OutboundMessage(getUpperCaseCode() + ".GET_PROMOTION");

        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage r) throws Exception {
                // Each entry is read as a start time, a duration and an ASCII title. The
                // server-minus-local clock offset is passed along so each promotion can compute
                // local times.
                List<Promotion> promotions = new LinkedList<Promotion>();
                long serverTime = r.readLong();
                long offset = serverTime - System.currentTimeMillis();
                byte count = r.readByte();
                for (int i = 0; i < count; i++) {
                    long startTime = r.readLong();
                    Date startDate = new Date(startTime);
                    long duration = r.readLong();
                    String title = r.readAscii();
                    promotions.add(new Promotion(startDate, offset, duration, title));
                }
                setPromotions(promotions);

                // The callback runs only after the new list is stored, so getCurrentPromotion sees
                // it.
                if (callback != null) {
                    callback.call();
                }
            }
        }, false, true);
    }

    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * Returns the first promotion, in server order, that is not expired, or null when none is
     * left. It also stores the computed state of each promotion it checks.
     */
    public Promotion getCurrentPromotion() {
        long now = System.currentTimeMillis();
        for (Promotion p : getPromotions()) {
            p.lastState = p.computeState(now);
            if (p.lastState != Promotion.STATE_EXPIRED) {
                return p;
            }
        }
        return null;
    }

    public void presentCurrentPromotion() {
        // Any old box is removed first, so calling this again with no promotion clears the
        // display.
        if (promotionContainer != null) {
            promotionContainer.remove();
            promotionContainer = null;
        }
        if (currentPromotion == null) {
            return;
        }

        promotionContainer = new VisTable();
        promotionContainer.pad(4, 8, 4, 8).background(UI.tint("box", Color.BLACK));
        addToRoot(promotionContainer, false);

        VisLabel titleLabel = new VisLabel(currentPromotion.title, "n-b-x-large-yellow");
        // The title is 36 pixels high with a top pad of -36.
        promotionContainer.add(titleLabel).height(36).padTop(-36).row();

        VisLabel remainingLabel = new VisLabel("", "small");
        remainingLabel.setAlignment(Align.center);
        remainingLabel.setSize(96, 22);

        Color remainingTextColor;
        String remainingText;
        Actor sub;
        // An upcoming promotion shows its start date in red; a running one shows a green label and
        // a countdown to its local end time.
        if (currentPromotion.lastState == Promotion.STATE_COMMING) {
            remainingTextColor = Color.RED;
            remainingText = "SLOT.EVENT.COMING";
            sub = remainingLabel;
            remainingLabel.setText(StringUtil.formatDate(currentPromotion.startTime, "dd/MM HH:mm"));
        } else {
            remainingTextColor = Color.GREEN;
            remainingText = "SLOT.EVENT.LEFT";
            // The countdown length is the remaining time in milliseconds from now.
            DigitalCountdown countdown = new DigitalCountdown(currentPromotion.localEndTime - System.currentTimeMillis(), null, remainingLabel);
            countdown.setShowHour(true);
            countdown.setSize(remainingLabel.getWidth(), remainingLabel.getHeight());
            remainingLabel.setPosition(0, 0);
            sub = countdown;
        }

        VisLabel timeLeftLb = new VisLabel(GU.getString(remainingText), "small", remainingTextColor);
        promotionContainer.add(timeLeftLb).height(22).row();
        promotionContainer.add(sub).height(22);

        promotionContainer.pack();

        // Only a running promotion pulses, scaling up by 20% around its bottom edge every 3
        // seconds.
        if (currentPromotion.lastState != Promotion.STATE_COMMING) {
            promotionContainer.setTransform(true);
            promotionContainer.setOrigin(Align.bottom);
            promotionContainer.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.25f),
                    Actions.scaleTo(1f, 1f, 0.25f),
                    Actions.delay(2.5f))));
        }

        layoutPromotion();
    }

    /**
     * Checks the shown promotion every frame. When it expires the next unexpired one takes its
     * place, and when it moves from upcoming to running the box is rebuilt.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (currentPromotion != null) {
            long now = System.currentTimeMillis();
            int state = currentPromotion.computeState(now);
            if (state == Promotion.STATE_EXPIRED) {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            } else if (state != currentPromotion.lastState) {
                currentPromotion.lastState = state;
                presentCurrentPromotion();
            }
        }
    }

    protected void layoutPromotion() {
        promotionContainer.setPosition(-280, 96, Align.center);
    }

    /**
     * This code is the prefix for asset names, server message names and the preferences file.
     */
    public String getCode() {
        return "mini_poker";
    }

    /**
     * Selects the ic_currency_ icon shown next to the jackpot amount.
     */
    public int getCurrency() {
        return 0;
    }

}
