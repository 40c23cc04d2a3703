/*
 * Shows a collapsible jackpot panel. When it opens, it asks the server for pot sizes per bet level
 * and builds a list with one button per bet level and one row per game, each row showing that
 * game's pot and an optional promotion badge. When it closes, it shrinks the list away. The chosen
 * bet level is saved in preferences and decides which pots fill the rows. retrievePotAmount turns
 * the server reply into bet → game → pot, fillPotValue writes the chosen bet's pots into labels it
 * finds by name, and retrievePromotion shows or hides each game's badge. While the list is
 * visible, it refreshes itself every 30 seconds.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.MiniPokerCallback;
import com.tellelor.game.callback.ShowCandySlotCallback;
import com.tellelor.game.callback.ShowMonkeySlotCallback;
import com.tellelor.game.callback.ShowVegasSlotCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The accordion key is "jackpot"; content holds the list built by the latest open.
 */
public class JackpotContainer extends FloatAccordion {
    /**
     * Maps each game code to its badge's rate label. addJackpot fills it and createGameList
     * rebuilds it for each new list; retrievePromotion reaches each badge through its label's
     * parent.
     */
    private Map<String, Label> promotionRateLabelByGameCode;

    public JackpotContainer() {
        super("jackpot");

        stateButton.setHitRadius(52);
        // The closed spot is one button width from the edge, so it is taken again now that the button has its size.
        clearActions();
        updateState();
    }

    /**
     * Returns an empty group; updateState fills it with the game list each time the panel opens.
     */
    @Override
    public Group createContent() {
        return new Group();
    }

    /**
     * The bet level whose pots are shown. A bet button sets it, it is saved under the "betAmount"
     * preference, and it is read back whenever the list is built.
     */
    private int currentAmount;

    /**
     * Builds the list from bet → (game → pot) data: one row of bet buttons in the map's key order,
     * then one row per game. At least one bet level is needed, because an empty map makes
     * iterator().next() throw NoSuchElementException. Pot labels start at 0 and are filled
     * afterwards by fillPotValue.
     */
    public Table createGameList(final Map<Integer, Map<String, Long>> data) {
        final Table gameListTable = new VisTable().background("bg_" + key).pad(26, 18, 18, 18);

        ButtonGroup buttonGroup = new ButtonGroup();

        currentAmount = getPreferences().getInteger("betAmount", 100);

        // A saved bet the server no longer lists falls back to the first level, e.g. a saved 500
        // with keys [100, 1000] gives 100.
        if (data.keySet().contains(currentAmount) == false) {
            currentAmount = data.keySet().iterator().next();
        }

        gameListTable.setTouchable(Touchable.enabled);
        gameListTable.defaults().space(6);

        for (int amount : data.keySet()) {
            String text;

            // Integer division drops the remainder: 1000 shows as "1K" and 2500 as "2K".
            if (amount < 1000) {
                text = String.valueOf(amount);
            } else {
                text = amount / 1000 + "K";
            }

            addBetAmountButton(amount, text, currentAmount, gameListTable, buttonGroup);
        }

        gameListTable.row();

        Table jackpotTable = new VisTable();

        // A new map for each list, so the badges point at this list's labels and not at those of a
        // list built on an earlier open.
        promotionRateLabelByGameCode = new HashMap<String, Label>();
        addJackpot(jackpotTable, "monkey_slot", new ShowMonkeySlotCallback());
        addJackpot(jackpotTable, "vegas_slot", new ShowVegasSlotCallback());
        addJackpot(jackpotTable, "mini_poker", new MiniPokerCallback());
        addJackpot(jackpotTable, "candy_slot", new ShowCandySlotCallback());

        // Spans three cells of the bet-button row above.
        gameListTable.add(jackpotTable).padTop(8).colspan(3);
        gameListTable.pack();
        gameListTable.setTransform(true);
        gameListTable.setOrigin(Align.top);
        // updateState moves the list to -52 after this call.
        gameListTable.setPosition(0, -50, Align.top);

        // Runs every 30 seconds for as long as the table keeps its actions. It fetches fresh pots
        // and refills them, with animation.
        gameListTable.addAction(Actions.forever(Actions.sequence(Actions.delay(30.0f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Skips this tick if a pot request was sent less than 10 seconds ago, for
                        // instance by a bet button click just before it.
                        if (System.currentTimeMillis() - lastRetrievePotAmountTime < 10000) {
                            return;
                        }

                        Group group = gameListTable;

                        // skip the refresh while the list or any of its ancestors is hidden
                        while (group != null) {
                            if (group.isVisible() == false) {
                                return;
                            }

                            group = group.getParent();
                        }

                        // Animated here so the numbers roll to their new pots, unlike the
                        // immediate fill after a click or an open.
                        retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                            @Override
                            public void call(Map<Integer, Map<String, Long>> data) {
                                fillPotValue(data, true);
                            }
                        });

                        retrievePromotion();
                    }
                }))));

        return gameListTable;
    }

    /**
     * Time the last pot request was sent, in epoch milliseconds. It is set once GU.send returns,
     * not when the reply arrives.
     */
    private long lastRetrievePotAmountTime;

    /**
     * Adds one checkable bet button to the current row; the shared group keeps only one button
     * checked at a time. A click switches currentAmount, saves it, then reloads the pots without
     * animation and reloads the promotions.
     */
    private void addBetAmountButton(final int amount, String text, int selectedAmount, Table table, ButtonGroup<Button> buttonGroup) {
        final VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();

        style.font = VisUI.getSkin().getFont("medium");
        style.up = GU.getDrawable("btn_purple");
        style.checked = GU.getDrawable("btn_cyan");

        VisTextButton button = new VisTextButton(text, style);

        GU.addClickCallback(button, new Callback() {
            @Override
            public void call() {
                currentAmount = amount;

                Preferences preferences = getPreferences();

                preferences.putInteger("betAmount", currentAmount);
                // flush writes the preference to storage at once rather than waiting.
                preferences.flush();

                retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                    @Override
                    public void call(Map<Integer, Map<String, Long>> data) {
                        fillPotValue(data, false);
                    }
                });

                retrievePromotion();
            }
        });

        // Marks the saved level before the button joins the group, so the group starts with that
        // button checked.
        if (selectedAmount == amount) {
            button.setChecked(true);
        }

        // The height comes from the up drawable's minimum height, so the button matches its
        // background image.
        table.add(button).height(style.up.getMinHeight()).growX();
        buttonGroup.add(button);
    }

    /**
     * Adds one game row (icon, localized name, pot label and a hidden promotion badge) followed by
     * a separator line. Clicking the row closes the panel first and then runs the game's callback.
     */
    private void addJackpot(Table table, String gameCode, final Callback callback) {
        Table gameTable = new Table();
        GU.addClickCallback(gameTable, new Callback() {
            @Override
            public void call() throws Exception {
                state = STATE_CLOSE;

                updateState();

                callback.call();
            }
        });

        VisImage iconImage = new VisImage("ic_" + gameCode);
        // Starts at 0; fillPotValue finds it later by the name set below.
        AnimatedNumberLabel potValueLabel = new AnimatedNumberLabel(0, "n-b-medium-yellow");
        potValueLabel.getAnimatedNumber().setFormatLongMoney(true);
        VisLabel gameNameLabel = new VisLabel(GU.getString("ZONENAME." + gameCode), "medium");
        Table nameTable = new Table();

        nameTable.add(gameNameLabel).expandX().left().row();
        nameTable.add(potValueLabel).padTop(-4).expandX().left();

        gameTable.add(iconImage).padRight(12).expandX();
        gameTable.add(nameTable).width(164).row();

        // The badge group is turned 45 degrees and its background turned back by -45, so the image
        // stays upright while the rate text sits at 45 degrees.
        Group promotionGroup = new Group();
        promotionGroup.setRotation(45);

        VisImage promotionBg = new VisImage("bg_slot_event");

        promotionBg.setOrigin(Align.center);
        promotionBg.setPosition(0, 0, Align.center);
        promotionBg.setRotation(-45);

        promotionGroup.addActor(promotionBg);

        VisLabel promotionRateLabel = new VisLabel("", "n-b-x-large-yellow");

        promotionRateLabel.setAlignment(Align.center);
        promotionRateLabel.setSize(64, 32);
        promotionRateLabel.setPosition(-4, 26, Align.center);

        promotionRateLabelByGameCode.put(gameCode, promotionRateLabel);

        promotionGroup.addActor(promotionRateLabel);

        promotionGroup.setScale(0.5f);
        promotionGroup.setPosition(20, 50, Align.center);
        // Stays hidden until retrievePromotion lists this game.
        promotionGroup.setVisible(false);

        gameTable.addActor(promotionGroup);

        // Gives a name such as MONKEY_SLOT_POT_VALUE. fillPotValue builds the name the same way
        // from the server's code, so only codes that upper-case to the same text reach this label.
        potValueLabel.setName(gameCode.toUpperCase() + "_POT_VALUE");

        table.add(gameTable).pad(8).growX().row();

        Drawable drawable = GU.getDrawable("horz_line_purple");

        // The bottom padding is negative when the line image is taller than 2: a minimum height of
        // 6 gives -4, so the line takes up only 2 units of height.
        table.add(new VisImage(drawable)).padBottom(2 - drawable.getMinHeight()).growX().row();
    }

    /**
     * Sends GET_AVAILABLE_POT with a single 0 byte and, on reply, pivots the per-game lists into
     * bet → (game → pot). For example, monkey_slot {100: 5000, 1000: 60000} followed by vegas_slot
     * {100: 7000} becomes {100: {monkey_slot: 5000, vegas_slot: 7000}, 1000: {monkey_slot:
     * 60000}}. LinkedHashMap keeps the reply's order, which becomes the order of the bet buttons.
     * Send failures go to GU.handleException.
     */
    private synchronized void retrievePotAmount(final ArgCallback<Map<Integer, Map<String, Long>>> callback) {
        try {
            OutboundMessage request = new OutboundMessage("GET_AVAILABLE_POT");

            request.writeByte((byte) 0);

            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    Map<Integer, Map<String, Long>> data = new LinkedHashMap<Integer, Map<String, Long>>();

                    // Reply layout: a game count, then for each game an ASCII code, a bet count
                    // and that many (int bet, long pot) pairs. Both counts are signed bytes.
                    byte numGames = response.readByte();

                    for (int i = 0; i < numGames; i++) {
                        String gameCode = response.readAscii();
                        byte numBets = response.readByte();

                        for (int j = 0; j < numBets; j++) {
                            int bet = response.readInt();
                            long pot = response.readLong();
                            Map<String, Long> amountByGame = data.get(bet);

                            if (amountByGame == null) {
                                amountByGame = new LinkedHashMap<String, Long>();
                                data.put(bet, amountByGame);
                            }

                            amountByGame.put(gameCode, pot);
                        }
                    }

                    if (callback != null) {
                        callback.call(data);
                    }
                }
            }, false, false);

            lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Writes only the pots for currentAmount; if that level is missing from the data, nothing
     * changes. With animate false, each label jumps straight to its value through finishAnimation.
     * Games with no matching label in content are ignored.
     */
    private synchronized void fillPotValue(Map<Integer, Map<String, Long>> data, boolean animate) {
        Map<String, Long> amountByGame = data.get(currentAmount);

        if (amountByGame == null) {
            return;
        }

        String key;
        long value;
        AnimatedNumberLabel label;

        for (Map.Entry<String, Long> entry : amountByGame.entrySet()) {
            key = entry.getKey();

            label = content.findActor(key.toUpperCase() + "_POT_VALUE");

            value = entry.getValue();

            if (label != null) {
                label.setValue(value);

                if (animate == false) {
                    label.finishAnimation();
                }
            }
        }
    }

    /**
     * Asks for GET_AVAILABLE_PROMOTION. The reply is a count byte followed by that many (game
     * code, description) ASCII pairs.
     */
    private synchronized void retrievePromotion() {
        try {
            GU.send(new OutboundMessage("GET_AVAILABLE_PROMOTION"), new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    Label label;

                    // Hides every badge first so that a game missing from this reply loses its
                    // badge; each label's parent is its badge group.
                    for (Label promotionRateLabel : promotionRateLabelByGameCode.values()) {
                        promotionRateLabel.getParent().setVisible(false);
                    }

                    byte numPromotions = response.readByte();

                    for (int i = 0; i < numPromotions; i++) {
                        String gameCode = response.readAscii();
                        String promotionDescription = response.readAscii();

                        label = promotionRateLabelByGameCode.get(gameCode);

                        // Codes with no row in the list are skipped.
                        if (label == null) {
                            continue;
                        }

                        label.getParent().setVisible(true);
                        label.setText(promotionDescription);
                    }
                }
            }, false, false);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    @Override
    public void updateState() {
        // Cancels any running scale or remove, so an open right after a close is not undone by the
        // close's removeActor step.
        content.clearActions();

        // Opening empties content, dropping the old list so its refresh action no longer runs, and
        // resets the scale a close left at 0. The new list is built only when the pot reply
        // arrives, then grows from scale 0 to 1 over 0.25 seconds.
        if (state == STATE_OPEN) {
            content.clear();
            content.setScale(1);

            retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                @Override
                public void call(Map<Integer, Map<String, Long>> data) throws Exception {
                    Table gameMenu = createGameList(data);

                    gameMenu.setPosition(0, -52, Align.top);
                    gameMenu.setTransform(true);
                    gameMenu.setScale(0.0f);
                    gameMenu.addAction(Actions.scaleTo(1, 1, 0.25f));

                    content.addActor(gameMenu);

                    fillPotValue(data, false);

                    retrievePromotion();
                }
            });

            // Puts content back as the first child, since a close removes it from this group.
            addActorAt(0, content);

            // Slides the panel to x = GU.clientHW(), 140 below the top, over 0.3 seconds.
            addAction(Actions.moveTo(GU.clientHW(), GU.clientHeight() - 140, 0.3f));
        } else if (state == STATE_CLOSE) {
            // Closing shrinks the list to nothing over 0.25 seconds and then removes content from
            // this group, while the panel slides back to x = stateButton width.
            content.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.25f), Actions.removeActor()));

            addAction(Actions.moveTo(stateButton.getWidth(), GU.clientHeight() - 140, 0.3f));
        }
    }

    /**
     * Centres the panel at x 150, 160 below the client top.
     */
    @Override
    public void applyInitPosition() {
        setPosition(150, GU.clientHeight() - 160, Align.center);
    }

    /**
     * Gives the accordion code a factory that makes a new JackpotContainer on each create call.
     */
    public static FloatAccordionFactory getJackpotFactory() {
        return new FloatAccordionFactory() {
            @Override
            public FloatAccordion create() {
                return new JackpotContainer();
            }
        };
    }

    /**
     * Fixed at 0.
     */
    public int getCurrency() {
        return 0;
    }
}
