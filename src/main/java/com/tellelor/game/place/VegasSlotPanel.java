/*
 * Builds one skin of a 5x3 slot panel. It creates the bet-amount slider, the real/free play
 * toggle, the quick-spin box, and the chest button with its spin and chest counters, then places
 * every widget at fixed coordinates. It also supplies the styles and factory methods the base
 * panel calls for bet lines, popups, remote data tables and the chest store. The free play, bet
 * amount and quick-spin choices are written to the panel's Preferences whenever they change and
 * read back in init. The quick-spin box shortens spins, win lines and endings, and the popup
 * background texture is loaded on first use and disposed when the panel leaves its stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowSlot5x3ChestStoreCallback;
import com.tellelor.game.callback.ShowSlot5x3HelpCallback;
import com.tellelor.game.callback.ShowSlotRemoteDataCallback;
import com.tellelor.game.core.slot.BetLine;
import com.tellelor.game.core.slot.BetLineButton;
import com.tellelor.game.core.slot.SlotMachine;
import com.tellelor.game.core.slot.SlotPanel5x3;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ListSlider;
import com.tellelor.game.ui.PolishLineDrawer;
import com.tellelor.game.ui.RemoteDataPanel;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.game.ui.VHSkin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VegasSlotPanel extends SlotPanel5x3 {
    /**
     * Its selected value is what getBetAmount returns and what is saved under "betAmount"; its
     * index picks the chest drawable.
     */
    private ListSlider<Integer> betAmountSlider;
    private VisImage chestImage;
    private Table infoTable;
    private Button quickSpinCheckBox;
    private Button chestButton;
    /**
     * Loaded on the first createPopupDialogStyle call and disposed and nulled in setStage(null),
     * so a later popup loads it again.
     */
    private Texture dialogTexture;
    /**
     * Checked means free play; isFreePlay reads this state directly, so the button is the only
     * holder of the mode.
     */
    protected VisTextButton spinModeButton;

    /**
     * The code string is handed to the base constructor; the drawable names built below all start
     * with getCode().
     */
    public VegasSlotPanel() {
        super("vegas_slot");
    }

    @Override
    public void init() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = GU.getDrawable(getCode() + "_btn_mode");
        style.checked = GU.getDrawable(getCode() + "_btn_mode_ck");
        style.font = VisUI.getSkin().getFont("medium");
        // On click, saves the current free play state, then refreshes the bet line count and pot
        // amount, because both depend on the mode.
        spinModeButton = UI.createTextButton("", style, new Callback() {
            @Override
            public void call() {
                Preferences preferences = getPreferences();
                preferences.putBoolean("freePlay", isFreePlay());
                preferences.flush();
                updateSelectedBetLineCount();
                retrievePotAmount(false);
            }
        });
        spinModeButton.getLabel().setAlignment(Align.center);
        // Keeps the button text matching the checked state whenever the button changes; the
        // explicit call after setChecked sets the first text without relying on this listener.
        spinModeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateSpinModeText();
            }
        });
        Preferences preferences = getPreferences();
        // Restores the saved mode, and real play is the default when nothing has been saved.
        spinModeButton.setChecked(preferences.getBoolean("freePlay", false));
        updateSpinModeText();

        // One item per entry of getBetAmountValues(), in the same order: a formatted money label
        // paired with the raw int amount.
        List<SelectBoxItem<Integer>> items = new LinkedList<>();
        for (int amount : getBetAmountValues()) {
            items.add(new SelectBoxItem<>(StringUtil.formatLongMoney(amount), amount));
        }
        Label valueLabel = new VisLabel("", "large", new Color(0xffcc00ff));
        valueLabel.setAlignment(Align.center);
        Label captionLabel = new VisLabel(GU.getString("SLOT.BET_AMT"), "medium");
        captionLabel.setAlignment(Align.center);
        // 100 is used when no amount has been saved yet.
        int betAmount = preferences.getInteger("betAmount", 100);
        // Fall back to the first amount when the saved one is no longer offered
        boolean knownAmount = false;
        // For example, with values {50, 200} and a saved 100, no entry matches and the slider
        // starts at 50. getBetAmountValues() must not be empty, or index 0 below throws.
        for (int amount : getBetAmountValues()) {
            if (amount == betAmount) {
                knownAmount = true;
            }
        }
        if (!knownAmount) {
            betAmount = getBetAmountValues()[0];
        }
        betAmountSlider = new ListSlider<>(UI.createImageButton(getCode() + "_minus", null), UI.createImageButton(getCode() + "_plus", null),
            captionLabel, valueLabel, items, betAmount);
        betAmountSlider.getInfoTable().getCell(valueLabel).size(110, 28);
        betAmountSlider.getInfoTable().getCell(captionLabel).size(110, 28);
        // Change events from the slider's minus and plus buttons bubble up to this listener, so
        // only events whose actor is the slider itself are handled.
        betAmountSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (actor != betAmountSlider) {
                    return;
                }
                // Pot, inventory and line count are refreshed for the new bet before it is
                // persisted; the chest drawable is then switched to the one for the new bet index.
                retrievePotAmount(false);
                retrieveInventory();
                updateSelectedBetLineCount();

                Preferences preferences = getPreferences();
                preferences.putInteger("betAmount", getBetAmount());
                preferences.flush();

                chestImage.setDrawable(GU.getDrawable("chest@" + getBetAmountIndex()));
            }
        });
        betAmountSlider.setSize(227, 64);

        Label.LabelStyle chestCounterStyle = new Label.LabelStyle();
        chestCounterStyle.font = GU.getFont("large");
        chestCounterStyle.fontColor = new Color(0x69fed4ff);
        remainChestLabel = new AnimatedNumberLabel(0, chestCounterStyle);
        remainChestLabel.setAlignment(Align.center);

        Label.LabelStyle spinCounterStyle = new Label.LabelStyle();
        spinCounterStyle.font = GU.getFont("large");
        spinCounterStyle.fontColor = new Color(0xffde1fff);
        spinCounterStyle.background = GU.getDrawable(getCode() + "_bg_remain_spin");
        remainSpinLabel = new AnimatedNumberLabel(0, spinCounterStyle);
        remainSpinLabel.setAlignment(Align.center);
        // Width is fixed at 360 and height follows the background drawable, so the label is as
        // tall as its art.
        remainSpinLabel.setSize(360, spinCounterStyle.background.getMinHeight());

        VisTextButton.VisTextButtonStyle chestButtonStyle = new VisTextButton.VisTextButtonStyle();
        chestButtonStyle.up = GU.getDrawable(getCode() + "_bg_remain_chest");
        chestButton = new VisButton(chestButtonStyle);
        // Clicking the chest area opens the chest store for this panel.
        GU.addClickCallback(chestButton, new ShowSlot5x3ChestStoreCallback(this));

        {
            chestImage = new VisImage("chest@" + getBetAmountIndex()){
                // The chest only shakes while there are chests left
                @Override
                public void act(float delta) {
                    if (remainChestLabel.getValue() > 0) {
                        super.act(delta);
                    }
                }
            };
            chestImage.setOrigin(Align.center);
            // Each inner cycle turns -10, +20, -10 degrees over 0.1s + 0.2s + 0.1s, ending at its
            // start angle; three cycles take 1.2s, then a 1s pause, so one loop lasts 2.2s and
            // repeats forever.
            chestImage.addAction(Actions.forever(Actions.sequence(
                    Actions.repeat(3, Actions.sequence(
                            Actions.rotateBy(-10, 0.1f),
                            Actions.rotateBy(20, 0.2f),
                            Actions.rotateBy(-10, 0.1f)
                    )),
                    Actions.delay(1f)
            )));
            // Negative padding lets the chest image spill outside its cell over the button edge.
            chestButton.add(chestImage).pad(-32, -52, 0, -16);
        }
        chestButton.add(remainChestLabel).grow();
        chestButton.setSize(244, chestButtonStyle.up.getMinHeight());
        addToRoot(chestButton, true);

        super.init();

        // The callback writes into remainSpinLabel and remainChestLabel, so both must already
        // exist, as they do by this point.
        retrieveInventory();

        addToRoot(remainSpinLabel, false);

        addToRoot(spinModeButton, true);
        addToRoot(betAmountSlider, true);

        // Holds the win amount across both columns on the first row, then the total bet caption on
        // the left and its value on the right.
        infoTable = new VisTable().pad(16);
        addToRoot(infoTable, false);

        winAmountLabel = new AnimatedNumberLabel(0, new Label.LabelStyle(GU.getFont("n-vegas_slot-medium"), Color.WHITE));
        winAmountLabel.getAnimatedNumber().setFormatLongMoney(true);
        winAmountLabel.setAlignment(Align.center);
        infoTable.add(winAmountLabel).height(56).growX().colspan(2).row();
        infoTable.add(new VisLabel(GU.getString("SLOT.TOTAL_BET"))).height(32).left();
        infoTable.add(totalBetLabel).height(32).right();
        infoTable.setSize(240, 92);

        potAmountLabel.getAnimatedNumber().setFormatLongMoney(true);
        potAmountLabel.setSize(360, 56);
        potAmountLabel.setAlignment(Align.center);

        // Restored from preferences; each click saves the new checked state at once.
        quickSpinCheckBox = createCheckbox(GU.getString("SLOT.QUICK_SPIN"));
        quickSpinCheckBox.setChecked(preferences.getBoolean("quickSpin", false));
        GU.addClickCallback(quickSpinCheckBox, new Callback() {
            @Override
            public void call() {
                Preferences preferences = getPreferences();
                preferences.putBoolean("quickSpin", quickSpinCheckBox.isChecked());
                preferences.flush();
            }
        });
        addToRoot(quickSpinCheckBox, true);

        availableBalanceButton.getAnimatedNumber().setFormatLongMoney(true);
        // The height follows the background drawable, and padLeft(48) keeps the text clear of the
        // currency icon added below.
        availableBalanceButton.setSize(208, availableBalanceButton.getStyle().up.getMinHeight());
        availableBalanceButton.padLeft(48);
        Drawable currencyIcon = GU.getDrawable("ic_currency_" + getCurrency());
        VisImage currencyImage = new VisImage(currencyIcon);
        availableBalanceButton.addActor(currencyImage);
        // The icon's centre sits 6 plus half its width from the left, so its left edge is 6 pixels
        // in; a 32-wide icon is centred at x = 22.
        currencyImage.setPosition(6 + currencyIcon.getMinWidth() / 2, availableBalanceButton.getHeight() / 2, Align.center);
    }

    /**
     * Index 0 of the inventory array feeds the remaining spin counter and index 1 the remaining
     * chest counter.
     */
    private void retrieveInventory() {
        retrieveInventory(new ArgCallback<long[]>() {
            @Override
            public void call(long[] inventory) {
                remainSpinLabel.setValue(inventory[0]);
                remainChestLabel.setValue(inventory[1]);
            }
        });
    }

    private void updateSpinModeText() {
        // Chooses between the SLOT.FREE_PLAY and SLOT.REAL_PLAY strings from the checked state.
        spinModeButton.setText(GU.getString("SLOT." + (spinModeButton.isChecked() ? "FREE_PLAY" : "REAL_PLAY")));
    }

    @Override
    protected boolean isFreePlay() {
        return spinModeButton.isChecked();
    }

    @Override
    public void layoutUI() throws Exception {
        super.layoutUI();

        // Function buttons are placed right to left from x = 552, 92 apart. An absent actor is
        // skipped without taking a slot, so without "rank" the help button moves to 460.
        float x = 552;
        for (String name : new String[]{"history", "rank", "help"}) {
            Actor actor = findActor("function_" + name);
            if (actor != null) {
                actor.setPosition(x, 356, Align.center);
                x -= 92;
            }
        }

        availableBalanceButton.setPosition(-480, 356, Align.left);
        potAmountLabel.setPosition(0, 330, Align.center);
        spinModeButton.setPosition(-362, 282, Align.center);
        chestButton.setPosition(353, 278, Align.center);
        spinButton.setPosition(522, -329, Align.center);
        autoSpinCheckBox.setPosition(367, -335, Align.center);
        quickSpinCheckBox.setPosition(223, -335, Align.center);
        selectBetLineButton.setPosition(-482, -335, Align.center);
        betAmountSlider.setPosition(-274, -335, Align.center);
        infoTable.setPosition(0, -335, Align.center);
        remainSpinLabel.setPosition(0, -255, Align.center);
    }

    @Override
    public void updateButtonsState() {
        super.updateButtonsState();
        // While auto spin is checked, the bet amount, chest store and play mode are locked, so
        // none can change between automatic spins.
        betAmountSlider.setEnabled(!autoSpinCheckBox.isChecked());
        setButtonEnabled(chestButton, !autoSpinCheckBox.isChecked());
        setButtonEnabled(spinModeButton, !autoSpinCheckBox.isChecked());
    }

    @Override
    public SlotMachine createSlotMachine() {
        SlotMachine slotMachine = super.createSlotMachine();
        // The machine is fixed at 890 by 466 and centred on the origin.
        slotMachine.setSize(890, 466);
        slotMachine.setPosition(0, 0, Align.center);
        return slotMachine;
    }

    @Override
    public VisLabel createAnimatedWinAmountLabel(long winAmount) {
        // The text is the win with a leading plus sign, drawn in this skin's large number font.
        String formattedText = "+" + StringUtil.formatLongMoney(winAmount);
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("n-vegas_slot-large");
        VisLabel label = new VisLabel(formattedText, labelStyle);
        label.setPosition(0, 0, Align.center);
        label.setAlignment(Align.center);
        return label;
    }

    @Override
    protected float animateSpin(byte[][] ids) {
        // Quick spin uses 4 and 0.1 in place of 12 and 0.2, and returns 0.7 instead of 2 to the
        // caller.
        slotMachine.spin(quickSpinCheckBox.isChecked() ? 4 : 12, 40, quickSpinCheckBox.isChecked() ? 0.1f : 0.2f, ids);
        return quickSpinCheckBox.isChecked() ? 0.7f : 2;
    }

    @Override
    public void animateWinLine(byte lineId) {
        // Quick spin passes 2 instead of 4 to the base animateWinLine.
        animateWinLine(lineId, quickSpinCheckBox.isChecked() ? 2 : 4);
    }

    @Override
    public float getEndingDuration(long winAmount, byte freeSpin, byte freeChest, boolean isBigWin, boolean jackpot) {
        // The base duration is halved only when the quick-spin box is checked and neither
        // isBigWin nor jackpot is set. For example, 3s becomes 1.5s. Otherwise the
        // divisor is 1.
        return super.getEndingDuration(winAmount, freeSpin, freeChest, isBigWin, jackpot)
            / (isBigWin || jackpot || !quickSpinCheckBox.isChecked() ? 1 : 2);
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = GU.getDrawable("bg_balance");
        style.font = VisUI.getSkin().getFont("medium");
        style.fontColor = new Color(0xffdd1fff);
        return style;
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return new Label.LabelStyle(GU.getFont("n-vegas_slot-medium"), Color.WHITE);
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return VHSkin.createLabelStyle("medium");
    }

    @Override
    public String formatBetLineCount(int count) {
        return GU.getString("SLOT.LINE") + " " + super.formatBetLineCount(count);
    }

    @Override
    public PolishLineDrawer createBetLine(byte id, float[] vertices) {
        // The id is not used; every bet line is drawn with the same "_line" drawable.
        return new PolishLineDrawer(vertices, GU.getDrawable(getCode() + "_line"));
    }

    @Override
    public Button[] createBetLineButtons() {
        // The array has one slot per map entry, and the loop below fills them in iteration order.
        Button[] buttons = new Button[getBetLineById().size()];
        VisTextButton.VisTextButtonStyle plainStyle = createBetLineButtonStyle();
        VisTextButton.VisTextButtonStyle mirroredStyle = new VisTextButton.VisTextButtonStyle(plainStyle);
        // new TextureRegion copies the region object, so flipping it mirrors only mirroredStyle and
        // leaves the shared drawable unflipped. up and checked must be TextureRegionDrawable, or
        // these casts throw ClassCastException.
        TextureRegion upRegion = new TextureRegion(((TextureRegionDrawable)mirroredStyle.up).getRegion());
        TextureRegion checkedRegion = new TextureRegion(((TextureRegionDrawable)mirroredStyle.checked).getRegion());
        upRegion.flip(true, false);
        checkedRegion.flip(true, false);
        mirroredStyle.up = new TextureRegionDrawable(upRegion);
        mirroredStyle.checked = new TextureRegionDrawable(checkedRegion);
        int i = 0;
        for (Map.Entry<Byte, BetLine> entry : getBetLineById().entrySet()) {
            // Styles alternate by position in getBetLineById() iteration order. The first button
            // (i=0) gets mirroredStyle, the second gets plainStyle, and so on.
            buttons[i] = createBetLineButton(entry.getValue(), (i + 1) % 2 == 0 ? plainStyle : mirroredStyle);
            i++;
        }
        return buttons;
    }

    @Override
    public VisTextButton.VisTextButtonStyle createBetLineButtonStyle() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = GU.getDrawable(getCode() + "_btn_bet_line");
        style.checked = GU.getDrawable(getCode() + "_btn_bet_line_ck");
        style.font = VisUI.getSkin().getFont("medium");
        return style;
    }

    @Override
    public Button createSelectBetLineButton() {
        VisTextButton.VisTextButtonStyle style = createVegasButtonStyle();
        VisTextButton button = new VisTextButton("", style);
        // The button is sized to its up drawable so it matches the art exactly.
        button.setSize(style.up.getMinWidth(), style.up.getMinHeight());
        return button;
    }

    @Override
    public BetLineButton createBetLineDialogButton(BetLine betLine) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.checked = GU.getDrawable(getCode() + "_bet_line_option_ck");
        BetLineButton button = new BetLineButton(this, betLine, style, "small", 0x5c1864ff, 0xea41ffff, -128, -1,
            19, 17, 4, 0);
        // The BetLineButton takes the remaining colours and numbers as given; only the right
        // padding is added here.
        button.padRight(48);
        return button;
    }

    @Override
    public Label.LabelStyle createHeaderLabelStyle() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = new Color(0xff4f93ff);
        labelStyle.font = GU.getFont("medium");
        return labelStyle;
    }

    @Override
    public Label.LabelStyle createCellLabelStyle(Object[] row, int rowId, RemoteDataPanel.Column column, int columnId) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("medium");
        if (column != null) {
            switch (column.type) {
                case 8: {
                    labelStyle = new Label.LabelStyle(labelStyle);
                    labelStyle.fontColor = new Color(0xfdd8ffff);
                    break;
                }
            }
        }
        return labelStyle;
    }

    @Override
    public void prepareHeaderRow(RemoteDataPanel panel) {
        Drawable headerColumnDrawable = GU.getDrawable(getCode() + "_header_row");
        // The background image spans every column, and its negative bottom padding equal to its
        // height lets the header cells that follow draw on top of it.
        panel.getContentTable().add(new VisImage(headerColumnDrawable)).colspan(panel.getColumns().length)
            .growX().height(headerColumnDrawable.getMinHeight()).padBottom(-headerColumnDrawable.getMinHeight()).row();
        // Later cells default to the drawable's height so they line up with the background.
        panel.getContentTable().defaults().height(headerColumnDrawable.getMinHeight());
    }

    @Override
    public void prepareDataRow(RemoteDataPanel panel, Object[] row, int rowId) {
        // Rows alternate backgrounds by rowId: 0, 2, 4 use the even drawable and 1, 3 the odd one.
        String type = rowId % 2 == 0 ? "even" : "odd";
        Drawable drawable = GU.getDrawable(getCode() + "_" + type + "_row");
        panel.getContentTable().add(new VisImage(drawable)).colspan(panel.getColumns().length)
            .growX().height(drawable.getMinHeight()).padBottom(-drawable.getMinHeight()).row();
        panel.getContentTable().defaults().height(drawable.getMinHeight());
    }

    @Override
    public Window.WindowStyle createPopupDialogStyle() {
        // The texture is created once and reused until setStage(null) disposes it.
        if (dialogTexture == null) {
            dialogTexture = App.loadInternalTexture("bg_vegas_slot_popup", "png");
        }
        // The skin's default window style is copied, so the changes below leave the shared skin
        // style untouched.
        Window.WindowStyle windowStyle = VisUI.getSkin().get("default", Window.WindowStyle.class);
        Window.WindowStyle popupDialogStyle = new Window.WindowStyle(windowStyle);
        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(dialogTexture);
        // These sizes act as the background's borders, giving the dialog content 128 pixels of top
        // padding, 48 at the bottom and 36 on each side.
        textureRegionDrawable.setTopHeight(128);
        textureRegionDrawable.setBottomHeight(48);
        textureRegionDrawable.setLeftWidth(36);
        textureRegionDrawable.setRightWidth(36);
        popupDialogStyle.background = textureRegionDrawable;
        popupDialogStyle.titleFontColor = new Color(0xffcc00ff);
        popupDialogStyle.titleFont = GU.getFont("large");
        popupDialogStyle.stageBackground = windowStyle.stageBackground;
        return popupDialogStyle;
    }

    @Override
    public void formatPopupDialog(AppDialog popupDialog) {
        Table titleTable = popupDialog.getTitleTable();
        Label dialogTitleLabel = popupDialog.getTitleLabel();
        dialogTitleLabel.setAlignment(Align.center);
        // The 58-pixel top pad pushes the title down into the header part of the background.
        titleTable.getCell(dialogTitleLabel).padTop(58);
        if (dialogTitleLabel.getText().length > 0) {
            dialogTitleLabel.setAlignment(Align.center);
        }
        final VisImageButton closeButton = new VisImageButton(GU.getDrawable(getCode() + "_close"));
        Drawable closeImageUpDrawable = closeButton.getStyle().imageUp;
        // Negative padding pushes the close button 48 pixels up and right into the corner.
        titleTable.add(closeButton).padRight(-48).padTop(-48);
        // Left padding of the close image width minus 48 offsets the button's share of the row so
        // the title stays centred; a 96-wide image gives 48.
        titleTable.padLeft(closeImageUpDrawable.getMinWidth() - 48);

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Any change on the close button fades the dialog out.
                popupDialog.fadeOut();
            }
        });
        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Cancelling the touch-down stops it from propagating to the dialog behind the
                // button.
                event.cancel();
                return true;
            }
        });

        popupDialog.getContentTable().pad(8, 32, 8, 32).defaults().space(16);
        popupDialog.getButtonsTable().defaults().space(16);
    }

    @Override
    public VisTextButton createPopupDialogButton(String key) {
        VisTextButton.VisTextButtonStyle btnStyle = new VisTextButton.VisTextButtonStyle();
        // The RESET button uses the "_ck" variant of the common button; every other key uses the
        // plain one.
        btnStyle.up = GU.getDrawable(getCode() + "_btn_common" + (key.equals("RESET") ? "_ck" : ""));
        btnStyle.font = VisUI.getSkin().getFont("b-medium");
        // The label is the localized string for the key, in upper case.
        VisTextButton button = new VisTextButton(GU.getString(key).toUpperCase(), btnStyle);
        button.setSize(btnStyle.up.getMinWidth(), btnStyle.up.getMinHeight());
        return button;
    }

    @Override
    public void layoutChestStoreUI(Table rootTable, Label titleLabel, Table chestListTable, Table buttonsTable, Button closeButton) {
        // Every position is an offset from GU.clientHW() and GU.clientHH().
        closeButton.setPosition(GU.clientHW() - 548, GU.clientHH() + 352, Align.center);
        // Each part is packed before setPosition, so centre alignment uses its packed size rather
        // than a stale one.
        rootTable.pack();
        rootTable.setPosition(GU.clientHW() - 212, GU.clientHH() + 352, Align.center);
        buttonsTable.pack();
        buttonsTable.setPosition(GU.clientHW() + 352, GU.clientHH() - 296, Align.center);
        titleLabel.pack();
        titleLabel.setPosition(GU.clientHW() - 252, GU.clientHH() + 233, Align.center);
        // The chest list gets a fixed 600 by 520 size instead of being packed.
        chestListTable.setSize(600, 520);
        chestListTable.setPosition(GU.clientHW() - 252, GU.clientHH() - 84, Align.center);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // The texture is disposed only when the panel leaves its stage; the field is nulled so
        // createPopupDialogStyle loads a new one later.
        if (stage == null && dialogTexture != null) {
            dialogTexture.dispose();
            dialogTexture = null;
        }
    }

    @Override
    public Button createAutoSpinCheckBox() {
        return createCheckbox(GU.getString("SLOT.AUTO_SPIN"));
    }

    @Override
    public int getBetAmount() {
        // Reads the slider directly, so it is valid only after init has created betAmountSlider.
        return betAmountSlider.getSelectedValue();
    }

    @Override
    public void addFunctionalButtons() {
        // These three names match the "function_" lookups in layoutUI; a new name added here also
        // needs a place there.
        addFunctionalButton("rank", new ShowSlotRemoteDataCallback(this, "LIST_TOP_PLAYER"));
        addFunctionalButton("history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton("help", new ShowSlot5x3HelpCallback(this, GU.getDrawable(getCode() + "_bg_payout")));
    }

    public void addFunctionalButton(String name, Callback callback) {
        VisImageButton button = UI.createImageButton(getCode() + "_btn_" + name, callback);
        // The actor name lets layoutUI find this button with findActor("function_" + name).
        button.setName("function_" + name);
        addToRoot(button, true);
    }

    private Button createCheckbox(String caption) {
        // A plain TextButton used as a toggle: the common drawable when off, its "_ck" variant
        // when checked.
        TextButton.TextButtonStyle checkBoxStyle = new TextButton.TextButtonStyle();
        checkBoxStyle.checked = GU.getDrawable(getCode() + "_btn_common_ck");
        checkBoxStyle.up = GU.getDrawable(getCode() + "_btn_common");
        checkBoxStyle.font = VisUI.getSkin().getFont("b-medium");
        return new TextButton(caption, checkBoxStyle);
    }

    protected VisTextButton.VisTextButtonStyle createVegasButtonStyle() {
        // Has only an up drawable, so buttons built from it look the same when checked.
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = GU.getDrawable(getCode() + "_btn_common");
        style.font = VisUI.getSkin().getFont("b-medium");
        return style;
    }

    @Override
    protected void layoutPromotion() {
        // The promotion container sits at a fixed point left of centre near the top.
        promotionContainer.setPosition(-200, 332, Align.center);
    }

    @Override
    public int getLineButtonHPad() {
        return 56;
    }

    @Override
    public int getLineButtonVPad() {
        return -20;
    }

    @Override
    public float getMachineHSpace() {
        return 180;
    }

    @Override
    public float getMachineVSpace() {
        return 160;
    }

}
