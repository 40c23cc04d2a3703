/*
 * Runs a dice-bowl betting table: a Spine bowl animation, a betting board, seven player seats, a
 * chip picker and a strip of past results, all kept in step with server messages. load asks the
 * server for history and payout rates, createUI builds and stacks the actors, and loadBoardData
 * restores a snapshot of chips and bowl state while also storing the shake and open durations.
 * matchStarted shakes the bowl using the stored shake duration, RAISE messages fly chips onto the
 * board, OPEN reveals the dice, and DIVIDE_CHIP plays the payout in timed stages. The board, bowl,
 * countdown and the two durations are shared between these steps, so loadBoardData must run before
 * a shake or reveal uses the durations.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.CircleCountdown;
import com.tellelor.game.core.CircleDigitalCountdown;
import com.tellelor.game.core.State;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.SpineActor;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class GameTable extends AbstractGameTable<KKTableSlot> {
    public Board board = createBoard();
    public Actor banker = new Actor();

    public Table chipButtonPanel = new Table();
    public ButtonGroup chipButtonGroup = new ButtonGroup<>();

    /**
     * Built by createHistoryPanel in the constructor; newest result column sits at index 0 and
     * older ones are faded.
     */
    public HorizontalGroup historyPanel;
    protected Texture bgTexture;
    protected CircleCountdown tableCountdown;

    public SkeletonActor bowl;
    /**
     * Seconds, converted from milliseconds in loadBoardData; stays 0 until that runs, so
     * matchStarted and the OPEN handler rely on it having been called first.
     */
    public float diceShakeDuration;
    public float diceOpenDuration;

    public GameTable(String code, boolean allowDebug, Place returnPlace) {
        super(code, allowDebug, returnPlace);

        // Must run before the padding calls below, which dereference historyPanel.
        createHistoryPanel();

        historyPanel.pad(getHistSpacing())
                .space(getHistSpacing());
        historyPanel.setTouchable(Touchable.disabled);
    }

    public void createHistoryPanel() {
        historyPanel = new HorizontalGroup() {
            public Drawable bg = GU.getDrawable("bg-hist");

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Resets the batch tint so the background is drawn untinted but still follows the
                // parent's fade.
                batch.setColor(1, 1, 1, parentAlpha);
                bg.draw(batch, getX(), getY(), getWidth(), getHeight());
                super.draw(batch, parentAlpha);
            }
        };
    }

    protected Board createBoard() {
        return new KKBoard();
    }

    @Override
    protected void load() throws Exception {
        super.load();

        // The HINT reply holds a byte count of history records, each a byte array of dice symbols,
        // then a byte count of (bet slot id, payout short) pairs.
        GU.send(new OutboundMessage("HINT"),
                new ResponseProcessor() {
                    @Override
                    public void process(InboundMessage response) throws Exception {
                        byte len = response.readByte();
                        for (byte i = 0; i < len; i++)
                            addHistRecord(response.readBytes());

                        len = response.readByte();
                        for (byte i = 0; i < len; i++) {
                            byte slotId = response.readByte();
                            // Payouts arrive in hundredths, so a short of 250 gives a rate of 2.5.
                            float payoutRate = response.readShort() / 100f;
                            board.setBetSlotPayoutRate(slotId, payoutRate);
                        }
                    }
                }, false, false);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        bgTexture = createBgTexture();
        // bgTexture is kept in a field so destroyUI can dispose it; the image only wraps it.
        bgImage = new VisImage(bgTexture);

        bowl = createBowl();
        bowl.setTouchable(Touchable.disabled);
        // Sets the open-bowl animation and advances it by its full length so the bowl starts at
        // its final, opened pose instead of animating in.
        bowl.getAnimationState().setAnimation(0, "moBat", false);
        bowl.getAnimationState().update(bowl.getAnimationState()
                .getCurrent(0).getAnimation().getDuration());

        // Scatters the dice bones before the bowl is shown so the starting pose has them placed.
        positionDiceSymbol();
        // Every actor here is inserted at index 0, so each new one goes beneath the previous: the
        // final order from bottom is board, slots 6 down to 0, history, chip panel, bowl, then
        // whatever super.createUI added.
        ui.addActorAt(0, bowl);

        ui.addActorAt(0, chipButtonPanel);

        ui.addActorAt(0, historyPanel);
        for (byte i = 0; i < getNumberOfSlot(); i++) {
            // Detaches the slot first so it is not parented twice when re-added at the bottom of
            // ui.
            getSlot(i).remove();
            ui.addActorAt(0, getSlot(i));
        }
        ui.addActorAt(0, board);
    }

    protected SpineActor createBowl() {
        // The animation file is chosen from the game code, so subclasses overriding getGameCode
        // load their own bowl.
        return GU.createSpineActor(GU.getAtlas(), "anim/anim_" + getGameCode() + ".json");
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    public void loadBoardData(InboundMessage msg, boolean animate) throws Exception {
        // Clears earlier highlights and chips so a restored snapshot does not stack on top of
        // stale board state.
        board.clearBetSlotHighlight();
        board.clearBetSlot();

        // Snapshot layout: shake ms, open ms, dice symbols, (bet slot, point) pairs, board bet
        // records, this player's bet records, then a clear-dice flag.
        diceShakeDuration = msg.readInt() / 1000f;
        diceOpenDuration = msg.readInt() / 1000f;
        byte[] diceSymbols = msg.readBytes();
        byte colorNumber = msg.readByte();
        Map<Byte, Byte> pointByBetSlotId = new HashMap<>();
        for (int i = 0; i < colorNumber; i++) {
            byte colorId = msg.readByte();
            byte point = msg.readByte();
            pointByBetSlotId.put(colorId, point);
        }

        byte betRecordNumber = msg.readByte();
        for (int i = 0; i < betRecordNumber; i++) {
            byte color = msg.readByte();
            long amount = msg.readLong();
            // A null source slot means the chips are placed without coming from a seat.
            board.fireChip(null, color, amount);
        }

        byte playerBetRecordNumber = msg.readByte();
        for (int i = 0; i < playerBetRecordNumber; i++) {
            byte color = msg.readByte();
            long amount = msg.readLong();
            board.fireCPlayerChip(color, amount);
        }

        // Only the byte 1 counts as true; any other value shows the dice instead.
        boolean clearDice = msg.readByte() == 1;
        if (clearDice) {
            // Jumps to the end of the shake animation so the bowl appears closed with the dice
            // hidden.
            AnimationState.TrackEntry entry = bowl.getAnimationState()
                    .setAnimation(0, "xocDia", false);
            bowl.getAnimationState().update(
                    entry.getAnimation().getDuration());
        } else {
            // Swaps each dice bone's attachment to the image for its symbol; bone names are
            // 1-based, so symbol 0 goes to "dice1".
            for (int i = 0; i < diceSymbols.length; i++) {
                String boneName = "dice" + (i + 1);
                String slotName = getSymbolDrawableName(diceSymbols[i]);
                Attachment attachment = bowl.getSkeleton().getAttachment(boneName, slotName);
                bowl.getSkeleton().findSlot(boneName).setAttachment(attachment);
            }
            bowl.getAnimationState().setAnimation(0, "moBat", false);
            float duration = bowl.getAnimationState().getCurrent(0).getAnimation().getDuration();
            bowl.getAnimationState().update(duration);

            // With no dice symbols there is no result yet, so nothing is highlighted.
            if (diceSymbols.length > 0)
                board.highlightBetSlot(pointByBetSlotId);
        }
    }

    @Override
    public void matchStarted(InboundMessage message) throws Exception {
        super.matchStarted(message);
        board.clearBetSlot();
        // Uses the duration last read by loadBoardData.
        animateDiceShake(diceShakeDuration);
    }

    @Override
    protected void layoutUI(boolean animated) throws Exception {
        super.layoutUI(animated);
        updateTableCountdownPosition();
    }

    /**
     * Keeps the countdown 287 units above the bowl's vertical center, one unit left of the
     * screen's middle; it is called after layout and when a new countdown is made.
     */
    protected void updateTableCountdownPosition() {
        if (tableCountdown != null)
            tableCountdown.setPosition(GU.clientHW() - 1,
                    bowl.getY() + bowl.getHeight() / 2 + 287,
                    Align.center);
    }

    @Override
    protected void setTableTurn(long duration, long extra) {
        // Only one countdown is on screen at a time; the previous one is detached before its
        // replacement is built.
        if (tableCountdown != null)
            tableCountdown.remove();
        TextureRegionDrawable bgDrawable =
                (TextureRegionDrawable) GU.getDrawable("circle_countdown_bg");
        Drawable bg = UI.tint("circle64", 0x3c1111ff);
        tableCountdown = new CircleDigitalCountdown(duration, bgDrawable.getRegion()) {
            // Inset used to draw the dark disc inside the ring texture, 17 units on each side.
            private float padding = 17;

            @Override
            protected void updateText(int remainSec) {
                super.updateText(remainSec);
                // The last five whole seconds, 4 down to 0, play the hurry sound; every earlier
                // second plays the normal tick.
                if (remainSec <= 4 && remainSec >= 0)
                    GU.playSound("clock_hurry");
                else
                    GU.playSound("clock_tick");
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                bg.draw(batch, getX() + padding, getY() + padding,
                        getWidth() - padding - padding, getHeight() - padding - padding);
                super.draw(batch, parentAlpha);
            }
        };
        tableCountdown.setSize(bgDrawable.getMinWidth(), bgDrawable.getMinHeight());
        Group ui = getUI();
        // getUI may be null while the table has no UI, in which case the countdown is created but
        // not shown until re-added.
        if (ui != null)
            ui.addActor(tableCountdown);

        // Positions the countdown from the bowl's current place; the bowl must already exist.
        updateTableCountdownPosition();
    }

    protected void animateDiceShake(float duration) {
        // Old result highlights are cleared as the next round's shake begins.
        board.clearBetSlotHighlight();

        SkeletonData data = bowl.getSkeleton().getData();
        float upBatDuration = data.findAnimation("upBat").getDuration();
        // Sound delay uses the unscaled lift duration plus a quarter second, so it does not shrink
        // when timeScale speeds the animation up.
        GU.schedule(new Runnable() {
            @Override
            public void run() {
                GU.playSound("dice_shake");
            }
        }, upBatDuration + 0.25f);
        float xocDiaDuration = data.findAnimation("xocDia").getDuration();
        // Both animations are sped by the same factor so together they last exactly duration; with
        // upBat 1s, xocDia 2s and duration 1.5s, timeScale is 2 and they take 0.5s plus 1s.
        float timeScale = (upBatDuration + xocDiaDuration) / duration;

        AnimationState.TrackEntry trackEntryUpBat
                = bowl.getAnimationState().setAnimation(0, "upBat", false);
        trackEntryUpBat.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);

                // Chains the shake after the lift completes, with the same speed factor so the
                // total time holds.
                bowl.getAnimationState()
                        .setAnimation(0, "xocDia", false)
                        .setTimeScale(timeScale);
                // Re-scatters the dice while the bowl is closed, so the next reveal shows a fresh
                // layout.
                positionDiceSymbol();
            }
        });
        // Set after the listener is attached; the lift starts at the scaled speed from its first
        // frame.
        trackEntryUpBat.setTimeScale(timeScale);
    }

    /**
     * Used both for the Spine attachment name on the bowl and for the history image drawable, so
     * the two asset names must match.
     */
    protected String getSymbolDrawableName(byte diceSymbol) {
        return "xoc_dice" + diceSymbol;
    }

    protected void animateDiceOpen(
            byte[] diceSymbols, Map<Byte, Byte> pointByBetSlotId) {

        // Attachments are set before the open animation so the dice are already showing the result
        // as the lid lifts.
        for (int i = 0; i < diceSymbols.length; i++) {
            String boneName = "dice" + (i + 1);
            String slotName = getSymbolDrawableName(diceSymbols[i]);
            Attachment attachment = bowl.getSkeleton().getAttachment(boneName, slotName);
            bowl.getSkeleton().findSlot(boneName).setAttachment(attachment);
        }

        bowl.getAnimationState().setAnimation(0, "moBat", false);
        AnimationState.TrackEntry current = bowl.getAnimationState().getCurrent(0);
        float duration = current.getAnimation().getDuration();

        // The lid opens in half the server's open duration; with diceOpenDuration 4s and a 1s
        // moBat animation, actualTrack is 2s and the time scale is 0.5.
        float actualTrack = diceOpenDuration / 2;
        current.setTimeScale(duration / actualTrack);

        // Fires once the lid has finished opening, so the sound, highlight and history entry
        // appear with the revealed dice.
        GU.schedule(new Callback() {
            @Override
            public void call() {
                GU.playSound("dice_open");
                board.highlightBetSlot(pointByBetSlotId);
                addHistRecord(diceSymbols);
            }
        }, actualTrack);
    }

    protected float generateDiceDistance() {
        // Random radius from the bowl center, from 42 up to but not including 50.
        return 42 + (float) (Math.random() * 8);
    }

    protected float generateDiceRotation() {
        return (float) (Math.random() * 360);
    }

    /**
     * Places the dice evenly around the bowl center at a random starting angle, each with its own
     * random spin, a random radius from generateDiceDistance, and up to 6 degrees of angular
     * jitter.
     */
    protected void positionDiceSymbol() {
        Skeleton skeleton = bowl.getSkeleton();

        float angle = (float) (Math.random() * 360);
        // getDiceCount returns int, so this is integer division; with 3 dice the step is 120
        // degrees.
        float delta = 360 / getDiceCount();
        for (int i = 1; i <= getDiceCount(); i++, angle += delta) {
            Bone dice = skeleton.findBone("dice" + i);

            dice.setRotation(generateDiceRotation());

            float distance = generateDiceDistance();
            float jitteredAngle = angle + (float) (Math.random() * 12 - 6);
            float x = distance * MathUtils.cosDeg(jitteredAngle);
            float y = distance * MathUtils.sinDeg(jitteredAngle);
            dice.setPosition(x, y);
        }
    }

    @Override
    public KKTableSlot createTableSlot(byte id) {
        return new KKTableSlot(id);
    }

    @Override
    public void updateSlotPosition() {
        // All positions are relative to the screen center returned by GU.clientHW and GU.clientHH.
        banker.setPosition(GU.clientHW(), GU.clientHH() + 240, Align.bottom);
        bowl.setPosition(GU.clientHW(), GU.clientHH() + 8, Align.center);
        board.setPosition(GU.clientHW(), GU.clientHH());

        Map<Byte, String> placementBySlotId = getSlotPlacementByIndex();
        for (byte i = 0; i < getNumberOfSlot(); i++) {
            KKTableSlot playerSlot = getSlot(i);
            if (playerSlot == null)
                continue;

            // Seat index is relative to the anchor seat so that seat lands at "b"; a negative
            // difference wraps, e.g. anchor 3 and slot 1 gives -2, then 5, which is "l".
            byte slotIndex = getSlotIndex(i);
            if (slotIndex < 0)
                slotIndex += getNumberOfSlot();

            String placement = placementBySlotId.get(slotIndex);
            applySlotPosition(playerSlot, placement);
            // The placement string is stored on the slot as well as used for its coordinates.
            playerSlot.setPlacement(placement);
        }

        chipButtonPanel.setSize(480, 120);
        chipButtonPanel.setPosition(GU.clientHW(),
                GU.clientHH() - 268,
                Align.center);

        // Extra left padding on top of the uniform pad set in the constructor.
        historyPanel.padLeft(12);
        historyPanel.setSize(390, 162);
        // Anchored by its bottom-left corner, so the panel grows right and up from this point.
        historyPanel.setPosition(GU.clientHW() + 210, GU.clientHH() - 394, Align.bottomLeft);
    }

    @Override
    public byte getNumberOfSlot() {
        return 7;
    }

    public void addHistRecord(byte[] diceSymbols) {
        // One vertical column per round, one image per die.
        VerticalGroup hist = new VerticalGroup().space(getHistSpacing());
        for (byte id : diceSymbols) {
            hist.addActor(new VisImage(getSymbolDrawableName(id)) {
                @Override
                public float getPrefWidth() {
                    // Fixed preferred size so every symbol fills a 44-unit square whatever its
                    // texture size.
                    return getHistSymbolSize();
                }

                @Override
                public float getPrefHeight() {
                    return getHistSymbolSize();
                }
            });
        }

        // Drops the oldest columns from the right end until fewer than the max remain, so after
        // the add below the panel holds at most 8.
        while (historyPanel.getChildren().size >= getMaxHistSize())
            historyPanel.removeActor(
                    historyPanel.getChild(historyPanel.getChildren().size - 1));

        // Every older column is dimmed to about half alpha; only the newest, added next at index
        // 0, is shown fully opaque.
        for (Actor a : historyPanel.getChildren())
            a.setColor(new Color(0xffffff88));

        historyPanel.addActorAt(0, hist);
    }

    public void applySlotPosition(KKTableSlot slot, String placement) {
        // Offsets below are from the screen center; e.g. "b" ends at (cx-280, cy-280) after the
        // final +18.
        float x = GU.clientHW(), y = GU.clientHH();
        switch (placement) {
            case "b":
                y = y - 298;
                break;
            // "bl" and "br" have no break and fall into the next case, so their y is cy-180+40,
            // i.e. cy-140 before the +18.
            case "bl":
            case "br":
                y = y - 180;
            case "tl":
            case "tr":
                y = y + 40;
                break;
            case "r":
            // Side seats sit 220 above center before the +18.
            case "l":
                y = y + 180;
                y = y + 40;
                break;
        }

        switch (placement) {
            case "b":
                x = x - 280;
                break;
            case "r":
            case "br":
            case "tr":
                x = x + 532;
                break;
            case "l":
            case "bl":
            case "tl":
                x = x - 532;
                break;
        }

        // Every placement gets the same 18-unit vertical lift.
        slot.setPosition(x, y + 18);
    }

    /**
     * Clockwise seat order from the bottom; index 0 is always the anchor seat's placement.
     */
    public Map<Byte, String> getSlotPlacementByIndex() {
        Map<Byte, String> tableSlotLayout = new LinkedHashMap<>();
        tableSlotLayout.put((byte) 0, "b");
        tableSlotLayout.put((byte) 1, "br");
        tableSlotLayout.put((byte) 2, "r");
        tableSlotLayout.put((byte) 3, "tr");
        tableSlotLayout.put((byte) 4, "tl");
        tableSlotLayout.put((byte) 5, "l");
        tableSlotLayout.put((byte) 6, "bl");
        return tableSlotLayout;
    }

    protected byte getSlotIndex(byte slotId) {
        byte anchorSlotId = getAnchorSlotId();
        // A negative anchor id is treated as seat 0, so positions stay defined before an anchor is
        // known.
        if (anchorSlotId < 0) anchorSlotId = 0;
        return (byte) (slotId - anchorSlotId);
    }

    @Override
    public void enterState(State s) {
        super.enterState(s);

        // Rebuilt on every state change so chips only appear during betting.
        updateChipPanel();
    }

    private void updateChipPanel() {
        chipButtonPanel.clearChildren();
        chipButtonGroup.clear();

        // The panel is filled only for a seated player (slot id not negative) in the "bet" state;
        // otherwise bet slot clicks are disabled below.
        if (state != null && getCPlayerSlotId() >= 0
                && state.code.equals("bet")) {
            // The last chosen chip value is stored per game code, defaulting to 1000.
            Long lastPersonalBetAmount =
                    Long.valueOf(App.getPref(getGameCode(), "amount", "1000"));
            long balance = GU.getCPlayer().getCurrencyAvailableBalance();
            // Chip values are built around a tenth of the available balance.
            long amount = balance / 10;
            LinkedList<Long> amountList = new LinkedList<>();
            long downAmount = amount;
            // Adds up to four rounded values at or below the base, halving each time; the loop
            // stops once rounding would go above the value, since roundButtonAmountDown never
            // returns less than 100.
            while (amountList.size() < 4) {
                long rounded = roundButtonAmountDown(downAmount);
                if (rounded > downAmount)
                    break;
                amountList.addFirst(rounded);
                downAmount = rounded / 2;
            }
            // Any missing slots are filled upward from the unchanged base; e.g. balance 30000
            // gives base 3000, down gives 100 and 1000, up gives 5000 and 10000.
            while (amountList.size() < 4) {
                long rounded = roundButtonAmountUp(amount);
                if (rounded < amount)
                    break;
                amountList.addLast(rounded);
                amount = rounded * 2;
            }

            for (final long chipAmount : amountList) {
                TextureRegionDrawable chipDrawable = (TextureRegionDrawable)
                        VisUI.getSkin().getDrawable("big_chip@" + chipAmount);
                VisImageButton button = new VisImageButton(chipDrawable);
                button.setSize(chipDrawable.getMinWidth(), chipDrawable.getMinHeight());
                // Unchecked chips are drawn faded; the checked one shows full color over the
                // selection ring.
                button.getStyle().imageUp = chipDrawable.tint(new Color(0xffffff88));
                button.getStyle().imageChecked = chipDrawable;
                button.getStyle().checked = GU.getDrawable("big_chip_selected");
                // The chip value rides on the button so the bet callback can read it back.
                button.setUserObject(chipAmount);
                GU.addClickCallback(button, new Callback() {
                    @Override
                    public void call() {
                        App.savePref(getGameCode(), "amount", String.valueOf(chipAmount));
                    }
                });

                // Values of 1000 or more above the balance are disabled; lower values stay usable.
                // Among the rest, every chip at or under the saved value is checked in ascending
                // order, and with ButtonGroup's default single-check limit the largest of them
                // stays checked.
                if (chipAmount >= 1000 && chipAmount > balance)
                    button.setDisabled(true);
                else if (lastPersonalBetAmount >= chipAmount)
                    button.setChecked(true);

                chipButtonPanel.add(button);
                chipButtonGroup.add(button);
            }

            board.setBetSlotClickedCallback(new ArgCallback<Byte>() {
                @Override
                public void call(Byte slotId) throws Exception {
                    // Clicking a bet slot with no chip selected sends nothing.
                    Button checkedButton = chipButtonGroup.getChecked();
                    if (checkedButton == null)
                        return;

                    // BET carries the bet slot id then the chip amount as a long.
                    OutboundMessage msg = new OutboundMessage("BET");
                    msg.writeByte(slotId);
                    msg.writeLong((Long) checkedButton.getUserObject());
                    GU.send(msg, new ResponseHandler() {
                        @Override
                        public boolean handle(InboundMessage msg, boolean success, String reason) {
                            // A failed bet is passed to handleStateError, whose result becomes the
                            // handler's return value.
                            if (!success)
                                return handleStateError(reason);
                            return success;
                        }
                    }, true, true);
                }
            });

        } else {
            board.setBetSlotClickedCallback(null);
        }
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();

        // No-op until both the button map and ui exist.
        Map<String, Button> buttonMap = getStateButtonByCommandCode();
        if (buttonMap == null)
            return;
        if (ui == null)
            return;
        float x = GU.clientHW();
        float y = GU.clientHH() - 360;

        Button stateButton = buttonMap.get("SPREAD");
        if (stateButton != null) {
            stateButton.setSize(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
            // SPREAD is right-aligned and DROP left-aligned, leaving a 16-unit gap centered on the
            // screen, 360 below its middle.
            stateButton.setPosition(x - 8, y, Align.right);
        }
        stateButton = buttonMap.get("DROP");
        if (stateButton != null) {
            stateButton.setSize(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
            stateButton.setPosition(x + 8, y, Align.left);
        }
    }

    @Override
    public String getStateButtonStyle(byte role, String command) {
        // SPREAD maps to yellow, DROP to red; any other or null command uses the superclass style.
        if (command != null)
            switch (command) {
                case "SPREAD":
                    return "btn_yellow";
                case "DROP":
                    return "btn_red";
            }
        else return super.getStateButtonStyle(role, command);
        return super.getStateButtonStyle(role, command);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();

        AbstractWebSocketClient client = GU.getWebSocketClient();
        client.registerHandler(
                "RAISE",
                new RequestHandler() {
                    @Override
                    public void handle(String commandCode, InboundMessage msg) throws Exception {
                        // RAISE carries the seat id, the bet slot id and the amount.
                        byte slotId = msg.readByte();
                        byte color = msg.readByte();
                        long amount = msg.readLong();

                        KKTableSlot s = getSlot(slotId);
                        // Bets from an unknown seat are ignored.
                        if (s == null)
                            return;

                        board.fireChip(s, color, amount);

                        if (slotId == getCPlayerSlotId()) {
                            // Also tracked as this player's own bet, and the chip panel is rebuilt
                            // since the balance that sets chip values and disabled states has
                            // changed.
                            board.fireCPlayerChip(color, amount);

                            updateChipPanel();
                        }
                    }
                });
        client.registerHandler(
                "OPEN",
                new RequestHandler() {
                    @Override
                    public void handle(String commandCode, InboundMessage msg) throws Exception {
                        // OPEN has the same dice and point layout as the tail of a board snapshot.
                        byte[] diceSymbols = msg.readBytes();
                        byte colorNumber = msg.readByte();
                        Map<Byte, Byte> pointByBetSlotId = new HashMap<>();
                        for (int i = 0; i < colorNumber; i++) {
                            byte colorId = msg.readByte();
                            byte point = msg.readByte();
                            pointByBetSlotId.put(colorId, point);
                        }

                        // The countdown is removed the moment the result arrives, before the
                        // reveal starts.
                        if (tableCountdown != null)
                            tableCountdown.remove();

                        animateDiceOpen(diceSymbols, pointByBetSlotId);
                    }
                });
        client.registerHandler(
                "DIVIDE_CHIP",
                new RequestHandler() {
                    @Override
                    public void handle(String commandCode, InboundMessage msg) throws Exception {
                        // Payout runs in stages spaced 0.75s apart, starting only the stages that
                        // have data; with all three present they start at 0, 0.75 and 1.5s.
                        float delay = 0;

                        // Message holds three sections, each led by a byte count: bet slot totals
                        // the banker takes, bet slot totals the banker pays out, and per bet slot
                        // lists of (seat, winnings).
                        Map<Byte, Long> collectedBySlotId = new HashMap<>();
                        byte len = msg.readByte();
                        for (byte i = 0; i < len; i++)
                            collectedBySlotId.put(msg.readByte(), msg.readLong());
                        Map<Byte, Long> spreadBySlotId = new HashMap<>();
                        len = msg.readByte();
                        for (byte i = 0; i < len; i++)
                            spreadBySlotId.put(msg.readByte(), msg.readLong());
                        Map<Byte, Map<Byte, Long>> winningsByBetSlot = new HashMap<>();
                        len = msg.readByte();
                        for (byte i = 0; i < len; i++) {
                            Map<Byte, Long> winningsByPlayerSlot = new HashMap<>();
                            winningsByBetSlot.put(msg.readByte(), winningsByPlayerSlot);
                            // The inner count is read first, then that many (seat, amount) pairs.
                            for (byte j = msg.readByte(); j > 0; j--)
                                winningsByPlayerSlot.put(msg.readByte(), msg.readLong());
                        }

                        if (collectedBySlotId.size() > 0) {
                            for (Map.Entry<Byte, Long> e : collectedBySlotId.entrySet()) {
                                // Chips on losing slots fly to the banker, and this player's own
                                // record on those slots is cleared too.
                                board.collectChip(banker, e.getKey(), e.getValue());
                                board.collectCPlayerChip(e.getKey());
                            }
                            delay += 0.75f;
                        }

                        if (spreadBySlotId.size() > 0) {
                            float finalDelay = delay;
                            GU.schedule(new Callback() {
                                @Override
                                public void call() {
                                    for (Map.Entry<Byte, Long> e : spreadBySlotId.entrySet()) {
                                        // Banker pays onto bet slots after the collection stage
                                        // finishes.
                                        board.fireChip(banker, e.getKey(), e.getValue());
                                    }
                                }
                            }, finalDelay);
                            delay += 0.75f;
                        }

                        if (winningsByBetSlot.size() > 0) {
                            GU.schedule(new Callback() {
                                @Override
                                public void call() {
                                    for (Map.Entry<Byte, Map<Byte, Long>> e
                                            : winningsByBetSlot.entrySet()) {
                                        byte color = e.getKey();
                                        for (Map.Entry<Byte, Long> playerEntry : e.getValue().entrySet()) {
                                            KKTableSlot s = getSlot(playerEntry.getKey());
                                            if (s == null)
                                                continue;
                                            // Each seat receives its share from that bet slot;
                                            // seats that no longer exist are skipped.
                                            board.collectChip(s,
                                                    color,
                                                    playerEntry.getValue());
                                        }
                                        // Clears this player's record on the bet slot after every
                                        // seat has been paid from it.
                                        board.collectCPlayerChip(color);
                                    }
                                }
                            }, delay);
                        }
                    }
                });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        AbstractWebSocketClient client = GU.getWebSocketClient();
        // The client may already be gone during teardown, so the three handlers registered above
        // are only removed when it exists.
        if (client != null) {
            client.unregisterHandler("RAISE");
            client.unregisterHandler("OPEN");
            client.unregisterHandler("DIVIDE_CHIP");
        }
    }

    protected Texture createBgTexture() {
        return App.loadInternalTexture("bg_kla_klouk", "jpg");
    }

    /**
     * Picks the largest chip step strictly below the value, but returns 100 for anything up to
     * 500, so the result can exceed small inputs: 3000 gives 1000, 50 gives 100.
     */
    private long roundButtonAmountDown(long amount) {
        if (amount > 1000000000L)
            return 1000000000L;
        else if (amount > 500000000L)
            return 500000000L;
        else if (amount > 100000000L)
            return 100000000L;
        else if (amount > 50000000L)
            return 50000000L;
        else if (amount > 10000000L)
            return 10000000L;
        else if (amount > 5000000L)
            return 5000000L;
        else if (amount > 1000000L)
            return 1000000L;
        else if (amount > 500000L)
            return 500000L;
        else if (amount > 100000L)
            return 100000L;
        else if (amount > 50000L)
            return 50000L;
        else if (amount > 10000L)
            return 10000L;
        else if (amount > 5000L)
            return 5000L;
        else if (amount > 1000L)
            return 1000L;
        else if (amount > 500L)
            return 500L;
        else
            return 100L;
    }

    /**
     * Picks the smallest chip step at or above the value, capped at one billion: 3000 gives 5000,
     * 10000 gives 10000.
     */
    private long roundButtonAmountUp(long amount) {
        if (amount <= 100L)
            return 100L;
        else if (amount <= 500L)
            return 500L;
        else if (amount <= 1000L)
            return 1000L;
        else if (amount <= 5000L)
            return 5000L;
        else if (amount <= 10000L)
            return 10000L;
        else if (amount <= 50000L)
            return 50000L;
        else if (amount <= 100000L)
            return 100000L;
        else if (amount <= 500000L)
            return 500000L;
        else if (amount <= 1000000L)
            return 1000000L;
        else if (amount <= 5000000L)
            return 5000000L;
        else if (amount <= 10000000L)
            return 10000000L;
        else if (amount <= 50000000L)
            return 50000000L;
        else if (amount <= 100000000L)
            return 100000000L;
        else if (amount <= 500000000L)
            return 500000000L;
        else
            return 1000000000L;
    }

    /**
     * Drives both the dice bone count in positionDiceSymbol and the angle step between dice.
     */
    protected int getDiceCount() {
        return 3;
    }

    protected float getHistSymbolSize() {
        return 44;
    }

    protected float getHistSpacing() {
        return 2;
    }

    /**
     * The history panel holds at most this many result columns.
     */
    protected float getMaxHistSize() {
        return 8;
    }

    /**
     * Used for the bowl animation file and as the key for the saved chip value.
     */
    protected String getGameCode() {
        return "klaklouk";
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"DROP", "SPREAD"};
    }
}
