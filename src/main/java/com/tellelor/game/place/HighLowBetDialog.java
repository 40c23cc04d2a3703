/*
 * Runs a draggable dice-betting panel where a player stakes chips on one of two slots during a
 * timed round; the game-type switch decides whether the slots mean high/low or odd/even.
 * reloadData asks the server for the whole round state and pushes it into the two HighLowBetRecord
 * slots, the dice history strip, both countdowns and the dice. reset, dice and result are the
 * public entry points that move a round forward through the PHASE_ constants. Clicking a slot's
 * pot opens the inner BetInputDialog, and the amount committed there is sent as a BET message. The
 * open keypad, the countdowns and the slot amounts are shared state, and several paths close the
 * keypad once 5 or fewer seconds remain or the dice are shown.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.DataReloadable;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowHighLowEventCallback;
import com.tellelor.game.callback.ShowHighLowHelpCallback;
import com.tellelor.game.callback.ShowHighLowRemoteDataCallback;
import com.tellelor.game.callback.ShowHighLowSessionDetailCallback;
import com.tellelor.game.callback.ShowHighLowStatsCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.DiceActor;
import com.tellelor.game.ui.HFlipNinePatch;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class HighLowBetDialog extends NakedDialog implements DataReloadable {

    /**
     * The game type is sent with every request and stored in preferences. It also selects the
     * avatar drawables and the history symbol set.
     */
    public static final byte TYPE_HIGH_LOW = 0;
    public static final byte TYPE_ODD_EVEN = 1;

    /**
     * HIGH/LOW and EVEN/ODD index straight into records, so slot 0 is HIGH in one game type and
     * EVEN in the other.
     */
    public static final byte HIGH = 0;
    public static final byte LOW = 1;

    public static final byte EVEN = 0;
    public static final byte ODD = 1;

    /**
     * These are the round phases read from the first byte of the GET_DATA reply. PHASE_COMMIT
     * takes neither of reloadData's phase-specific branches.
     */
    public static final byte PHASE_BET = 1;
    public static final byte PHASE_COMMIT = 2;
    public static final byte PHASE_DICE = 3;
    public static final byte PHASE_RESULT = 4;

    /**
     * A full-stage dimming overlay that exists only while the light switch is checked. It is added
     * to the stage, not to this group, so it is removed by hand.
     */
    private VisImage backLight;
    /**
     * The open amount keypad, or null. At most one exists, and every path that closes it also sets
     * this field back to null.
     */
    private BetInputDialog betInputDialog;
    /**
     * Owned by this dialog and disposed when the dialog leaves the stage.
     */
    private Texture bgTexture;
    private final HorizontalGroup diceHistoryPanel;
    /**
     * The currency code sent with GET_DATA and BET and used in money-unit strings. Nothing in this
     * class assigns it any value other than 0.
     */
    private int currency;
    /**
     * The smallest accepted stake. It is replaced from each GET_DATA reply and is 1 until the
     * first reply arrives.
     */
    private int minimumBetAmount;
    /**
     * Counts the banner messages on screen. displayMessage drops any new message while this is
     * above zero.
     */
    private int messageCount;
    /**
     * A rotating glow behind the big countdown. Its act override freezes the rotation whenever the
     * big countdown is hidden.
     */
    private final VisImage cdLight;

    /**
     * Holds exactly two slots, indexed by the HIGH/LOW or EVEN/ODD constants.
     */
    private final HighLowBetRecord[] records;
    private VisImage bg;
    private Button closeButton;
    /**
     * The newest dice history entry, kept so its endless pulse can be stopped when the next entry
     * arrives.
     */
    private Group lastDiceHistoryActor;
    private final DiceActor diceActor;
    private final DigitalCountdown bigCountdown;
    private Button btnStats;
    private VisImage lidImage;
    /**
     * The payout ratio above the stake, as a fraction; for example, 950 from the server becomes
     * 0.95.
     */
    private float winRate;
    private VisImageButton lightSwitch;
    private Button eventImage;
    private final VisLabel pointLabel;
    /**
     * The help, history and rank buttons, in that order.
     */
    private Button[] functionalButtons;
    private VisImageButton chatBoxSwitch;
    /**
     * Shown between rounds. Its digits are swapped for pointLabel once the dice total is known.
     */
    private final DigitalCountdown smallCountdown;
    private final VisLabel transIdLabel;
    private final VisCheckBox openManuallyCheckbox;
    public VisTextButton gameTypeButton;
    public ChatBox chatBox;

    /**
     * A null type restores the game type saved in preferences; any other value overrides it for
     * this dialog without saving it. The constructor builds the widgets, and layoutUI positions
     * and adds them. The last step is reloadData, which needs gameTypeButton and records to exist
     * already.
     */
    public HighLowBetDialog(final Byte type) {
        super();

        records = new HighLowBetRecord[2];
        diceHistoryPanel = new HorizontalGroup();
        diceActor = new DiceActor(3);
        transIdLabel = new VisLabel("", "small");
        // bigCountdown is read only when act runs, not now, so referring to it before its
        // assignment further down works.
        cdLight = new VisImage(getCode() + "_cd_light") {

            @Override
            public void act(float delta) {
                if (bigCountdown.isVisible()) {
                    super.act(delta);
                }
            }

        };

        minimumBetAmount = 1;
        messageCount = 0;
        currency = 0;
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        bg = new VisImage(bgTexture);

        // Dragging the background moves the whole dialog. The two runnables bring the dialog to
        // the front and refresh the dice actor's local viewport.
        GU.applyDragHandler(bg, this, new Runnable() {

            @Override
            public void run() {
                toFront();
            }
        }, new Runnable() {
            @Override
            public void run() {
                diceActor.updateLocalViewPort();
            }
        });

        // The "HighLow" preferences hold the openManually flag and the last game type. Each is
        // flushed right after it changes.
        final Preferences pref = getPreferences();
        boolean openManually = pref.getBoolean("openManually", false);

        VisCheckBox.VisCheckBoxStyle openCbStyle = new VisCheckBox.VisCheckBoxStyle();
        openCbStyle.checked = GU.getDrawable("btn_open_manually_pr");
        openCbStyle.up = GU.getDrawable("btn_open_manually");
        openCbStyle.font = VisUI.getSkin().getFont("small");

        openManuallyCheckbox = new VisCheckBox("", openCbStyle);
        openManuallyCheckbox.setChecked(openManually);

        // Stores whatever checked state the box has when the callback runs, so the next dialog
        // starts in the same lid mode.
        GU.addClickCallback(openManuallyCheckbox, new Callback() {

            @Override
            public void call() {
                Preferences pref = getPreferences();
                pref.putBoolean("openManually", openManuallyCheckbox.isChecked());
                pref.flush();
            }

        });

        // The game-type switch is one texture stretched as a nine-patch, with 56 px fixed on the
        // left, 32 px on the right and nothing fixed top or bottom. The checked state uses a
        // horizontally flipped copy of it.
        TextureRegionDrawable switchD = (TextureRegionDrawable) GU.getDrawable(getCode() + "_switch");
        NinePatch switchUpPatch = new NinePatch(switchD.getRegion(), 56, 32, 0, 0);
        Drawable switchUpDrawable = new NinePatchDrawable(switchUpPatch);
        NinePatch switchCheckPatch = new HFlipNinePatch(switchD.getRegion(), 56, 32, 0, 0);
        Drawable switchCheckDrawable = new NinePatchDrawable(switchCheckPatch);

        ((NinePatchDrawable) switchUpDrawable).setLeftWidth(54);
        ((NinePatchDrawable) switchUpDrawable).setRightWidth(18);
        ((NinePatchDrawable) switchCheckDrawable).setLeftWidth(18);
        ((NinePatchDrawable) switchCheckDrawable).setRightWidth(54);

        // The left and right widths set just above act as the label insets: 54 and 18 when
        // unchecked, mirrored to 18 and 54 when checked. The text therefore moves to the other
        // side when the switch flips.
        VisTextButton.VisTextButtonStyle gameTypeStyle = new VisTextButton.VisTextButtonStyle();
        gameTypeStyle.up = switchUpDrawable;
        gameTypeStyle.checked = switchCheckDrawable;
        gameTypeStyle.font = GU.getFont("small");

        gameTypeButton = new VisTextButton("", gameTypeStyle);
        gameTypeButton.setSize(172, gameTypeStyle.up.getMinHeight());

        // getType reads this button's checked state, so the saved type, the label text and the
        // next GET_DATA request all follow whatever state the button has when this runs.
        // reloadData then refills the slots for that type.
        GU.addClickCallback(gameTypeButton, new Callback() {

            @Override
            public void call() {
                Preferences pref = getPreferences();
                pref.putInteger("type", getType());
                pref.flush();

                gameTypeButton.setText(GU.getString(getUpperCaseCode() + ".GAME_TYPE." + getType()));
                reloadData();
            }

        });

        byte initType;

        // For example, with no type given and 1 saved, the switch starts checked and the dialog
        // opens in odd/even.
        if (type == null) {
            initType = (byte) pref.getInteger("type", TYPE_HIGH_LOW);
        } else {
            initType = type;
        }

        // Only TYPE_ODD_EVEN checks the switch; any other value, saved or passed, leaves the
        // dialog in high/low.
        gameTypeButton.setChecked(initType == TYPE_ODD_EVEN);
        gameTypeButton.setText(GU.getString(getUpperCaseCode() + ".GAME_TYPE." + getType()));

        Label.LabelStyle tranStyle = new Label.LabelStyle();

        tranStyle.font = GU.getFont("tiny");
        tranStyle.fontColor = new Color(0xF4F4F4FF);

        transIdLabel.setAlignment(Align.center);

        // The lid covers the dice when results are opened by hand. Its own drag handler lets the
        // player pull it aside, and resetLid puts it back.
        lidImage = new VisImage(getCode() + "_lid");
        lidImage.setVisible(false);
        GU.applyDragHandler(lidImage, lidImage, null, null);

        VisImageButton.VisImageButtonStyle eventStyle = new VisImageButton.VisImageButtonStyle();
        eventStyle.imageUp = GU.getDrawable(getCode() + "_event");

        eventImage = new VisImageButton(eventStyle);
        eventImage.setSize(eventStyle.imageUp.getMinWidth(), eventStyle.imageUp.getMinHeight());

        GU.addClickCallback(eventImage, new ShowHighLowEventCallback(this));

        VisImageButton.VisImageButtonStyle chartStyle = new VisImageButton.VisImageButtonStyle();
        chartStyle.imageUp = GU.getDrawable(getCode() + "_stats");

        btnStats = new VisImageButton(chartStyle);
        btnStats.setSize(chartStyle.imageUp.getMinWidth(), chartStyle.imageUp.getMinHeight());

        GU.addClickCallback(btnStats, new ShowHighLowStatsCallback(this));
        addToRoot(btnStats, true);

        Drawable closeD = GU.getDrawable("close");
        closeButton = new VisImageButton(closeD);
        closeButton.setSize(closeButton.getMinWidth(), closeButton.getMinHeight());

        GU.addClickCallback(closeButton, new Callback() {
            @Override
            public void call() {
                hide();
            }
        });

        VisImage cdBackgroundImage = new VisImage(getCode() + "_bg_point");

        VisLabel smallCountdownLabel = new VisLabel("", "medium");

        smallCountdownLabel.setSize(cdBackgroundImage.getWidth(), cdBackgroundImage.getHeight());
        smallCountdownLabel.setAlignment(Align.center);

        // The small countdown sits on the point background. pointLabel is layered into the same
        // group so it can take the place of the digits once the dice total is known.
        smallCountdown = new DigitalCountdown(0, cdBackgroundImage, smallCountdownLabel);
        pointLabel = new VisLabel("", "large");

        pointLabel.setAlignment(Align.center);
        pointLabel.setPosition(0, 0, Align.center);

        smallCountdown.addActor(pointLabel);
        smallCountdown.setShowMinute(false);
        pointLabel.setVisible(false);

        VisImageButton.VisImageButtonStyle chatBoxSwitchStyle = new VisImageButton.VisImageButtonStyle();

        chatBoxSwitchStyle.up = GU.getDrawable(getCode() + "_chat");
        chatBoxSwitchStyle.checked = GU.getDrawable(getCode() + "_chat_disabled");

        chatBoxSwitch = new VisImageButton(chatBoxSwitchStyle);

        GU.addClickCallback(chatBoxSwitch, new Callback() {

            @Override
            public void call() {
                updateChatBoxVisibility();
            }

        });

        chatBoxSwitch.setOrigin(Align.center);

        // History and rank both load remote lists, chosen by the string key each callback
        // receives.
        functionalButtons = new Button[3];
        functionalButtons[0] = UI.createImageButton(GU.getDrawable(getCode() + "_help"),
                new ShowHighLowHelpCallback(this));

        functionalButtons[1] = UI.createImageButton(GU.getDrawable(getCode() + "_history"),
                new ShowHighLowRemoteDataCallback(this, "LIST_HISTORY"));

        functionalButtons[2] = UI.createImageButton(GU.getDrawable(getCode() + "_rank"),
                new ShowHighLowRemoteDataCallback(this, "LIST_RANK"));

        VisImageButton.VisImageButtonStyle lightSwitchStyle = new VisImageButton.VisImageButtonStyle();

        lightSwitchStyle.imageUp = GU.getDrawable("btn_light");
        lightSwitchStyle.imageChecked = GU.getDrawable("btn_light_ck");
        lightSwitch = new VisImageButton(lightSwitchStyle);

        GU.addClickCallback(lightSwitch, new Callback() {

            @Override
            public void call() {
                updateLightState();
            }

        });

        lightSwitch.setSize(lightSwitchStyle.imageUp.getMinWidth(), lightSwitchStyle.imageUp.getMinHeight());

        Label.LabelStyle bigCountdownStyle = new Label.LabelStyle();

        bigCountdownStyle.font = GU.getFont("n-b-xx-large");

        // normalLabelStyle is the same object as bigCountdownStyle. redLabelStyle is a copy of it
        // with only the font colour changed, so the label can swap between the two without
        // altering the shared style.
        final Label.LabelStyle normalLabelStyle = bigCountdownStyle;
        final Label.LabelStyle redLabelStyle = new Label.LabelStyle(normalLabelStyle);
        final Color RED = new Color(1f, 0.25f, 0.25f, 1f);

        redLabelStyle.fontColor = new Color(RED);

        VisLabel bigCountdownLabel = new VisLabel("", normalLabelStyle);

        bigCountdownLabel.setSize(240f, 240f);
        bigCountdownLabel.setAlignment(Align.center);

        cdLight.setOrigin(Align.center);
        // One full turn every 5 seconds, repeated for as long as the glow is allowed to act.
        cdLight.addAction(Actions.forever(Actions.rotateBy(-360f, 5f)));

        bigCountdown = new DigitalCountdown(0, null, bigCountdownLabel) {

            // Records whether the last value seen was above 5 seconds. It starts false.
            private boolean living;

            @Override
            protected void setRemainSeconds(long remainSeconds) {
                // in the last five seconds betting is closed and the pots are equalized
                if (remainSeconds <= 5) {
                    // Only the first tick at 5 or below acts. For example, going from 6 to 5 turns
                    // the label red, shows the equalizing message and closes any open keypad,
                    // while 4, 3 and so on change nothing. A countdown restarted at 5 or less
                    // begins with living false and skips this block entirely.
                    if (living) {
                        living = false;
                        label.setStyle(redLabelStyle);
                        displayMessage(GU.getString("HL_BET.EQUALIZING"));

                        if (betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }

                    }
                } else if (!living) {
                    // A restart above 5 brings back the normal style, so the next drop to 5 acts
                    // again.
                    living = true;
                    label.setStyle(normalLabelStyle);
                }

                super.setRemainSeconds(remainSeconds);
            }

        };

        bigCountdown.setShowMinute(false);
        bigCountdown.setVisible(false);

        // Read once. Each record's first avatar uses this type, and set() replaces the avatar on
        // every reload.
        final byte gameType = getType();

        for (byte i = 0; i < records.length; i++) {
            Drawable lightEffect = GU.getDrawable(getCode() + "_bg_effect_" + i);

            records[i] = new HighLowBetRecord(gameType, i, lightEffect);

            final HighLowBetRecord record = records[i];
            final byte decision = i;

            record.playerCountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setAlignment(Align.center);
            record.myBetAmountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setSize(128, 24);
            record.myBetAmountLabel.setSize(128, 24);

            // Guards run in order: an anonymous player is sent to login; betting must be open; the
            // balance must cover the minimum; the other slot must hold no stake. Only then does
            // the keypad open.
            GU.addClickCallback(record.betButton, new Callback() {

                @Override
                public void call() throws Exception {
                    App app = (App) GU.getApp();

                    if (app.isLoggedInAnonymous()) {
                        new ShowLoginCallback().call();
                        return;
                    }

                    // A click toggles the button. It is unchecked here and checked again only by
                    // promptAmount, so every rejected click leaves it unchecked.
                    record.betButton.setChecked(false);

                    // Bets are accepted only while the big countdown is shown with more than 5
                    // seconds left. This is the same boundary at which its override closes the
                    // keypad.
                    if (bigCountdown.isVisible() && bigCountdown.getRemainSeconds() > 5) {
                        // For example, a balance of 0 against a minimum of 1 shows the balance
                        // message, with the unit taken from MONEY_UNIT.<currency>.
                        if (GU.getCPlayer().getChipAvailableBalance() < minimumBetAmount) {
                            String szBalanceNotEnough = GU.getString("BET_INPUT.BALANCE_NOT_ENOUGH");
                            String szCurrency = GU.getString("MONEY_UNIT." + currency);

                            szBalanceNotEnough = StringUtil.replaceAll(szBalanceNotEnough, "$currency$", szCurrency);
                            displayMessage(szBalanceNotEnough);
                            return;
                        }

                        // A stake already on the other slot blocks this one. myBetAmount counts
                        // committed plus refunded amounts, so a refunded stake still blocks.
                        for (byte j = 0; j < records.length; j++) {
                            if (records[j].myBetAmount > 0 && decision != j) {
                                displayMessage(GU.getString("BET_INPUT.MULTI_SLOT_BET_DENIED"));
                                return;
                            }
                        }

                        promptAmount(record, decision);
                    } else {
                        displayMessage(getString("BET_TIME_PASSED"));
                    }
                }

            });
        }

        // The first fetch of round state, once every widget it fills exists.
        reloadData();
    }

    public String getUpperCaseCode() {
        return getCode().toUpperCase();
    }

    private Preferences getPreferences() {
        return Gdx.app.getPreferences("HighLow");
    }

    /**
     * For example, the key BET_TIME_PASSED resolves through GU.getString as
     * "HL_BET.BET_TIME_PASSED".
     */
    private String getString(String key) {
        return GU.getString(getUpperCaseCode() + "." + key);
    }

    /**
     * Lowers the larger pot total to the smaller one. For example, 30000 and 12000 both become
     * 12000, and equal totals rewrite slot 0 with the same value. Only the totals change; the
     * player's own amounts stay as they are.
     */
    public void equalizeBetAmount() {
        if (records[0] == null || records[1] == null) {
            return;
        }

        if (records[0].totalBetAmount < records[1].totalBetAmount) {
            records[1].setTotalBetAmount(records[0].totalBetAmount);
        } else {
            records[0].setTotalBetAmount(records[1].totalBetAmount);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        if (stage == null) {
            if (betInputDialog != null) {
                betInputDialog.remove();
                betInputDialog = null;
            }

            if (chatBox != null) {
                chatBox.remove();
                chatBox.closeChannel();
                chatBox = null;
            }

            diceActor.dispose();

            if (backLight != null) {
                backLight.remove();
                backLight = null;
            }

            if (bgTexture != null) {
                bgTexture.dispose();
                bgTexture = null;
            }
        }
    }

    @Override
    protected void layoutUI(boolean initialize) {
        bg.setPosition(0, 0, Align.center);
        addToRoot(bg, true);

        eventImage.setPosition(0, 144, Align.bottom);
        addToRoot(eventImage, true);

        gameTypeButton.setPosition(-345, 170, Align.left);
        addToRoot(gameTypeButton, true);

        lightSwitch.setPosition(-362, 56, Align.center);
        addToRoot(lightSwitch, true);

        chatBoxSwitch.setPosition(-357, -53, Align.center);
        addToRoot(chatBoxSwitch, true);

        openManuallyCheckbox.setPosition(-285, -138, Align.center);
        addToRoot(openManuallyCheckbox, true);

        btnStats.setPosition(247, -136, Align.center);
        addToRoot(btnStats, true);
        // The constructor added it already, so addActor left it beneath the background.
        btnStats.toFront();

        diceHistoryPanel.space(45f);
        diceHistoryPanel.setSize(440f, 42f);
        diceHistoryPanel.setPosition(2f, -135f, Align.center);
        addToRoot(diceHistoryPanel, true);

        functionalButtons[0].setPosition(376, 55, Align.center);
        addToRoot(functionalButtons[0], true);

        functionalButtons[1].setPosition(378, -14, Align.center);
        addToRoot(functionalButtons[1], true);

        functionalButtons[2].setPosition(354, -77, Align.center);
        addToRoot(functionalButtons[2], true);

        closeButton.setPosition(343, 155, Align.center);
        addToRoot(closeButton, true);

        transIdLabel.setPosition(0, 142, Align.center);
        addToRoot(transIdLabel, false);

        cdLight.setPosition(0, 15, Align.center);
        bigCountdown.setPosition(0, 15, Align.center);

        addToRoot(cdLight, false);
        addToRoot(bigCountdown, false);

        // Slot 0 sits on the left at x = -221 and slot 1 on the right at x = 221. Each column runs
        // top to bottom from the win glow and avatar at y 92 down to the own-stake label at y -94.
        for (int i = 0; i < records.length; i++) {
            HighLowBetRecord record = records[i];
            float x;

            if (i == 0) {
                x = -377 + 156;
            } else {
                x = +377 - 156;
            }

            record.winLightImage.setPosition(x, 92, Align.center);
            record.winLightImage.setVisible(false);

            // The glow is added before the avatar so it draws behind it.
            addToRoot(record.winLightImage, false);

            VisImage avatarImage = record.avatarImage;
            Drawable avatarD = avatarImage.getDrawable();

            avatarImage.setSize(avatarD.getMinWidth(), avatarD.getMinHeight());
            avatarImage.setPosition(x, 92, Align.center);
            addToRoot(avatarImage, false);

            VisTable infoTable = new VisTable();

            infoTable.defaults().space(8f);

            Drawable playerCountIconD = record.playerCountImage.getDrawable();

            infoTable.add(record.playerCountImage).size(playerCountIconD.getMinWidth(), playerCountIconD.getMinHeight());
            infoTable.add(record.playerCountLabel).width(52);
            infoTable.setPosition(x, 30, Align.center);

            addToRoot(infoTable, false);

            record.totalBetAmountLabel.setPosition(x, -12, Align.center);
            addToRoot(record.totalBetAmountLabel, false);

            record.betButton.setPosition(x, -54, Align.center);
            addToRoot(record.betButton, true);

            record.myBetAmountLabel.setPosition(x, -94, Align.center);
            addToRoot(record.myBetAmountLabel, false);
        }

        diceActor.setSize(380, 380);
        diceActor.setPosition(0, 15, Align.center);

        addToRoot(diceActor, false);

        // The viewport refresh goes through postRunnable, so it runs after this layout pass has
        // placed the dice actor.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                diceActor.updateLocalViewPort();
            }
        });

        // The lid is added after the dice so it draws over them.
        resetLid();
        addToRoot(lidImage, true);

        smallCountdown.setPosition(77, 110, Align.center);
        addToRoot(smallCountdown, false);

        // The dialog's centre goes 128 px right of and 32 px above the point that GU.clientHW()
        // and GU.clientHH() give.
        setPosition(GU.clientHW() + 128, GU.clientHH() + 32, Align.center);
    }

    /**
     * Any existing overlay is removed first, so toggling never stacks overlays. When checked, a
     * 75% black overlay fills the stage; clicking it flips the switch back and runs this again,
     * which removes it. toFront keeps the dialog above its own overlay. Without a stage, the
     * overlay is created but not added.
     */
    private void updateLightState() {
        if (backLight != null) {
            backLight.remove();
            backLight = null;
        }

        if (lightSwitch.isChecked()) {
            backLight = new VisImage("white");

            backLight.setFillParent(true);
            backLight.setColor(new Color(0f, 0f, 0f, 0.75f));

            if (getStage() != null) {
                getStage().addActor(backLight);
            }

            GU.addClickCallback(backLight, new Callback() {

                @Override
                public void call() {
                    lightSwitch.setChecked(!lightSwitch.isChecked());
                    updateLightState();
                }

            });

            toFront();
        }
    }

    /**
     * The prefix for this dialog's drawables, strings and message names, such as "hl_bet_lid" and,
     * upper-cased, "HL_BET.GET_DATA".
     */
    public String getCode() {
        return "hl_bet";
    }

    /**
     * gameTypeButton's checked state is the only source of the current game type.
     */
    public byte getType() {
        return gameTypeButton.isChecked() ? TYPE_ODD_EVEN : TYPE_HIGH_LOW;
    }

    /**
     * The currency whose chip icon animateChipChanged flies; it is fixed at 0.
     */
    public int getCurrency() {
        return 0;
    }

    /**
     * An endless pulse: every half second the actor widens to scaleRange and stretches to 1.15
     * tall, then returns to 1. With scaleRange 1, only the height changes. It stops only when
     * something clears the actor's actions, as HighLowBetRecord.set does.
     */
    private void animateWin(VisImage winLightImage, float scaleRange) {
        winLightImage.setOrigin(Align.center);
        winLightImage.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(scaleRange, 1.15f, 0.25f),
                                Actions.scaleTo(1f, 1f, 0.25f)
                        )
                )
        ));
    }

    /**
     * Any current chat box and its channel are always closed first, and a new one is built only
     * when the switch is checked, so toggling never leaves two channels open. Its top-right corner
     * sits at (-385, 185), so the box hangs to the left of the panel. Creation errors go to
     * GU.handleException.
     */
    private void updateChatBoxVisibility() {
        if (chatBox != null) {
            chatBox.remove();
            chatBox.closeChannel();
            chatBox = null;
        }

        if (!chatBoxSwitch.isChecked()) {
            return;
        }

        try {
            chatBox = new ChatBox((byte) 101);
            chatBox.pad(16f);
            chatBox.background(GU.getDrawable(getCode() + "_bg_chat"));
            chatBox.setSize(280f, 396f);
            chatBox.setPosition(-385f, 185f, Align.topRight);

            addToRoot(chatBox, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Puts the lid back in its covering position at full opacity, undoing a drag or the fade that
     * dice() starts.
     */
    private void resetLid() {
        lidImage.setPosition(1f, 10f, Align.center);
        lidImage.getColor().set(1f, 1f, 1f, 1f);
    }

    @Override
    public void reloadData() {
        try {
            OutboundMessage out = new OutboundMessage(getUpperCaseCode() + ".GET_DATA");

            out.writeByte(getType());
            out.writeByte((byte) currency);

            GU.send(out, new ResponseProcessor() {

                @Override
                public void process(InboundMessage in) throws Exception {
                    byte phase = in.readByte();
                    byte successSlot = in.readByte();
                    byte countdownSeconds = in.readByte();

                    minimumBetAmount = in.readInt();

                    // Each slot block holds the total (long), the committed amount (long), the
                    // refunded amount (long) and the player count (int). The count must not exceed
                    // the two entries in records.
                    byte playerCountListSize = in.readByte();

                    for (byte i = 0; i < playerCountListSize; i++) {
                        final HighLowBetRecord record = records[i];
                        long nextTotalBetAmount = in.readLong();

                        long nextMyCommittedAmount = in.readLong();
                        long nextMyRefundAmount = in.readLong();
                        // For example, 5000 committed and 2000 refunded give a myBetAmount of
                        // 7000, which the bet guard checks. The slot label shows only the 5000
                        // committed.
                        long nextMyBetAmount = nextMyCommittedAmount + nextMyRefundAmount;
                        int nextBetPlayerCount = in.readInt();

                        boolean win = successSlot == i;

                        Drawable avatarDrawable = GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i);
                        record.set(nextTotalBetAmount, nextMyBetAmount, nextMyCommittedAmount, nextMyRefundAmount,
                                nextBetPlayerCount, phase, win, avatarDrawable);
                    }

                    // The history strip is rebuilt from scratch, and only the last entry read gets
                    // the grow-and-pulse animation.
                    diceHistoryPanel.clearChildren();

                    byte lastDicesSize = in.readByte();

                    byte type = getType();

                    for (int i = 0; i < lastDicesSize; i++) {
                        long transId = in.readLong();
                        String transCode = in.readAscii();
                        byte point = in.readByte();

                        addDiceHistory(type, transId, transCode, point, i == lastDicesSize - 1);
                    }

                    byte die1 = in.readByte();
                    byte die2 = in.readByte();
                    byte die3 = in.readByte();

                    // For example, dice 3, 5 and 6 give a point of 14.
                    byte point = (byte) (die1 + die2 + die3);
                    long transId = in.readLong();
                    String transCode = in.readAscii();

                    // For example, 950 becomes 0.95.
                    winRate = in.readShort() / 1000f;

                    transIdLabel.setText("#" + transCode);
                    // Calling dice with result false shows these dice without rolling. It also
                    // closes any open keypad, resets the lid and hides the big countdown. The
                    // lines after it then set the visibility the phase really needs, so this call
                    // must stay ahead of them; a reload during betting therefore also closes the
                    // keypad.
                    dice(transId, transCode, (byte) 0, die1, die2, die3, false);

                    // Dice stay hidden only during the betting phase.
                    diceActor.setVisible(phase != PHASE_BET);
                    lidImage.setVisible(false);

                    if (phase == PHASE_BET) {
                        // running bet phase

                        bigCountdown.setVisible(true);
                        // Converts seconds to milliseconds; for example, 20 becomes 20000.
                        bigCountdown.restart(countdownSeconds * 1000);
                        smallCountdown.setScale(0f, 0f);

                        // This matches the big countdown's 5-second cutoff for a reply that
                        // arrives late in the betting window.
                        if (countdownSeconds <= 5 && betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }
                    } else {
                        bigCountdown.setVisible(false);
                        smallCountdown.setScale(1f, 1f);

                        // PHASE_DICE shows the total in place of the digits, and PHASE_RESULT
                        // counts the digits down again. PHASE_COMMIT only makes the small
                        // countdown visible and leaves its contents as they were.
                        if (phase == PHASE_DICE) {
                            pointLabel.setVisible(true);
                            smallCountdown.getLabel().setVisible(false);
                            pointLabel.setText(String.valueOf(point));
                        } else if (phase == PHASE_RESULT) {
                            pointLabel.setVisible(false);
                            smallCountdown.getLabel().setVisible(true);
                            smallCountdown.restart(countdownSeconds * 1000);
                        }
                    }
                }

            }, true, false);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Actors added as non-touchable get Touchable.disabled. Touchable ones keep whatever setting
     * they already had.
     */
    public void addToRoot(Actor child, boolean touchable) {
        addActor(child);

        if (!touchable) {
            child.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Any previous keypad is removed first, and its remove override resets its own slot button.
     * The maximum is the balance at the moment the keypad opens; later balance changes do not
     * reach it.
     */
    private void promptAmount(final HighLowBetRecord record, final byte decision) {
        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }

        record.betButton.setChecked(true);

        long availableBalance = GU.getCPlayer().getChipAvailableBalance();

        betInputDialog = new BetInputDialog(0, availableBalance) {

            @Override
            protected void setInputValue(long inputValue) {
                // The delta is measured against the last accepted value. For example, going from
                // 10000 to 60000 gives +50000 and flies a chip in. A value rejected for exceeding
                // the maximum gives 0, so no chip moves.
                long original = getInputValue();

                super.setInputValue(inputValue);

                long delta = getInputValue() - original;

                if (delta != 0) {
                    animateChipChanged(record, delta);
                }
            }

            @Override
            protected void inputValueChanged() {
                // While the keypad is open, the slot button shows the amount being entered instead
                // of "BET".
                record.setBetButtonText(StringUtil.formatMoney(getInputValue()));
            }

            @Override
            protected void inputCommitted() {
                // A stake below the minimum only shows a message. The OK handler still calls
                // remove() right after this, so the keypad closes without sending anything.
                if (getInputValue() < minimumBetAmount) {
                    String szMustExceedMinimum = GU.getString("BET_INPUT.MUST_EXCEED_MINIMUM");
                    String szMinValue = StringUtil.formatMoney(minimumBetAmount);
                    String szCurrency = GU.getString("MONEY_UNIT." + HighLowBetDialog.this.currency);

                    szMustExceedMinimum = StringUtil.replaceAll(szMustExceedMinimum, "$minValue$", szMinValue);
                    szMustExceedMinimum = StringUtil.replaceAll(szMustExceedMinimum, "$currency$", szCurrency);

                    displayMessage(szMustExceedMinimum);
                    return;
                }
                
                try {
                    // The BET payload is type, currency, slot and amount. Nothing in records
                    // changes here.
                    OutboundMessage out = new OutboundMessage(getUpperCaseCode() + ".BET");

                    out.writeByte(getType());
                    out.writeByte((byte) HighLowBetDialog.this.currency);
                    out.writeByte(decision);
                    out.writeLong(getInputValue());

                    GU.send(out, new DefaultResponseHandler(), true, true);
                } catch (Exception e) {
                    GU.handleException(e);
                }

                // Zeroing the value after sending runs the setInputValue override with a negative
                // delta, so a chip shrinks away from the button.
                setInputValue(0);

                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
            }

            @Override
            protected void inputCancelled() {
                setInputValue(0);

                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
            }

            @Override
            public boolean remove() {
                // Every close path ends here: OK, cancel, the countdown cutoff, dice, stage
                // removal and replacement by a new keypad. The slot button therefore always
                // returns to "BET" and unchecked. After OK or cancel the value is already 0, so no
                // second chip animation plays.
                setInputValue(0);

                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);

                return super.remove();
            }

        };

        // The keypad's bottom edge sits at y -428, below the dialog. Inserting it at index 0 makes
        // it draw beneath every other child.
        betInputDialog.setPosition(0f, -428f, Align.bottom);
        addActorAt(0, betInputDialog);
    }

    /**
     * The chip goes on the stage, not the dialog, so it can start anywhere on screen. For a
     * positive delta it starts at the pointer at 1.5x, shrinks to 0.75x while moving to the button
     * centre over 0.5 s, then fades in 0.25 s. For a negative delta it appears at the button
     * centre and grows to 1.5x while fading over 0.5 s. With no stage, nothing happens.
     */
    private void animateChipChanged(HighLowBetRecord record, long delta) {
        Stage stage = getStage();

        if (stage == null) {
            // no stage
        } else {
            int currency = getCurrency();
            Drawable drawable = GU.getDrawable("ic_currency_" + currency);
            Image chipImage = new Image(drawable);

            chipImage.setOrigin(Align.center);

            Camera camera = stage.getCamera();
            // Camera.unproject turns the pointer's screen coordinates, whose y grows downward,
            // into stage coordinates.
            Vector3 touchPoint = camera.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0f));

            Vector2 localCoord = new Vector2(record.betButton.getWidth() / 2f, record.betButton.getHeight() / 2f);
            Vector2 stageCoord = record.betButton.localToStageCoordinates(localCoord);

            // These offsets centre the chip on the target point, because setPosition places its
            // bottom-left corner.
            float imgOffsetX = -drawable.getMinWidth() / 2f;
            float imgOffsetY = -drawable.getMinHeight() / 2f;

            SequenceAction seq = new SequenceAction();

            if (delta > 0) {
                chipImage.setScale(1.5f);
                chipImage.setPosition(touchPoint.x + imgOffsetX, touchPoint.y + imgOffsetY);

                seq.addAction(Actions.parallel(
                        Actions.scaleTo(0.75f, 0.75f, 0.5f),
                        Actions.moveTo(stageCoord.x + imgOffsetX, stageCoord.y + imgOffsetY, 0.5f)));
                seq.addAction(Actions.alpha(0f, 0.25f));
            } else if (delta < 0) {
                chipImage.setScale(0.75f);
                chipImage.setPosition(stageCoord.x + imgOffsetX, stageCoord.y + imgOffsetY);

                seq.addAction(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.5f), Actions.alpha(0f, 0.5f)));
            }

            // removeActor ends both sequences, so finished chips never pile up on the stage.
            seq.addAction(Actions.removeActor());
            chipImage.addAction(seq);
            stage.addActor(chipImage);
        }
    }

    /**
     * A result of false only shows an already known roll, with no animation and nothing else. A
     * result of true reveals a new roll: the pots are equalized, the dice are opened by lid or by
     * animation, and after resultDelay the winning slot is highlighted.
     */
    public void dice(final long transId, final String transCode, byte countdownSeconds, final byte die1, final byte die2, final byte die3, boolean result) {
        if (result) {
            equalizeBetAmount();
        }

        // The keypad closes in every case, before either branch runs.
        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }

        resetLid();

        float resultDelay;

        if (!result) {
            bigCountdown.setVisible(false);
            diceActor.setVisible(true);
            diceActor.dice(false, die1, die2, die3);
            return;
        } else {
            final int point = die1 + die2 + die3;

            // In lid mode the dice are placed at once under the visible lid. The lid fades over 1
            // s after 8 s. The small countdown restarts from countdownSeconds, and at 8 s it
            // switches to the point and adds the history entry.
            if (openManuallyCheckbox.isChecked()) {
                resultDelay = 8f;

                bigCountdown.setVisible(false);
                diceActor.setVisible(true);
                diceActor.dice(false, die1, die2, die3);

                lidImage.setVisible(true);
                lidImage.clearActions();
                lidImage.addAction(Actions.sequence(Actions.delay(resultDelay), Actions.alpha(0f, 1f)));

                smallCountdown.setScale(1f, 1f);
                pointLabel.setVisible(false);
                smallCountdown.getLabel().setVisible(true);
                smallCountdown.restart(countdownSeconds * 1000);
                smallCountdown.addAction(Actions.sequence(Actions.delay(resultDelay), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        pointLabel.setVisible(true);
                        smallCountdown.getLabel().setVisible(false);
                        pointLabel.setText(String.valueOf(point));
                        addDiceHistory(getType(), transId, transCode, point, true);
                    }
                })));
            } else {
                // In auto mode the small countdown pauses, and its action timeline drives the
                // reveal. At 2.5 s the animated roll starts, then the countdown shrinks over 0.5
                // s. At 5 s the point shows and the countdown grows back over 0.5 s, and at 10.5 s
                // the history entry is added. The win highlight starts at 4.5 s.
                resultDelay = 4.5f;

                lidImage.setVisible(false);
                smallCountdown.pause();
                smallCountdown.addAction(Actions.sequence(Actions.delay(2.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bigCountdown.setVisible(false);
                        diceActor.setVisible(true);
                        diceActor.dice(true, die1, die2, die3);
                    }
                }),
                        Actions.scaleTo(0f, 0f, 0.5f),
                        Actions.delay(2f),
                        Actions.run(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        pointLabel.setVisible(true);
                                        smallCountdown.getLabel().setVisible(false);
                                        pointLabel.setText(String.valueOf(point));
                                    }
                                }
                        ),
                        Actions.scaleTo(1f, 1f, 0.5f),
                        Actions.delay(5f),
                        Actions.run(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        addDiceHistory(getType(), transId, transCode, point, true);
                                    }
                                }
                        )));
            }

            byte winSlot;

            if (getType() == TYPE_HIGH_LOW) {
                // For example, 4 + 5 + 2 = 11 gives HIGH in high/low and ODD in odd/even, while 10
                // gives LOW and EVEN. This is the same rule as determineResult.
                winSlot = point > 10 ? HIGH : LOW;
            } else {
                winSlot = point % 2 == 0 ? EVEN : ODD;
            }

            final HighLowBetRecord winRecord = records[winSlot];

            // After resultDelay, the glow appears and both the glow and the avatar pulse. Half a
            // second later a payout text rises if the player has a committed stake on the winning
            // slot, worth committed × (1 + winRate). For example, 10000 at 0.95 shows +19500, with
            // the float result truncated to a long. The committed amount is read when that
            // runnable runs.
            GU.schedule(new Runnable() {
                @Override
                public void run() {
                    winRecord.winLightImage.clearActions();
                    winRecord.winLightImage.setVisible(true);

                    animateWin(winRecord.avatarImage, 1f);
                    animateWin(winRecord.winLightImage, 1.25f);

                    winRecord.winLightImage.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.5f), Actions.run(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (winRecord.myCommittedAmount > 0) {
                                        final long amount = (long) (winRecord.myCommittedAmount * (1f + winRate));
                                        final String earnedMessage = "+" + StringUtil.formatMoney(amount);
                                        animateEarned(earnedMessage);
                                    }
                                }
                            }
                    )));
                }
            }, resultDelay);
        }
    }

    /**
     * Swaps the point back to countdown digits and restarts the small countdown from seconds,
     * converted to milliseconds.
     */
    public void result(byte countdownSeconds) {
        pointLabel.setVisible(false);
        smallCountdown.getLabel().setVisible(true);
        smallCountdown.setScale(1f, 1f);
        smallCountdown.restart(countdownSeconds * 1000);
    }

    /**
     * Totals up to 10 are LOW and 11 or more are HIGH; odd/even follows the total's parity.
     */
    private byte determineResult(byte type, int point) {
        if (type == TYPE_HIGH_LOW) {
            return point <= 10 ? LOW : HIGH;
        } else {
            return point % 2 == 0 ? EVEN : ODD;
        }
    }

    /**
     * The previous newest entry stops pulsing first. The symbol drawable follows the result for
     * the given type, and the image keeps transId as its user object and transCode as its name. A
     * click opens the session detail for the current game type and that code. An animated entry
     * grows in over 0.4 s, then pulses until the next entry arrives.
     */
    public void addDiceHistory(byte type, long transId, String transCode, int point, boolean animate) {
        if (lastDiceHistoryActor != null) {
            lastDiceHistoryActor.clearActions();
            lastDiceHistoryActor.setScale(1f, 1f);
            lastDiceHistoryActor = null;
        }

        Array<Actor> children = diceHistoryPanel.getChildren();

        if (children == null) {
            return;
        }

        // The strip keeps at most 10 entries. For example, with 10 present, the oldest is removed,
        // leaving 9, and the new entry makes 10 again. Each removal shrinks the children array,
        // which ends the loop.
        while (children.size >= 10) {
            children.get(0).remove();
        }

        byte result = determineResult(type, point);

        Group historyGroup = new Group();
        VisImage symbolImage = new VisImage(getCode() + "_symbol_" + result);
        symbolImage.setUserObject(transId);
        symbolImage.setName(transCode);
        symbolImage.setPosition(0, 0, Align.center);

        GU.addClickCallback(symbolImage, new ShowHighLowSessionDetailCallback(getType(), transCode));
        historyGroup.addActor(symbolImage);

        if (animate) {
            historyGroup.setScale(0f, 0f);
            historyGroup.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.4f), Actions.forever(Actions.sequence(Actions.scaleTo(1.25f, 1.25f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)))));
        }

        diceHistoryPanel.addActor(historyGroup);
        lastDiceHistoryActor = historyGroup;
    }

    /**
     * The index must be 0 or 1.
     */
    public HighLowBetRecord getRecord(byte index) {
        return records[index];
    }

    /**
     * Starts a new betting round, with the countdown given in milliseconds. Zeroing both records
     * in PHASE_BET also hides the win glows and stops the avatar pulses.
     */
    public void reset(long transId, String transCode, long countdownMillis, float winRate) {
        transIdLabel.setText("#" + transCode);
        diceActor.setVisible(false);
        bigCountdown.setVisible(true);
        bigCountdown.restart(countdownMillis);
        smallCountdown.setScale(0f, 0f);

        for (byte i = 0; i < records.length; i++) {
            records[i].set(0, 0, 0, 0, 0, PHASE_BET, false, GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i));
        }

        this.winRate = winRate;
    }

    /**
     * Shows one banner at a time; any message arriving while one is shown is dropped, not queued.
     * The banner grows from nothing over 1 s, holds for 2 s and fades over 1 s. Then the counter
     * drops and the banner is removed, about 4 s in all. The text wraps at the background's width.
     */
    public void displayMessage(String message) {
        if (messageCount > 0) {
            return;
        }

        messageCount++;

        VisLabel messageLabel = new VisLabel(message, "b-large");

        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        messageLabel.setWidth(bg.getWidth());
        messageLabel.setPosition(0f, 0f, Align.center);

        VisImage panelImage = new VisImage(GU.getDrawable("bg_headline"));

        panelImage.setSize(640f, 46f);
        panelImage.setPosition(0f, 0f, Align.center);

        Group messageGroup = new Group();

        messageGroup.setOrigin(Align.center);
        messageGroup.addActor(panelImage);
        messageGroup.addActor(messageLabel);
        messageGroup.setPosition(0, -54f);
        messageGroup.setScale(0, 0);
        messageGroup.setWidth(panelImage.getWidth());

        addActor(messageGroup);
        messageGroup.setTouchable(Touchable.disabled);
        messageGroup.addAction(Actions.sequence(Actions.scaleTo(0f, 0f), Actions.scaleTo(1f, 1f, 1f),
                Actions.delay(2f), Actions.parallel(Actions.alpha(0f, 1f), Actions.delay(1f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                messageCount--;
            }
        }), Actions.removeActor()));
    }

    /**
     * Places the text at (0, 50), just above the dialog's centre.
     */
    public void animateEarned(String message) {
        animateEarned(message, 0, 50);
    }

    public void animateEarned(String message, float x, float y) {
        Group earnedGroup = new Group();
        VisLabel earnedLabel = new VisLabel(message, "n-b-large-yellow");

        earnedLabel.pack();
        earnedLabel.setPosition(0, 0, Align.center);
        earnedGroup.addActor(earnedLabel);
        earnedGroup.setPosition(x, y);
        // The text rises 100 px over 2.5 s, fades over 1 s and then removes itself.
        earnedGroup.addAction(Actions.sequence(Actions.moveTo(x, y + 100, 2.5f), Actions.alpha(0f, 1f), Actions.removeActor()));
        addActor(earnedGroup);
    }

    /**
     * An amount keypad with two entry modes, preset amounts and digit keys, which share one cell
     * above the control row. setInputValue caps the value at maxValue, and subclasses react
     * through three hooks. The OK and cancel buttons call their hook and then remove().
     */
    abstract class BetInputDialog extends VisTable {

        private Table predefinedTable;
        private Table numberInputTable;
        private Table controlButtonTable;
        private Cell inputCell;
        private long inputValue;
        private long maxValue;
        private boolean inPredefinedInputMode;
        /**
         * Read only for the money-unit text in the message shown when the maximum is exceeded.
         */
        private int currency;
        /**
         * Twelve presets in two rows of six. -1 is backspace, which clears the value to 0, and 0
         * is "All", which takes the whole available balance.
         */
        private long predefinedValues[];
        private String numberInputValues[];

        public BetInputDialog(long inputValue, long maxValue) {
            inPredefinedInputMode = true;
            predefinedTable = new VisTable();
            numberInputTable = new VisTable();
            controlButtonTable = new VisTable();
            predefinedValues = new long[]{5000, 10000, 50000, 100000, 200000, -1, 500000, 1000000, 2000000,
                5000000, 10000000, 0};
            // Twelve keys in two rows of six. The empty string is backspace, and "000" appends
            // three zeros.
            numberInputValues = new String[]{"0", "1", "2", "3", "4", "", "5", "6", "7", "8", "9", "000"};

            // The 80 px top padding leaves room above the buttons inside the keyboard background.
            background("hl_bet_bg_keyboard").pad(80f, 12f, 12f, 12f).defaults().space(8f);
            setSize(648f, 318f);

            this.inputValue = inputValue;
            this.maxValue = maxValue;

            numberInputTable.defaults().space(6f);
            predefinedTable.defaults().space(6f);
            controlButtonTable.defaults().space(8f);

            for (int i = 0; i < predefinedValues.length; i++) {
                addPredefinedButton(predefinedValues[i]);

                // The row break after index 5 (12 / 2 - 1) splits the twelve buttons into two rows
                // of six.
                if (i == predefinedValues.length / 2 - 1) {
                    predefinedTable.row();
                }
            }

            for (int i = 0; i < numberInputValues.length; i++) {
                addNumberInputButton(numberInputValues[i]);

                if (i == numberInputValues.length / 2 - 1) {
                    numberInputTable.row();
                }
            }

            addControlButton("CHANGE_MODE", "btn_green", new Callback() {

                @Override
                public void call() {
                    inPredefinedInputMode = !inPredefinedInputMode;
                    updateInputMode();
                }
            });

            addControlButton("OK", "btn_yellow", new Callback() {

                @Override
                public void call() {
                    inputCommitted();
                    remove();
                }

            });

            addControlButton("CANCEL", "btn_red", new Callback() {

                @Override
                public void call() {
                    inputCancelled();
                    remove();
                }

            });

            // inputCell holds whichever table is active, and updateInputMode swaps it. The final
            // inputValueChanged call shows the starting value on the slot button.
            inputCell = add().growX();
            row();
            add(controlButtonTable);
            updateInputMode();
            inputValueChanged();
        }

        /**
         * Control buttons are 178 × 74, labelled with the upper-cased BET_INPUT.<code> string.
         */
        private VisTextButton addControlButton(String code, String drawable, Callback cb) {
            String szText = GU.getString("BET_INPUT." + code);

            VisTextButton btn = UI.createTextButton(szText.toUpperCase(), createControlButtonStyle(drawable), cb);

            controlButtonTable.add(btn).size(178f, 74f);
            return btn;
        }

        private VisTextButton.VisTextButtonStyle createControlButtonStyle(String drawable) {
            VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();

            style.up = GU.getDrawable(drawable);
            style.font = VisUI.getSkin().getFont("b-medium");

            return style;
        }

        private void updateInputMode() {
            if (inPredefinedInputMode) {
                inputCell.setActor(predefinedTable);
            } else {
                inputCell.setActor(numberInputTable);
            }
        }

        private VisTextButton addPredefinedButton(final long value) {
            String btnText;

            // For example, 5000 becomes "5K", 200000 becomes "200K" and 1000000 becomes "1M". For
            // -1, the label is replaced by the backspace icon.
            if (value >= 1000 && value < 1000000) {
                btnText = (value / 1000) + "K";
            } else if (value >= 1000000) {
                btnText = (value / 1000000) + "M";
            } else if (value == 0) {
                btnText = "All";
            } else {
                btnText = String.valueOf(value);
            }

            VisTextButton btn = new VisTextButton(btnText, "btn_white_gray");

            if (value < 0) {
                VisImage backspaceImg = new VisImage("ic_backspace");

                btn.getLabelCell().setActor(backspaceImg).fill(false);
            }

            GU.addClickCallback(btn, new Callback() {

                @Override
                public void call() {
                    long newValue;

                    // A preset adds to the current value; for example, 10000 followed by 50K gives
                    // 60000. "All" replaces the value with the balance read at click time, and
                    // backspace clears it.
                    if (value >= 0) {
                        if (value == 0) {
                            newValue = GU.getCPlayer().getChipAvailableBalance();
                        } else {
                            newValue = inputValue + value;
                        }
                    } else {
                        newValue = 0;
                    }

                    setInputValue(newValue);
                }

            });

            predefinedTable.add(btn).growX().uniformX();
            return btn;
        }

        private VisTextButton addNumberInputButton(final String key) {
            VisTextButton btn = new VisTextButton(key, "btn_white_gray");

            if (key.isEmpty()) {
                VisImage backspaceImg = new VisImage("ic_backspace");

                btn.getLabelCell().setActor(backspaceImg).fill(false);
            }

            GU.addClickCallback(btn, new Callback() {

                @Override
                public void call() {
                    // Digit keys append to the decimal text of the value. For example, 0 then "5"
                    // gives "05", which is 5, and 12 then "000" gives 12000. Backspace drops the
                    // last digit, so 123 becomes 12, and a single digit becomes 0.
                    String oldValue = String.valueOf(inputValue);

                    if (!key.isEmpty()) {
                        long newValue = Long.valueOf(oldValue + key);
                        setInputValue(newValue);
                    } else {
                        if (oldValue.length() > 1) {
                            oldValue = oldValue.substring(0, oldValue.length() - 1);
                            long newValue = Long.valueOf(oldValue);

                            setInputValue(newValue);
                        } else {
                            setInputValue(0L);
                        }
                    }
                }

            });

            numberInputTable.add(btn).growX().uniformX();
            return btn;
        }

        public long getInputValue() {
            return inputValue;
        }

        /**
         * A value above maxValue keeps the old value and shows the maximum message.
         * inputValueChanged runs either way. For example, with a maximum of 50000, asking for
         * 60000 leaves the previous amount in place.
         */
        protected void setInputValue(long inputValue) {
            if (inputValue <= maxValue) {
                this.inputValue = inputValue;
            } else {
                String szMaxAmountExceeded = GU.getString("BET_INPUT.MAX_AMOUNT_EXCEEDED");
                String szMaxValue = StringUtil.formatMoney(maxValue);
                String szCurrency = GU.getString("MONEY_UNIT." + currency);

                szMaxAmountExceeded = StringUtil.replaceAll(szMaxAmountExceeded, "$maxValue$", szMaxValue);
                szMaxAmountExceeded = StringUtil.replaceAll(szMaxAmountExceeded, "$currency$", szCurrency);
                displayMessage(szMaxAmountExceeded);
            }

            inputValueChanged();
        }

        protected abstract void inputValueChanged();

        protected abstract void inputCommitted();

        protected abstract void inputCancelled();

    }

    /**
     * Holds one slot's amounts and its widgets. The dialog positions the widgets, and this class
     * keeps the labels in step with the numbers.
     */
    public static class HighLowBetRecord {

        /**
         * As reloadData builds them, myBetAmount is committed plus refunded. myCommittedAmount
         * alone drives the payout and the label shown by set().
         */
        private long myBetAmount, myCommittedAmount, myRefundAmount;
        private long totalBetAmount;
        private int playerCount;
        public final VisImage playerCountImage;
        public final VisLabel playerCountLabel;
        public final VisLabel totalBetAmountLabel;
        public final VisLabel myBetAmountLabel;
        private final Drawable avatarDrawable;
        public final VisImage avatarImage;
        public final VisImage winLightImage;
        public final VisTextButton betButton;

        /**
         * The avatar is picked by type and slot; the win glow drawable is passed in.
         */
        public HighLowBetRecord(int type, int slot, Drawable winLightDrawable) {
            playerCountImage = new VisImage("hl_bet_player");
            playerCountLabel = new VisLabel("", "b-medium");
            totalBetAmountLabel = new VisLabel("", "n-b-large-yellow");
            myBetAmountLabel = new VisLabel("", "large");

            avatarDrawable = GU.getDrawable("hl_bet_avatar_" + type + "_" + slot);
            avatarImage = new VisImage(avatarDrawable);
            winLightImage = new VisImage(winLightDrawable);

            winLightImage.setOrigin(Align.center);

            VisTextButton.VisTextButtonStyle betBtnStyle = new VisTextButton.VisTextButtonStyle();

            betBtnStyle.font = GU.getFont("medium");
            betBtnStyle.up = GU.getDrawable("hl_bet_pot_" + slot);

            betButton = new VisTextButton(GU.getString("BET"), betBtnStyle) {

                // the touch area reaches up over the pot above the button
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    // A disabled button ignores touch hits.
                    if (touchable && getTouchable() == Touchable.disabled) {
                        return null;
                    }

                    // For example, the 168 × 46 button accepts touches across its full width, from
                    // 28 px below its bottom edge up to 206 px above it.
                    if (x >= 0 && x <= getWidth() && y >= -28 && y <= (getHeight() + 160f)) {
                        return this;
                    } else {
                        return null;
                    }
                }

            };

            betButton.setSize(168f, 46f);
        }

        public void setMyBetAmount(long nextMyBetAmount) {
            myBetAmount = nextMyBetAmount;
            myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
        }

        /**
         * Unlike set(), this shows myBetAmount, not the committed amount, on the label.
         */
        public void setMyAmount(long nextMyBetAmount, long nextMyCommittedAmount, long nextRefundAmount) {
            myBetAmount = nextMyBetAmount;
            myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
            myCommittedAmount = nextMyCommittedAmount;
            myRefundAmount = nextRefundAmount;
        }

        public void increaseMyBetAmount(long delta) {
            myBetAmount += delta;
            myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
        }

        public void setBetButtonText(String text) {
            betButton.setText(text);
        }

        public void setPlayerCount(int nextPlayerCount) {
            playerCount = nextPlayerCount;
            // The count is shown in parentheses.
            playerCountLabel.setText("(" + StringUtil.formatLongMoney(playerCount) + ")");
        }

        public void setTotalBetAmount(long nextBetAmount) {
            totalBetAmount = nextBetAmount;
            totalBetAmountLabel.setText(StringUtil.formatMoney(totalBetAmount));
        }

        /**
         * Replaces every amount and the player count, and formats the labels with formatLongMoney.
         * The glow shrinks to nothing over 0.5 s, then is hidden and its actions cleared, which
         * ends any win pulse. The avatar eases back to scale 1 and stops. Swapping in the avatar
         * drawable keeps the art matched to the current game type.
         */
        public void set(long nextBetAmount, long nextMyBetAmount, long nextMyCommittedAmount, long nextMyRefundAmount,
                int nextBetPlayerCount, byte phase, boolean win, Drawable avatarDrawable) {
            totalBetAmount = nextBetAmount;
            myBetAmount = nextMyBetAmount;
            myCommittedAmount = nextMyCommittedAmount;
            myRefundAmount = nextMyRefundAmount;
            playerCount = nextBetPlayerCount;

            totalBetAmountLabel.setText(StringUtil.formatLongMoney(totalBetAmount));
            myBetAmountLabel.setText(StringUtil.formatLongMoney(myCommittedAmount));
            playerCountLabel.setText("(" + StringUtil.formatLongMoney(nextBetPlayerCount) + ")");

            winLightImage.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.5f),
                    Actions.run(
                            new Runnable() {
                                @Override
                                public void run() {
                                    winLightImage.clearActions();
                                    winLightImage.setVisible(false);
                                }
                            }
                    )));

            avatarImage.addAction(Actions.sequence(
                    Actions.scaleTo(1f, 1f, 0.5f),
                    Actions.run(
                            new Runnable() {
                                @Override
                                public void run() {
                                    avatarImage.setScale(1f);
                                    avatarImage.clearActions();
                                }
                            }
                    )
            ));
            this.avatarImage.setDrawable(avatarDrawable);
        }

    }

}
