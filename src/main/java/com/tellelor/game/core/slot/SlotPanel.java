/*
 * Builds and runs a slot machine screen as a scene2d Group. init creates the balance, pot,
 * total-bet, bet-line, spin and auto-spin widgets from subclass hooks, adds them in a fixed order,
 * then polls the pot amount every five seconds. Bet lines, payouts, chest items and promotions
 * come from server replies that retrieveConfig and retrievePromotion parse into static maps keyed
 * by the game code; init reads the bet lines and promotions from them, so both replies must be in
 * first. A spin checks login, selected lines and balance, charges the bet, sends a SPIN request,
 * then animates the reels and the win from the reply. The spinning flag, lastRetrievePotAmountTime
 * and the auto-spin check box tie these steps together, so only one spin runs at a time and auto
 * spins chain after each ending animation.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowSelectBetLineCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberButton;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.game.ui.PolishLineDrawer;
import com.tellelor.game.ui.RemoteDataPanel;
import com.tellelor.game.ui.RemoteDataPanel.Column;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextButton.VisTextButtonStyle;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Subclasses supply styles, paddings, reel, line and symbol counts, the reel animation and the
 * promotion layout through the abstract methods; the protected and public defaults below can be
 * overridden per game.
 */
public abstract class SlotPanel extends Group {

    /**
     * One chest prize parsed by retrieveConfig; rate is the wire integer divided by 100, so 150
     * becomes 1.5.
     */
    public static class ChestItem {
        public float rate;
        public byte prizeType;
        public String desc;
    }

    /**
     * Game data is stored per game code in static maps, so every panel built with the same code
     * sees the same bet lines, payouts, promotions and chest items, and a later retrieve replaces
     * them for all of those panels.
     */
    private static final Map<String, ChestItem[]> chestItemsByGameCode = new HashMap<>();
    private static final Map<String, Map<Byte, BetLine>> betLineDataByGameCode = new HashMap<>();
    private static final Map<String, List<Payout>> payoutsByGameCode = new HashMap<>();
    private static final Map<String, List<Promotion>> promotionsByGameCode = new HashMap<>();

    public final String code;
    /**
     * Symbol drawables indexed by symbol id; init fills this before creating the slot machine
     * because createSlotMachine passes this array.
     */
    public Drawable[] symbols;

    public SlotMachine slotMachine;

    public Button[] betLineButtons;
    /**
     * Line shown while hovering over or after touching a bet line button; kept so the previous one
     * can be removed before a new one is shown.
     */
    private PolishLineDrawer betLineDrawer;

    public Button spinButton;
    public Button autoSpinCheckBox;

    public Button selectBetLineButton;

    public Label totalBetLabel;

    public AnimatedNumberLabel potAmountLabel;
    public AnimatedNumberButton availableBalanceButton;
    public AnimatedNumberLabel winAmountLabel;
    public AnimatedNumberLabel remainSpinLabel;
    public AnimatedNumberLabel remainChestLabel;

    /**
     * Time of the last pot refresh; the poll in init skips while it is under 5000 ms old, and spin
     * uses it to tell whether a poll happened while the reels turned.
     */
    private long lastRetrievePotAmountTime;

    /**
     * Seconds the ending animation lasts, set from getEndingDuration on each spin reply; it also
     * delays the next auto spin and sets the length of the win animation.
     */
    public float spinExtraDuration;

    /**
     * True from the moment a spin is charged until the reply fails or the post-spin delay in
     * createSlotMachine ends, so it covers the network wait that slotMachine.isSpinning does not.
     */
    public boolean spinning = false;
    /**
     * Shared by the spin button and autoSpin so both enter spin the same way.
     */
    private Callback spinCallback = new Callback() {
        @Override
        public void call() throws Exception {
            spin();
        }
    };
    /**
     * Set while a message is on screen; displayMessage drops new messages until the current one
     * finishes.
     */
    public boolean isDisplayingMessage = false;
    /**
     * Allowed bet amounts in server order; retrieveConfig fills it and it is null until then, so
     * getBetAmountIndex needs that reply first.
     */
    private int[] betAmountValues;
    /**
     * Promotion being shown, chosen by getCurrentPromotion and replaced in act when it expires.
     */
    public Promotion currentPromotion;
    public Table promotionContainer;

    protected SlotPanel(String code) {
        this.code = code;
    }

    /**
     * Widgets are created before the symbols and the slot machine, then added as children in this
     * order; the order matters because showBetLine inserts lines at child index 1. Labels and the
     * machine are made untouchable. Needs the bet line map from retrieveConfig and the promotion
     * list from retrievePromotion already stored for this code.
     */
    public void init() {
        availableBalanceButton = createAvailableBalanceButton();
        availableBalanceButton.setName("cplayerChipBalance");
        GU.addClickCallback(availableBalanceButton, new ShowRechargeCallback(null));
        potAmountLabel = createPotAmountLabel();
        totalBetLabel = createTotalBetLabel();
        betLineButtons = createBetLineButtons();
        selectBetLineButton = createSelectBetLineButton();
        GU.addClickCallback(selectBetLineButton, new Callback() {
            @Override
            public void call() throws Exception {
                new ShowSelectBetLineCallback(SlotPanel.this).call();
            }
        });
        spinButton = createSpinButton();
        GU.addClickCallback(spinButton, spinCallback);
        autoSpinCheckBox = createAutoSpinCheckBox();
        // Toggling the check box starts a spin at once if none is running, and locks or unlocks
        // the manual controls.
        GU.addClickCallback(autoSpinCheckBox, new Callback() {
            @Override
            public void call() throws Exception {
                autoSpin();
                updateButtonsState();
            }
        });
        symbols = getSlotSymbols();
        slotMachine = createSlotMachine();
        addToRoot(availableBalanceButton, true);
        addToRoot(potAmountLabel, false);
        addToRoot(totalBetLabel, false);
        addToRoot(slotMachine, false);
        addToRoot(autoSpinCheckBox, true);
        addToRoot(spinButton, true);
        addToRoot(selectBetLineButton, true);
        for (Button bet : betLineButtons) {
            addToRoot(bet, true);
        }
        addFunctionalButtons();
        // The pot is loaded once without animation; the repeating action below then refreshes it
        // with animation.
        currentPromotion = getCurrentPromotion();
        updateSelectedBetLineCount();
        retrievePotAmount(false);
        // Runs every 5 s, but skips the refresh when one happened under 5000 ms ago (for example
        // right after a spin result) or when this panel or any ancestor is hidden, so a hidden
        // screen makes no poll requests.
        addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastRetrievePotAmountTime < 5000) {
                    return;
                }
                for (Group parent = SlotPanel.this; parent != null; parent = parent.getParent()) {
                    if (!parent.isVisible()) {
                        return;
                    }
                }
                retrievePotAmount(true);
            }
        }), Actions.delay(5))));
    }

    /**
     * Loads one drawable per symbol id, from 0 to getNumOfSprite() - 1, by the name that
     * formatSymbolName builds.
     */
    private Drawable[] getSlotSymbols() {
        Drawable[] slotSymbols = new Drawable[getNumOfSprite()];
        for (int i = 0; i < slotSymbols.length; i++) {
            slotSymbols[i] = GU.getDrawable(formatSymbolName(i));
        }
        return slotSymbols;
    }

    /**
     * Name is the game code, then "_pc@", then the index formatted with the "00" pattern.
     */
    protected String formatSymbolName(int i) {
        return getCode() + "_pc@" + StringUtil.format(i, "00");
    }

    /**
     * While auto spin is checked, the bet line, select and spin buttons are all locked, so the
     * line set cannot change between chained spins; unchecking unlocks them.
     */
    public void updateButtonsState() {
        for (Button button : betLineButtons) {
            setButtonEnabled(button, !autoSpinCheckBox.isChecked());
        }
        setButtonEnabled(selectBetLineButton, !autoSpinCheckBox.isChecked());
        setButtonEnabled(spinButton, !autoSpinCheckBox.isChecked());
    }

    /**
     * Ignores null. Sets touchable as well as the disabled flag, because an untouchable actor
     * receives no events at all, which also stops the hover listeners on bet line buttons.
     */
    public void setButtonEnabled(Button btn, boolean enabled) {
        if (btn == null) {
            return;
        }
        btn.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        btn.setDisabled(!enabled);
    }

    /**
     * Untouchable children let touches fall through to whatever lies beneath them.
     */
    public void addToRoot(Actor actor, boolean touchable) {
        addActor(actor);
        if (!touchable) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    /**
     * When the reels stop, waits spinExtraDuration plus 0.25 s before clearing spinning and trying
     * the next auto spin; after a big win (5 s) the next spin starts 5.25 s later, once the win
     * animation is over.
     */
    public SlotMachine createSlotMachine() {
        return new SlotMachine(symbols, getReelCount(), 1f, getLineCount(), getMachineHSpace(), getMachineVSpace()) {
            @Override
            protected void spinningChanged() {
                super.spinningChanged();
                if (!isSpinning()) {
                    GU.schedule(new Callback() {
                        @Override
                        public void call() throws Exception {
                            spinning = false;
                            autoSpin();
                        }
                    }, spinExtraDuration + 0.25f);
                }
            }
        };
    }

    /**
     * One button per bet line, in the map's iteration order, which is the server order for maps
     * built by retrieveConfig; the style is created once and shared by all the buttons.
     */
    public Button[] createBetLineButtons() {
        Button[] betLineBtns = new Button[getBetLineById().size()];
        VisTextButtonStyle btnStyle = createBetLineButtonStyle();
        int i = 0;
        for (final Map.Entry<Byte, BetLine> entry : getBetLineById().entrySet()) {
            betLineBtns[i++] = createBetLineButton(entry.getValue(), btnStyle);
        }
        return betLineBtns;
    }

    /**
     * Hovering shows the line. Leaving removes it unless the pointer moves onto a child of the
     * button. A touch shows it again, saves the line state and refreshes the line count and total
     * bet. The button is linked to the BetLine before loadState runs, so loadState can reach it.
     */
    public Button createBetLineButton(final BetLine betLine, final VisTextButtonStyle btnStyle) {
        final VisTextButton button = new VisTextButton(String.valueOf(betLine.id), btnStyle);
        // Sized to the minimum size of the up drawable.
        button.setSize(btnStyle.up.getMinWidth(), btnStyle.up.getMinHeight());
        button.setUserObject(betLine);
        button.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x,
                    float y, int pointer, Actor fromActor) {
                BetLine line = (BetLine) button.getUserObject();
                presentBetLine(line.id);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (toActor != null && toActor.isDescendantOf(button)) {
                    return;
                }
                removeBetLine();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                BetLine line = (BetLine) button.getUserObject();
                presentBetLine(line.id);
                line.saveState(SlotPanel.this);
                updateSelectedBetLineCount();
                super.touchUp(event, x, y, pointer, mouseButton);
            }
        });
        betLine.button = button;
        betLine.loadState(this);
        return button;
    }

    public abstract VisTextButtonStyle createAvailableBalanceButtonStyle();

    public abstract VisTextButtonStyle createBetLineButtonStyle();

    public abstract int getBetAmount();

    public abstract int getLineCount();

    public abstract int getNumOfSprite();

    /**
     * The key "RESET" gets a red background; any other key gets a yellow one.
     */
    protected VisTextButtonStyle getSelectBetLineButtonStyle(String key) {
        VisTextButtonStyle style = new VisTextButtonStyle();
        style.up = GU.getDrawable(key.equals("RESET") ? "btn_red" : "btn_yellow");
        style.font = GU.getFont("b-medium");
        return style;
    }

    public AnimatedNumberButton createAvailableBalanceButton() {
        return new AnimatedNumberButton(GU.getCPlayer().getChipAvailableBalance(), createAvailableBalanceButtonStyle());
    }

    public abstract LabelStyle createPotAmountLabelStyle();

    public AnimatedNumberLabel createPotAmountLabel() {
        return new AnimatedNumberLabel(0, createPotAmountLabelStyle());
    }

    public abstract LabelStyle createTotalBetLabelStyle();

    public Label createTotalBetLabel() {
        return new Label("", createTotalBetLabelStyle());
    }

    public abstract Button createSelectBetLineButton();

    public Button createSpinButton() {
        Drawable upDrawable = GU.getDrawable(getCode() + "_btn_spin");
        VisImageButton visImageButton = new VisImageButton(upDrawable);
        visImageButton.setSize(upDrawable.getMinWidth(), upDrawable.getMinHeight());
        return visImageButton;
    }

    public abstract Button createAutoSpinCheckBox();

    /**
     * Index of the current bet amount in betAmountValues, or -1 when it is absent.
     */
    public int getBetAmountIndex() {
        return getBetAmountIndex(getBetAmount());
    }

    /**
     * Linear search that returns the first match and -1 for an unknown amount; betAmountValues
     * must already be set.
     */
    public int getBetAmountIndex(int amount) {
        for (int i = 0; i < betAmountValues.length; i++) {
            if (betAmountValues[i] == amount) {
                return i;
            }
        }
        return -1;
    }

    public int[] getBetAmountValues() {
        return betAmountValues;
    }

    /**
     * The promotion box is rebuilt before the bet line buttons are placed.
     */
    public void layoutUI() throws Exception {
        presentCurrentPromotion();
        updateLineButtonPosition();
    }

    /**
     * Places the buttons in two columns beside the machine, even indexes on the left and odd on
     * the right, with pairs stepping down from the top. With 20 lines, betLineRows is 9; for a 300
     * high machine with vpad 10 the step is 320 / 9, about 35.6, and deltaY runs from 160 down,
     * each step truncated toward zero, so the last row lands at -159. With one or two lines both
     * buttons sit at the centre height plus getLineButtonDeltaY.
     */
    public void updateLineButtonPosition() {

        final int betLineRows = (int) Math.ceil(getBetLineById().size() / 2f) - 1;
        final int vpad = getLineButtonVPad();
        final int hpad = getLineButtonHPad();
        int deltaX = (int) (slotMachine.getWidth() / 2f + hpad);
        int deltaY = (betLineRows > 0 ? (int) (slotMachine.getHeight() / 2f + vpad) : 0) + getLineButtonDeltaY();
        float step = betLineRows > 0 ? ((slotMachine.getHeight() + (vpad * 2f)) / betLineRows) : 0;
        Vector2 localCenter = new Vector2(slotMachine.getWidth() / 2f, slotMachine.getHeight() / 2f);
        Vector2 center = slotMachine.localToParentCoordinates(localCenter);
        int i = 0;
        for (Button button : betLineButtons) {
            BetLine betLine = (BetLine) button.getUserObject();
            int dx = (i++ % 2 == 0) ? -deltaX : deltaX;
            float actorCenterX = center.x + dx;
            float actorCenterY = center.y + deltaY;
            // Stores the button centre as the start of its drawn line; the third argument records
            // whether the button is in the left column.
            betLine.setupInitPos(actorCenterX, actorCenterY, dx < 0);
            button.setPosition(center.x + dx, center.y + deltaY, Align.center);
            // move down one row after each right-side button
            deltaY = (int) (deltaY - (i % 2 == 0 ? step : 0));
        }
    }

    public abstract int getLineButtonVPad();

    public abstract int getLineButtonHPad();

    public int getLineButtonDeltaY() {
        return 0;
    }

    public abstract float getMachineVSpace();

    public abstract float getMachineHSpace();

    public abstract int getReelCount();

    /**
     * One preferences file per game code, holding the free-play balance and one pot value per bet
     * amount.
     */
    public Preferences getPreferences() {
        return Gdx.app.getPreferences(getCode());
    }

    /**
     * Returns the first promotion in list order that is not expired, refreshing lastState on each
     * one it checks; returns null when none is left.
     */
    public Promotion getCurrentPromotion() {
        long currentMillis = System.currentTimeMillis();
        for (Promotion promotion : getPromotions()) {
            promotion.lastState = promotion.computeState(currentMillis);
            if (promotion.lastState == Promotion.STATE_EXPIRED) {
                continue;
            }
            return promotion;
        }
        return null;
    }

    /**
     * Drops any previous box, then builds a black box with the title lifted 36 px above it, a
     * status label (red for coming, green for left) and either the start time or a live countdown
     * to localEndTime. Only a promotion not in STATE_COMMING pulses: it scales to 1.2 and back
     * over 0.5 s, then rests 2.5 s, a 3 s cycle around its bottom edge. layoutPromotion then
     * positions the result.
     */
    public void presentCurrentPromotion() {
        if (promotionContainer != null) {
            promotionContainer.remove();
            promotionContainer = null;
        }
        if (currentPromotion == null) {
            return;
        }
        Label title;
        Actor desc;
        Color titleColor;
        promotionContainer = new VisTable();
        promotionContainer.pad(4, 8, 4, 8).background(UI.tint("box", Color.BLACK));
        addActor(promotionContainer);
        title = new VisLabel(currentPromotion.title, "n-b-x-large-yellow");
        promotionContainer.add(title).height(36).padTop(-36).row();
        VisLabel tickLabel = new VisLabel("", "small");
        tickLabel.setAlignment(Align.center);
        tickLabel.setSize(96, 22);
        if (currentPromotion.lastState == Promotion.STATE_COMMING) {
            titleColor = Color.RED;
            desc = tickLabel;
            tickLabel.setText(StringUtil.formatDate(currentPromotion.startTime, "dd/MM HH:mm"));
        }
        else {
            titleColor = Color.GREEN;
            // Countdown length is the remaining local milliseconds at build time.
            DigitalCountdown countdown = new DigitalCountdown(currentPromotion.localEndTime - System.currentTimeMillis(), null, tickLabel);
            desc = countdown;
            countdown.setShowHour(true);
            countdown.setSize(tickLabel.getWidth(), tickLabel.getHeight());
            tickLabel.setPosition(0, 0);
        }
        promotionContainer.add(new VisLabel(GU.getString(currentPromotion.lastState == Promotion.STATE_COMMING ? "SLOT.EVENT.COMING" : "SLOT.EVENT.LEFT"), "small",
                titleColor)).height(22).row();
        promotionContainer.add(desc).height(22);
        promotionContainer.pack();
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

    @Override
    public void act(float delta) {
        super.act(delta);
        if (currentPromotion == null) {
            return;
        }
        long currentMillis = System.currentTimeMillis();
        int state = currentPromotion.computeState(currentMillis);
        if (state == Promotion.STATE_EXPIRED) {
            currentPromotion = getCurrentPromotion();
            presentCurrentPromotion();
            return;
        }
        if (state != currentPromotion.lastState) {
            currentPromotion.lastState = state;
            presentCurrentPromotion();
            return;
        }
    }

    protected abstract void layoutPromotion();

    public String formatBetLineCount(int count) {
        return String.valueOf(count);
    }

    /**
     * Shows the number of checked lines on the select button when it is a TextButton, and the
     * total bet as bet times lines, for example 100 × 20 = 2000.
     */
    public void updateSelectedBetLineCount() {
        int numOfLine = getSelectedBetLines().size();
        int betAmount = getBetAmount();
        if (selectBetLineButton instanceof TextButton) {
            ((TextButton) selectBetLineButton).setText(formatBetLineCount(numOfLine));
        }
        totalBetLabel.setText(StringUtil.formatLongMoney(betAmount * numOfLine));
    }

    /**
     * Replaces the current hover line; an unknown id only clears it.
     */
    private void presentBetLine(byte id) {
        removeBetLine();
        final BetLine betLine = getBetLineById().get(id);
        if (betLine == null) {
            return;
        }
        betLineDrawer = showBetLine(betLine);
    }

    public PolishLineDrawer createBetLine(byte id, float[] points) {
        final NinePatchDrawable drawable = ((NinePatchDrawable) GU.getDrawable("white"));
        return new PolishLineDrawer(points, drawable.tint(VisUI.getSkin().getColor("line" + id)));
    }

    /**
     * Builds a polyline that starts at the button and visits one point per reel. Each x is the
     * reel's x position in this panel's space; each y is zeroPixelY minus the row index times the
     * vertical spacing. With y 50, height 300, 3 rows and spacing 100, zeroPixelY is 50 + (300 +
     * 200) / 2 = 300, so rows 0, 1 and 2 sit at 300, 200 and 100.
     */
    public PolishLineDrawer showBetLine(BetLine betLine) {
        //start at the line button, then one point per reel
        float[] points = new float[betLine.lineIds.length * 2 + 2];
        points[0] = betLine.initPosX;
        points[1] = betLine.initPosY;

        float zeroPixelY = slotMachine.getY() + (slotMachine.getHeight() + (getLineCount() - 1) * getMachineVSpace()) / 2f;

        for (int i = 0; i < betLine.lineIds.length; i++) {
            // When initPosFirst is false, the reel points are written in reverse: for 5 reels,
            // reel 0 lands at index 10 and reel 4 at index 2, right after the button.
            int j = 2 + 2 * (betLine.initPosFirst ? i : (betLine.lineIds.length - i - 1));
            float relativeX = slotMachine.getReels()[i].getX();
            points[j] = relativeX + slotMachine.getX();
            points[j + 1] = zeroPixelY - betLine.lineIds[i] * getMachineVSpace();
        }
        PolishLineDrawer line = createBetLine(betLine.id, points);
        line.setTouchable(Touchable.disabled);
        // Inserted at child index 1, so it draws above the first child and beneath every later
        // one.
        addActorAt(1, line);
        return line;
    }

    /**
     * Removes only the hover line; lines from animateWinLine remove themselves.
     */
    private void removeBetLine() {
        if (betLineDrawer != null) {
            betLineDrawer.remove();
            betLineDrawer = null;
        }
    }

    /**
     * Starts a spin only when no spin is pending, the reels are still and the check box is ticked.
     * It is called on toggle and after each spin ends, which is what makes auto spins chain.
     */
    public void autoSpin() throws Exception {
        if (!spinning && !slotMachine.isSpinning() && autoSpinCheckBox.isChecked()) {
            spinCallback.call();
        }
    }

    /**
     * Anonymous users outside free play are sent to login and auto spin is stopped. The
     * empty-selection and low-balance refusals below reset the check box and buttons the same way,
     * so a refused auto spin does not retry.
     */
    public void spin() throws Exception {

        if (!isFreePlay() && ((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }

        final List<BetLine> selectedBetLines = getSelectedBetLines();
        if (selectedBetLines.isEmpty()) {
            displayMessage(GU.getString("SLOT.BET_LINE_EMPTY"), 2f);
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }

        // Line ids are sent in button order.
        byte[] betLineIds = new byte[selectedBetLines.size()];
        int i = 0;
        for (BetLine betLineData : selectedBetLines) {
            betLineIds[i++] = betLineData.id;
        }
        final CPlayer cplayer = GU.getCPlayer();

        final int betAmount = getBetAmount();
        final long totalBet = betLineIds.length * betAmount;

        // Free spins cover at most one line each, so only the rest is charged. For example, 5 free
        // spins, 10 lines and a bet of 100 give a total of 1000, use all 5 spins and charge 500.
        // The label is reduced only once the busy and balance checks pass.
        if (spinning || slotMachine.isSpinning()) {
            return;
        }
        long chargedBet = totalBet;
        long spinsRemaining = 0;
        if (remainSpinLabel != null) {
            spinsRemaining = Math.min(remainSpinLabel.getValue(), getSelectedBetLines().size());
            chargedBet -= spinsRemaining * betAmount;
        }

        // Free play skips the balance check; its balance is only the local value kept in
        // preferences.
        if (!isFreePlay() && cplayer.getChipAvailableBalance() < chargedBet) {
            String currency = GU.getString("MONEY_UNIT." + getCurrency());
            displayMessage(StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"), "$currency$", currency), 2f);
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }
        if (remainSpinLabel != null) {
            remainSpinLabel.setValue(remainSpinLabel.getValue() - spinsRemaining);
        }

        // Set before charging and sending, so autoSpin and a second press are ignored until the
        // spin finishes.
        spinning = true;
        GU.playSound(getSoundSpinning());
        // Free play charges locally: the balance drops by the charged bet and the pot gains 2 % of
        // it, so a charge of 500 adds 10. The balance is saved, and the pot is saved under its bet
        // amount.
        if (isFreePlay()) {
            float spinToPotAmountRate = 0.02f;
            long newAvailableBalance = availableBalanceButton.getValue() - chargedBet;
            availableBalanceButton.setValue(newAvailableBalance);
            potAmountLabel.setValue((long) (potAmountLabel.getValue() + chargedBet * spinToPotAmountRate));
            Preferences pref = getPreferences();
            pref.putLong("availableBalance", newAvailableBalance);
            pref.putLong("potAmount_" + getBetAmount(), potAmountLabel.getValue());
            pref.flush();
        }
        else {
            // Outside free play, only the cached chip balance is lowered now, before the server
            // answers.
            cplayer.setChipBalance(cplayer.getChipBalance() - chargedBet);
        }

        // Request carries the currency byte, the bet amount, 1 for real play or 0 for free play,
        // then the selected line ids.
        final OutboundMessage msg = new OutboundMessage(getUpperCaseCode() + ".SPIN");
        msg.writeByte((byte) getCurrency());
        msg.writeInt(betAmount);
        msg.writeByte((byte) (isFreePlay() ? 0 : 1));
        msg.write(betLineIds);
        // Copies for the handler, which gives them back on failure.
        final long usedSpins = spinsRemaining, charged = chargedBet;
        GU.send(msg, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean success, String reason) throws Exception {
                // Clearing spinning on failure keeps later spins from being blocked forever. The
                // free spins used and the free-play charge are given back.
                if (!success) {
                    spinning = false;
                    if (remainSpinLabel != null) {
                        remainSpinLabel.setValue(remainSpinLabel.getValue() + usedSpins);
                    }
                    if (isFreePlay()) {
                        availableBalanceButton.setValue(availableBalanceButton.getValue() + charged);
                        getPreferences().putLong("availableBalance", availableBalanceButton.getValue());
                        getPreferences().flush();
                    }
                    return false;
                }

                // Reply is read in this order: reel symbols, an unused int, win, pot, jackpot
                // flag, winning lines as (line id, prize type, rate × 100), big win flag, free
                // spins and free chests.
                byte[] reelStrips = response.readBytes();
                response.readInt();
                long winAmount = response.readLong();
                long potAmount = response.readLong();
                boolean jackpot = response.readByte() == 1;
                Map<Byte, Payout> payoutByLineId = new LinkedHashMap<>();
                byte numWinningLines = response.readByte();
                int i = 0;
                while (i < numWinningLines) {
                    byte lineId = response.readByte();
                    byte prizeType = response.readByte();
                    float rate = response.readInt() / 100f;
                    payoutByLineId.put(lineId, new Payout(null, prizeType, rate));
                    i++;
                }
                boolean isBigWin = response.readByte() == 1;
                byte freeSpin = response.readByte();
                byte freeChest = response.readByte();

                // reelStrips holds rows of numberOfReel bytes, and each reel takes its column from
                // the third, second and first row in that order. With 5 reels, reel 1 gets bytes
                // 11, 6 and 1, so reelStrips must hold at least 3 × numberOfReel bytes.
                final int numberOfReel = slotMachine.getReels().length;
                byte[][] reelStopPositions = new byte[numberOfReel][];
                for (i = 0; i < reelStopPositions.length; i++) {
                    reelStopPositions[i] = new byte[3];
                    int reelIndex = i % numberOfReel;
                    reelStopPositions[i][0] = reelStrips[numberOfReel * 2 + reelIndex];
                    reelStopPositions[i][1] = reelStrips[numberOfReel + reelIndex];
                    reelStopPositions[i][2] = reelStrips[reelIndex];
                }

                // Set before scheduling, so the delay in createSlotMachine and the win animation
                // use this spin's value.
                spinExtraDuration = getEndingDuration(winAmount, freeSpin, freeChest, isBigWin, jackpot);

                // The pot from this reply is applied only if no poll refreshed the pot while the
                // reels turned, since the poll's value is newer.
                final long spinRetrievePotAmountTime = lastRetrievePotAmountTime;

                // animateSpin starts the reels, and its return value is the delay before this
                // callback runs.
                GU.schedule(
                        new Callback() {
                            @Override
                            public void call() {
                                if (lastRetrievePotAmountTime == spinRetrievePotAmountTime) {
                                    if (isFreePlay()) {
                                        long newAvailableBalance = availableBalanceButton.getValue() + winAmount;
                                        availableBalanceButton.setValue(newAvailableBalance);
                                        Preferences pref = getPreferences();
                                        pref.putLong("availableBalance", newAvailableBalance);
                                        // A free-play jackpot resets the pot to 5000 times the
                                        // bet, the same default that retrievePotAmount uses:
                                        // 500000 at a bet of 100.
                                        if (jackpot) {
                                            potAmountLabel.setValue(getBetAmount() * 5000);
                                            pref.putLong("potAmount_" + getBetAmount(), potAmountLabel.getValue());
                                        }
                                        pref.flush();
                                    }
                                    else {
                                        potAmountLabel.setValue(potAmount);
                                    }
                                    // Marks a fresh refresh so the poll in init waits another 5 s.
                                    lastRetrievePotAmountTime = System.currentTimeMillis();
                                }
                                // The result animation is queued as an action, so it runs on this
                                // panel's next act.
                                addAction(Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateSpinResult(betAmount, winAmount, freeSpin, freeChest, payoutByLineId, jackpot, isBigWin);
                                    }
                                }));
                            }
                        },
                        animateSpin(reelStopPositions)
                );

                return true;
            }
        }, true, true);
    }

    protected abstract float animateSpin(byte[][] reelStopPositions);

    /**
     * Any win, free spin or chest plays the win animation and adds the free spins and chests to
     * their counters. Otherwise the loss path runs with -winAmount, which is zero or more there.
     */
    protected void animateSpinResult(int betAmount, long winAmount, byte freeSpin, byte freeChest, Map<Byte, Payout> payoutByLineId, boolean jackpot,
            boolean bigWin) {
        if (winAmount > 0 || freeSpin > 0 || freeChest > 0) {
            animateWinAmount(betAmount, winAmount, freeSpin, freeChest, payoutByLineId, jackpot, bigWin);
            if (winAmountLabel != null) {
                winAmountLabel.setValue(winAmount);
            }
            if (remainSpinLabel != null) {
                remainSpinLabel.setValue(remainSpinLabel.getValue() + freeSpin);
            }
            if (remainChestLabel != null) {
                remainChestLabel.setValue(remainChestLabel.getValue() + freeChest);
            }
            return;
        }
        animateLostAmount(-winAmount);
    }

    /**
     * Flashes every winning line, then lays out a row of amount plus icon for the win, the free
     * spins and the chests, with a 12 px gap between groups. Each icon keeps its aspect at 74 px
     * high, so a 50 × 100 drawable becomes 37 wide; the chest is 1.5 times wider, 111 high, and
     * pulled left and up. The effect is jackpot over bigwin over win. It lasts spinExtraDuration
     * and removes the row and particles when done. All of it goes on the stage, above the panel.
     */
    public void animateWinAmount(int betAmount, long winAmount, byte freeSpin, byte freeChest, Map<Byte, Payout> payoutByLineId, boolean jackpot, boolean bigWin) {
        GU.playSound("win");
        for (Map.Entry<Byte, Payout> linePayout : payoutByLineId.entrySet()) {
            animateWinLine(linePayout.getKey());
        }
        final Table amountGroup = new Table();
        amountGroup.defaults().space(4);
        amountGroup.setTransform(true);
        float labelHeight = 74;
        byte numbTypeLabel = 0;
        if (winAmount > 0) {
            final Drawable currencyDrawable = GU.getDrawable("ic_currency_" + getCurrency());
            amountGroup.add(createAnimatedWinAmountLabel(winAmount));
            amountGroup.add(new VisImage(currencyDrawable)).size((currencyDrawable.getMinWidth() * labelHeight) / currencyDrawable.getMinHeight(), labelHeight);
            numbTypeLabel++;
        }
        if (freeSpin > 0) {
            if (numbTypeLabel > 0) {
                amountGroup.add().width(12);
            }
            final Drawable spinDrawable = GU.getDrawable(getCode() + "_btn_spin");
            amountGroup.add(createAnimatedWinAmountLabel(freeSpin));
            amountGroup.add(new VisImage(spinDrawable)).size((spinDrawable.getMinWidth() * labelHeight) / spinDrawable.getMinHeight(), labelHeight);
            numbTypeLabel++;
        }
        if (freeChest > 0) {
            if (numbTypeLabel > 0) {
                amountGroup.add().width(12);
            }
            // The chest image is chosen by the bet amount's index in betAmountValues.
            final Drawable chestDrawable = GU.getDrawable("chest@" + getBetAmountIndex(betAmount));
            amountGroup.add(createAnimatedWinAmountLabel(freeChest));
            amountGroup.add(new VisImage(chestDrawable)).size((chestDrawable.getMinWidth() * 1.5f * labelHeight) / chestDrawable.getMinHeight(), labelHeight + 37)
                    .padLeft(-12).padTop(-20);
        }
        amountGroup.pack();
        amountGroup.setOrigin(Align.center);

        String effectName = "win";
        final ParticleEffectActor particleEffectActor;
        if (jackpot) {
            particleEffectActor = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
            particleEffectActor.getEffect().setPosition(GU.clientHW(), GU.clientHH());
        }
        else {
            particleEffectActor = null;
        }
        if (jackpot) {
            effectName = "jackpot";
        }
        else if (bigWin) {
            effectName = "bigwin";
        }

        final Actor winFormAnim = GU.createAnimation("slot_effect_" + effectName, spinExtraDuration, new Callback() {
            @Override
            public void call() {
                amountGroup.remove();
                if (particleEffectActor != null) {
                    particleEffectActor.remove();
                }
            }
        }, GU.getAtlas());

        positionWinAnimation(amountGroup, winFormAnim, particleEffectActor);

        if (jackpot) {
            GU.getStage().addActor(particleEffectActor);
        }
        GU.getStage().addActor(winFormAnim);
        GU.getStage().addActor(amountGroup);
    }

    /**
     * Scales the row down to fit 620 px, so a row 775 px wide gets 0.8, then grows it from 0 over
     * 0.5 s and centres it 152 px below GU.clientHH().
     */
    public void positionWinAnimation(Table amountGroup, Actor winFormAnim, ParticleEffectActor particleEffectActor) {
        float scale = amountGroup.getWidth() > 620 ? (620 / amountGroup.getWidth()) : 1;
        amountGroup.setScale(0);
        amountGroup.addAction(Actions.scaleTo(scale, scale, 0.5f));
        amountGroup.setPosition(GU.clientHW(), GU.clientHH() - 152, Align.center);
    }

    /**
     * The default only plays a sound; lostAmount is not used here.
     */
    public void animateLostAmount(long lostAmount) {
        GU.playSound("eat_lost");
    }

    public abstract VisLabel createAnimatedWinAmountLabel(long winAmount);

    public Drawable getMessageBg() {
        return GU.getDrawable("bg_headline");
    }

    public LabelStyle createMessageLabelStyle() {
        return VisUI.getSkin().get("large", LabelStyle.class);
    }

    /**
     * Only one message shows at a time: further calls are dropped, not queued. With duration 2 the
     * box grows for 0.5 s, holds 1 s, then fades for 1 s, so it stays 2.5 s before the flag clears
     * and the group is removed. The label is 480 wide, so the background is always 576 wide.
     */
    public void displayMessage(String message, float duration) {
        if (isDisplayingMessage) {
            return;
        }
        final Label label = new VisLabel(message, createMessageLabelStyle());
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setWidth(480);
        label.setPosition(0, 0, Align.center);

        VisImage img = new VisImage(getMessageBg());
        img.setSize(Math.max(label.getWidth() * 1.2f, 280), label.getHeight());
        img.setPosition(0, 0, Align.center);

        Group group = new Group();
        group.setOrigin(Align.center);
        group.addActor(img);
        group.addActor(label);

        setMessagePosition(group);
        group.setScale(0, 0);
        addActor(group);
        isDisplayingMessage = true;
        group.addAction(
                Actions.sequence(
                        Actions.scaleTo(0, 0),
                        Actions.scaleTo(1, 1, duration / 4),
                        Actions.delay(duration / 2f),
                        Actions.parallel(Actions.alpha(0, 1), Actions.delay(duration / 4)),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                isDisplayingMessage = false;
                            }
                        }),
                        Actions.removeActor()));
        group.setTouchable(Touchable.disabled);
    }

    /**
     * Centres the message on this panel's origin; a subclass can override it to move the message.
     */
    public void setMessagePosition(Group group) {
        group.setPosition(0, 0, Align.center);
    }

    public void animateWinLine(byte lineId) {
        animateWinLine(lineId, 4);
    }

    /**
     * Draws a separate copy of the line that blinks loop times, 0.75 s each, then fades and
     * removes itself; the default 4 loops take 3.25 s. Unknown ids are ignored.
     */
    public void animateWinLine(byte lineId, int loop) {
        final BetLine betLineData = getBetLineById().get(lineId);
        if (betLineData == null) {
            return;
        }
        PolishLineDrawer line = showBetLine(betLineData);
        line.addAction(Actions.sequence(
                Actions.repeat(loop, Actions.sequence(
                        Actions.alpha(0, 0.25f),
                        Actions.alpha(1, 0.25f),
                        Actions.delay(0.25f))),
                Actions.alpha(0, 0.25f),
                Actions.removeActor()));
    }

    public String getCode() {
        return code;
    }

    /**
     * Any prize gives 3.5 s, or 5 s for a big win or jackpot; no prize gives 1 s even when the
     * jackpot flag is set.
     */
    public float getEndingDuration(long winAmount, byte freeSpin, byte freeChest, boolean isBigWin, boolean jackpot) {
        if (winAmount > 0 || freeSpin > 0 || freeChest > 0) {
            return isBigWin || jackpot ? 5f : 3.5f;
        }
        return 1f;
    }

    public String getSoundSpinning() {
        return "spinning";
    }

    public String getUpperCaseCode() {
        return getCode().toUpperCase();
    }

    /**
     * Builds a fresh list of the checked buttons' lines in button order; null entries are skipped.
     */
    public List<BetLine> getSelectedBetLines() {
        List<BetLine> result = new LinkedList<>();
        for (Button b : betLineButtons) {
            if (b != null && b.isChecked()) {
                result.add((BetLine) b.getUserObject());
            }
        }
        return result;
    }


    public ChestItem[] getChestItems() {
        return chestItemsByGameCode.get(getCode());
    }

    public void setChestItems(ChestItem[] chestItems) {
        chestItemsByGameCode.put(getCode(), chestItems);
    }

    /**
     * Null until retrieveConfig has stored lines for this code.
     */
    public Map<Byte, BetLine> getBetLineById() {
        return betLineDataByGameCode.get(getCode());
    }

    public void setBetLineById(Map<Byte, BetLine> betLineById) {
        betLineDataByGameCode.put(getCode(), betLineById);
    }

    public List<Payout> getPayouts() {
        return payoutsByGameCode.get(getCode());
    }

    public void setPayouts(List<Payout> payouts) {
        payoutsByGameCode.put(getCode(), payouts);
    }

    public List<Promotion> getPromotions() {
        return promotionsByGameCode.get(getCode());
    }

    public void setPromotions(List<Promotion> promotions) {
        promotionsByGameCode.put(getCode(), promotions);
    }

    /**
     * Currency id 0 by default. It is sent as a byte in requests and picks the currency icon and
     * unit string.
     */
    public int getCurrency() {
        return 0;
    }

    /**
     * False by default. When true, balance and pot live in preferences and the server is told the
     * spin is free.
     */
    protected boolean isFreePlay() {
        return false;
    }

    /**
     * In free play, a non-animated call loads the saved pot (default 5000 times the bet) and
     * balance (default 1000000) and snaps the labels; an animated call does nothing and leaves the
     * timestamp alone. Otherwise a non-animated call shows the player's chip balance at once, and
     * the pot is then requested when the bet is positive. The timestamp is set when the request is
     * sent, not when the reply arrives, and also when the bet is zero or sending throws.
     */
    public synchronized void retrievePotAmount(final boolean animate) {

        if (isFreePlay()) {
            if (!animate) {
                Preferences pref = getPreferences();
                long potAmount = pref.getLong("potAmount_" + getBetAmount(), getBetAmount() * 5000);
                long availableBalance = pref.getLong("availableBalance", 1000000);
                potAmountLabel.setValue(potAmount);
                potAmountLabel.finishAnimation();
                // The button name is cleared in free play and set back below for real play.
                availableBalanceButton.setName("");
                availableBalanceButton.setValue(availableBalance);
                availableBalanceButton.finishAnimation();
            }
            return;
        }
        else {
            if (!animate) {
                availableBalanceButton.setName("cplayerChipBalance");
                availableBalanceButton.setValue(GU.getCPlayer().getChipBalance());
                availableBalanceButton.finishAnimation();
            }
        }

        {
            if (getBetAmount() > 0) {
                try {
                    OutboundMessage msg = new OutboundMessage(getUpperCaseCode() + ".GET_POT_AMOUNT");
                    msg.writeInt(getBetAmount());
                    msg.writeByte((byte) getCurrency());
                    GU.send(msg, new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage response) throws Exception {
                            potAmountLabel.setValue(response.readLong());
                            if (!animate) {
                                potAmountLabel.finishAnimation();
                            }
                        }
                    }, false, false);
                }
                catch (Exception e) {
                    GU.handleException(e);
                }
            }
            lastRetrievePotAmountTime = System.currentTimeMillis();
        }
    }

    /**
     * Reply holds the chest count then the spin count; the callback receives them as {spin,
     * chest}.
     */
    public void retrieveInventory(final ArgCallback<long[]> callback) {
        // Request carries the bet amount and the currency; an exception while sending goes to
        // GU.handleException.
        try {
            final OutboundMessage msg = new OutboundMessage(getUpperCaseCode() + ".GET_INVENTORY");
            msg.writeInt(getBetAmount());
            msg.writeByte((byte) getCurrency());
            GU.send(msg, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    long chest = response.readLong();
                    long spin = response.readLong();
                    callback.call(new long[] { spin, chest });
                }
            }, false, false);
        }
        catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Reply layout: bet lines (id and one row index per reel), payouts (reel-to-symbol pairs kept
     * sorted by reel id, prize type, rate × 100), chest items, then bet amounts. Counts are signed
     * bytes, so each list holds at most 127 entries. A repeated line id overwrites the earlier
     * line but keeps its place. The three game maps are stored before the bet amounts are read,
     * and the callback runs last.
     */
    public void retrieveConfig(final Callback callback) {
        GU.send(new OutboundMessage(getUpperCaseCode() + ".GET_SLOT_DATA"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                Map<Byte, BetLine> betLineById = new LinkedHashMap<>();
                byte numOfLine = response.readByte();
                for (int i = 0; i < numOfLine; i++) {
                    byte id = response.readByte();
                    byte[] lineIds = response.readBytes();
                    betLineById.put(id, new BetLine(id, lineIds));
                }

                List<Payout> payouts = new LinkedList<>();
                byte payoutCount = response.readByte();

                for (int i = 0; i < payoutCount; i++) {
                    Map<Byte, Byte> symbolPerReel = new TreeMap<>();
                    byte count = response.readByte();
                    for (int j = 0; j < count; j++) {
                        byte reelId = response.readByte();
                        byte symbolId = response.readByte();
                        symbolPerReel.put(reelId, symbolId);
                    }
                    byte type = response.readByte();
                    float rate = response.readInt() / 100f;
                    payouts.add(new Payout(symbolPerReel, type, rate));
                }

                byte chestPrizeSize = response.readByte();
                ChestItem[] chestPrizes = new ChestItem[chestPrizeSize];
                for (int i = 0; i < chestPrizeSize; i++) {
                    // leading byte of each chest item is not used
                    response.readByte();
                    ChestItem chestItem = new ChestItem();
                    chestItem.prizeType = response.readByte();
                    chestItem.rate = response.readInt() / 100f;
                    chestItem.desc = response.readString();
                    chestPrizes[i] = chestItem;
                }

                setBetLineById(betLineById);
                setPayouts(payouts);
                setChestItems(chestPrizes);

                // Bet amounts go to this instance only, unlike the shared maps above.
                byte numOfBet = response.readByte();
                betAmountValues = new int[numOfBet];
                for (int i = 0; i < numOfBet; i++) {
                    betAmountValues[i] = response.readInt();
                }
                if (callback != null) {
                    callback.call();
                }
            }
        }, false, true);
    }


    /**
     * Server time minus local time gives the offset passed to each Promotion; it is 1000 when the
     * server clock is 1 s ahead. Each entry holds a start time, a duration and an ASCII message.
     * The stored list replaces the previous one, and the callback runs after.
     */
    public void retrievePromotion(final Callback callback) {
        GU.send(new OutboundMessage(getUpperCaseCode() + ".GET_PROMOTION"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                List<Promotion> promotions = new LinkedList<>();
                long serverOffset = response.readLong() - System.currentTimeMillis();
                byte size = response.readByte();
                for (int i = 0; i < size; i++) {
                    long start = response.readLong();
                    long duration = response.readLong();
                    String message = response.readAscii();
                    promotions.add(new Promotion(new Date(start), serverOffset, duration, message));
                }
                setPromotions(promotions);
                if (callback != null) {
                    callback.call();
                }
            }
        }, false, true);
    }

    /**
     * Abstract hook called at the end of widget setup in init.
     */
    public abstract void addFunctionalButtons();

    /**
     * Hooks for a remote data table; the defaults add nothing and return null styles.
     */
    public void prepareDataPanel(RemoteDataPanel dataPanel) {
    }

    public LabelStyle createHeaderLabelStyle() {
        return null;
    }

    public LabelStyle createCellLabelStyle(Object[] value, int rowNumber, Column column, int cellNumber) {
        return null;
    }

    public void prepareHeaderRow(RemoteDataPanel dataPanel) {
    }

    public void prepareDataRow(RemoteDataPanel dataPanel, Object[] value, int rowNumber) {
    }

    /**
     * Localised, upper-cased label on a 132 × 66 button whose color follows
     * getSelectBetLineButtonStyle.
     */
    public VisTextButton createPopupDialogButton(String key) {
        VisTextButton btn = new VisTextButton(GU.getString(key).toUpperCase(), getSelectBetLineButtonStyle(key));
        btn.setSize(132, 66);
        return btn;
    }

    /**
     * Toggle button that uses "bet_line_option" when unchecked and "bet_line_option_ck" when
     * checked.
     */
    public BetLineButton createBetLineDialogButton(BetLine betLine) {
        final ButtonStyle style = new ButtonStyle();
        style.up = GU.getDrawable("bet_line_option");
        style.checked = GU.getDrawable("bet_line_option_ck");
        return new BetLineButton(this, betLine, style, "medium", null, 0x4ED64CFF, -128, -1);
    }

    public Window.WindowStyle createPopupDialogStyle() {
        return VisUI.getSkin().get("default", Window.WindowStyle.class);
    }

    /**
     * Applies the shared dialog setup, then fixes the content cell to the standard dialog size.
     */
    public void formatPopupDialog(AppDialog popupDialog) {
        UI.applyDialog(popupDialog, true, true, true);
        popupDialog.getCell(popupDialog.getContentTable()).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
    }

}
