/*
 * A monkey-themed 5x3 slot screen that supplies the base slot panel's style, size and position
 * hooks, and adds its own controls: a free/real play toggle, a bet-amount slider, a chest button
 * with a wobbling chest image, a quick-spin toggle and a table showing the win and the total bet.
 * Play mode, bet amount and quick spin are saved to the panel's Preferences when changed and read
 * back in init. init builds the chest button before calling super.init and everything else after
 * it, then asks for the inventory to fill the remaining-spin and remaining-chest counters. The
 * quick-spin state shortens the spin animation, the win-line animation and plain ending durations.
 * The popup dialog texture is loaded on first use and disposed when the panel leaves the stage.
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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

class MonkeySlotPanel extends SlotPanel5x3 {

	private ListSlider<Integer> betAmountSlider;
	private VisTextButton spinModeButton;
	private Button chestButton;
	/**
	 * Its checked state is read on every spin by animateSpin, animateWinLine and
	 * getEndingDuration, so toggling it takes effect from the next spin.
	 */
	private Button quickSpinCheckBox;
	private Table infoTable;
	/**
	 * Its drawable is named "chest@" plus the bet amount index, so each bet tier shows its own
	 * chest art.
	 */
	private VisImage chestImage;
	/**
	 * Loaded only by createPopupDialogStyle and released in setStage, so it is null whenever no
	 * dialog style has been built since the panel was last on a stage.
	 */
	private Texture dialogTexture;

	public MonkeySlotPanel() {
		super("monkey_slot");
	}

	@Override
	public void init() {
		VisTextButton.VisTextButtonStyle spinModeButtonStyle = new VisTextButton.VisTextButtonStyle();
		spinModeButtonStyle.up = GU.getDrawable(getCode() + "_btn_mode");
		spinModeButtonStyle.checked = GU.getDrawable(getCode() + "_btn_mode_ck");
		spinModeButtonStyle.font = VisUI.getSkin().getFont("medium");
		// The callback stores the new free-play state, recounts the selected bet lines and asks
		// again for the pot amount, because all three depend on the play mode.
		spinModeButton = UI.createTextButton("", spinModeButtonStyle, new Callback() {
			@Override
			public void call() {
				Preferences prefs = getPreferences();
				prefs.putBoolean("freePlay", isFreePlay());
				prefs.flush();
				updateSelectedBetLineCount();

				retrievePotAmount(false);
			}
		});
		spinModeButton.getLabel().setAlignment(Align.center);
		// Keeps the label in step with each checked change, including the one fired when the saved
		// mode is restored below.
		spinModeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateSpinModeText();
			}
		});
		Preferences prefs = getPreferences();
		spinModeButton.setChecked(prefs.getBoolean("freePlay", false));
		// A scene2d button fires no change event when setChecked leaves its state unchanged, so
		// the label text is set explicitly for the default unchecked case.
		updateSpinModeText();

		List<SelectBoxItem<Integer>> betAmountItems = new LinkedList<>();
		for (int value : getBetAmountValues()) {
			betAmountItems.add(new SelectBoxItem(StringUtil.formatLongMoney(value), value));
		}
		VisLabel betAmountValueLabel = new VisLabel("", "large", new Color(0xffcc00ff));
		betAmountValueLabel.setAlignment(Align.center);
		betAmountValueLabel.getStyle().background = GU.getDrawable(getCode() + "_bg_info");
		VisLabel betAmountTitleLabel = new VisLabel(GU.getString("SLOT.BET_AMT"), "medium");
		betAmountTitleLabel.setAlignment(Align.center);
		// If no bet amount is stored yet, 100 is tried first and then checked against the offered
		// values.
		int betAmountValue = prefs.getInteger("betAmount", 100);
		// Fall back to the first bet amount when the saved one is no longer offered
		boolean knownBetAmount = false;
		for (int value : getBetAmountValues()) {
			if (value == betAmountValue) {
				knownBetAmount = true;
			}
		}
		if (!knownBetAmount) {
			// getBetAmountValues must return at least one value, or this fallback fails.
			betAmountValue = getBetAmountValues()[0];
		}
		betAmountSlider = new ListSlider<>(UI.createImageButton(getCode() + "_minus", null),
				UI.createImageButton(getCode() + "_plus", null), betAmountTitleLabel, betAmountValueLabel,
				betAmountItems, betAmountValue);
		betAmountSlider.getInfoTable().getCell(betAmountValueLabel).size(140, 50);
		betAmountSlider.getInfoTable().getCell(betAmountTitleLabel).size(140, 24).padTop(-24);
		betAmountSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Change events from child actors such as the minus and plus buttons bubble up to
				// the slider, so only events fired by the slider itself are acted on.
				if (actor != betAmountSlider) {
					return;
				}

				// A new bet amount changes the pot, the inventory, the line count and the chest
				// art, so each one is refreshed, and the choice is saved so init can restore it.
				retrievePotAmount(false);
				retrieveInventory();
				updateSelectedBetLineCount();

				Preferences prefs = getPreferences();
				prefs.putInteger("betAmount", getBetAmount());
				prefs.flush();

				chestImage.setDrawable(GU.getDrawable("chest@" + getBetAmountIndex()));
			}
		});
		betAmountSlider.setSize(227, 64);

		Label.LabelStyle remainChestLabelStyle = new Label.LabelStyle();
		remainChestLabelStyle.font = GU.getFont("large");
		remainChestLabelStyle.fontColor = new Color(0x69fed4ff);
		// This value decides whether the chest image animates, as checked in its act override.
		remainChestLabel = new AnimatedNumberLabel(0, remainChestLabelStyle);
		remainChestLabel.setAlignment(Align.center);

		Label.LabelStyle remainSpinLabelStyle = new Label.LabelStyle();
		remainSpinLabelStyle.font = GU.getFont("large");
		remainSpinLabelStyle.fontColor = new Color(0xffde1fff);
		remainSpinLabelStyle.background = GU.getDrawable(getCode() + "_bg_remain_spin");
		remainSpinLabel = new AnimatedNumberLabel(0, remainSpinLabelStyle);
		remainSpinLabel.setAlignment(Align.center);
		// Fixed width of 360, with the height taken from the background so the drawable is not
		// squashed.
		remainSpinLabel.setSize(360, remainSpinLabelStyle.background.getMinHeight());

		VisTextButton.VisTextButtonStyle chestButtonStyle = new VisTextButton.VisTextButtonStyle();
		chestButtonStyle.up = GU.getDrawable(getCode() + "_bg_remain_chest");

		chestButton = new VisButton(chestButtonStyle);
		GU.addClickCallback(chestButton, new ShowSlot5x3ChestStoreCallback(this));
		chestButton.padTop(10);
		chestImage = new VisImage("chest@" + getBetAmountIndex()) {
			// The chest only wobbles while there are chests left
			@Override
			public void act(float delta) {
				// When super.act is skipped, the rotation actions pause wherever they are, and
				// they carry on from that point once the value goes above zero again.
				if (remainChestLabel.getValue() > 0) {
					super.act(delta);
				}
			}
		};
		chestImage.setOrigin(Align.center);
		// Each cycle turns the chest -10, +20 and -10 degrees over 0.4 s, ending back at its
		// starting angle. It repeats this three times, then waits 1 s, so one full cycle lasts 2.2
		// s.
		chestImage.addAction(forever(sequence(
				repeat(3, sequence(Actions.rotateBy(-10, 0.1f), Actions.rotateBy(20, 0.2f), Actions.rotateBy(-10, 0.1f))),
				delay(1f)
		)));
		// Padding is top, left, bottom, right. The negative side pads let the image spill past its
		// cell, and the -14 top with +14 bottom lift it by 14 pixels.
		chestButton.add(chestImage).pad(-14, -42, 14, -24);
		chestButton.add(remainChestLabel).grow();
		chestButton.setSize(286, chestButtonStyle.up.getMinHeight());
		addToRoot(chestButton, true);

		// The code after this call uses totalBetLabel, potAmountLabel and availableBalanceButton,
		// which this class never creates, so it relies on them being set by the time super.init
		// returns.
		super.init();

		// Fills the remaining-spin and remaining-chest counters for the current bet amount and
		// mode.
		retrieveInventory();

		addToRoot(remainSpinLabel, false);
		addToRoot(spinModeButton, true);

		addToRoot(betAmountSlider, true);

		// Double-brace initialisation: the anonymous subclass sets the background and padding in
		// its instance initialiser.
		infoTable = new VisTable() {{
			background(getCode() + "_bg_info");
			pad(16);
		}};
		addToRoot(infoTable, false);
		winAmountLabel = new AnimatedNumberLabel(0, new Label.LabelStyle(GU.getFont("n-monkey_slot-small"), Color.WHITE));
		winAmountLabel.getAnimatedNumber().setFormatLongMoney(true);
		winAmountLabel.setAlignment(Align.center);
		// The win amount spans both columns on the top row. The row below has the total-bet
		// caption on the left and its value on the right.
		infoTable.add(winAmountLabel).height(36).growX().colspan(2).row();
		infoTable.add(new VisLabel(GU.getString("SLOT.TOTAL_BET"))).height(32).left();
		infoTable.add(totalBetLabel).height(32).right();

		infoTable.setSize(256, 92);

		potAmountLabel.getAnimatedNumber().setFormatLongMoney(true);
		potAmountLabel.setSize(360, 56);
		potAmountLabel.setAlignment(Align.center);

		quickSpinCheckBox = createCheckbox(GU.getString("SLOT.QUICK_SPIN"));
		quickSpinCheckBox.setChecked(prefs.getBoolean("quickSpin", false));
		GU.addClickCallback(quickSpinCheckBox, new Callback() {
			@Override
			public void call() {
				Preferences prefs = getPreferences();
				prefs.putBoolean("quickSpin", quickSpinCheckBox.isChecked());
				prefs.flush();
			}
		});
		addToRoot(quickSpinCheckBox, true);

		availableBalanceButton.getAnimatedNumber().setFormatLongMoney(true);
		availableBalanceButton.setSize(208, availableBalanceButton.getStyle().up.getMinHeight());
		// The 48-pixel left pad keeps the text clear of the currency icon added as a child below.
		availableBalanceButton.padLeft(48);
		Drawable currencyIcon = GU.getDrawable("ic_currency_" + getCurrency());
		VisImage currencyImage = new VisImage(currencyIcon);
		availableBalanceButton.addActor(currencyImage);
		// The icon's centre is set at half its width plus 6, so its left edge sits 6 pixels inside
		// the button. For example, a 32-pixel icon is centred at x=22 and spans 6 to 38, inside
		// the 48-pixel pad.
		currencyImage.setPosition(currencyIcon.getMinWidth() / 2 + 6, availableBalanceButton.getHeight() / 2, Align.center);
	}

	/**
	 * Index 0 of the inventory holds the remaining spins and index 1 the remaining chests, so the
	 * array must have at least two entries.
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
		// Picks the SLOT.FREE_PLAY string when the button is checked and SLOT.REAL_PLAY otherwise.
		spinModeButton.setText(GU.getString(new StringBuilder("SLOT.")
				.append(spinModeButton.isChecked() ? "FREE_PLAY" : "REAL_PLAY").toString()));
	}

	@Override
	protected boolean isFreePlay() {
		// The play mode has no separate field; it is read straight from the toggle, which init
		// restores from the "freePlay" preference.
		return spinModeButton.isChecked();
	}

	@Override
	public void layoutUI() throws Exception {
		super.layoutUI();

		// Places the three function buttons right to left at y=354, 76 pixels apart: history at
		// 552, rank at 476 and help at 400. findActor finds them by the names set in
		// addFunctionalButton, so those buttons must already exist.
		int offsetX = 552;
		for (String name : new String[] {"history", "rank", "help"}) {
			findActor("function_" + name).setPosition(offsetX, 354, Align.center);
			offsetX -= 76;
		}

		// Align.left makes -480 the left edge of the balance button rather than its centre.
		availableBalanceButton.setPosition(-480, 354, Align.left);

		potAmountLabel.setPosition(0, 284, Align.center);
		spinModeButton.setPosition(-376, 276, Align.center);
		chestButton.setPosition(330, 280, Align.center);

		spinButton.setPosition(514, -326, Align.center);
		autoSpinCheckBox.setPosition(360, -354, Align.center);
		quickSpinCheckBox.setPosition(210, -354, Align.center);
		selectBetLineButton.setPosition(-510, -354, Align.center);
		betAmountSlider.setPosition(-288, -354, Align.center);

		infoTable.setPosition(0, -354, Align.center);
		remainSpinLabel.setPosition(0, -242, Align.center);
	}

	@Override
	public void updateButtonsState() {
		super.updateButtonsState();

		// While auto-spin is on, the bet amount, chest store and play mode are locked so they
		// cannot change between automatic spins.
		betAmountSlider.setEnabled(!autoSpinCheckBox.isChecked());
		setButtonEnabled(chestButton, !autoSpinCheckBox.isChecked());
		setButtonEnabled(spinModeButton, !autoSpinCheckBox.isChecked());
	}

	@Override
	public SlotMachine createSlotMachine() {
		SlotMachine slotMachine = super.createSlotMachine();
		// The 890 by 466 machine is centred 12 pixels below the origin.
		slotMachine.setSize(890, 466);
		slotMachine.setPosition(0, -12, Align.center);
		return slotMachine;
	}

	@Override
	public VisLabel createAnimatedWinAmountLabel(long winAmount) {
		String wonAmountText = "+" + StringUtil.formatLongMoney(winAmount);
		Label.LabelStyle wonAmountLabelStyle = new Label.LabelStyle();
		wonAmountLabelStyle.font = GU.getFont("n-monkey_slot-large");
		VisLabel wonAmountLabel = new VisLabel(wonAmountText, wonAmountLabelStyle);
		// The label is centred on the origin using the size it takes from its text.
		wonAmountLabel.setPosition(0, 0, Align.center);
		wonAmountLabel.setAlignment(Align.center);
		return wonAmountLabel;
	}

	@Override
	protected float animateSpin(byte[][] spinnedCodes) {
		// Quick spin passes 4 and 0.1f where normal play passes 12 and 0.2f. The returned value is
		// 0.7 s for quick spin and 2 s otherwise.
		slotMachine.spin(quickSpinCheckBox.isChecked() ? 4 : 12, 40, quickSpinCheckBox.isChecked() ? 0.1f : 0.2f, spinnedCodes);
		return quickSpinCheckBox.isChecked() ? 0.7f : 2f;
	}

	@Override
	public void animateWinLine(byte lineId) {
		// The second argument is 2 under quick spin and 4 otherwise.
		animateWinLine(lineId, quickSpinCheckBox.isChecked() ? 2 : 4);
	}

	@Override
	public float getEndingDuration(long winAmount, byte freeSpin, byte freeChest, boolean isBigWin, boolean jackpot) {
		// Only a plain quick-spin ending is halved; big-win and jackpot endings keep their full time.
		// For example, 3 s becomes 1.5 s.
		return super.getEndingDuration(winAmount, freeSpin, freeChest, isBigWin, jackpot)
				/ ((!isBigWin && !jackpot && quickSpinCheckBox.isChecked()) ? 2 : 1);
	}

	@Override
	public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
		VisTextButton.VisTextButtonStyle availableBalanceButtonStyle = new VisTextButton.VisTextButtonStyle();
		availableBalanceButtonStyle.up = GU.getDrawable("bg_balance");
		availableBalanceButtonStyle.font = VisUI.getSkin().getFont("medium");
		availableBalanceButtonStyle.fontColor = new Color(0xffdd1fff);
		return availableBalanceButtonStyle;
	}

	@Override
	public Label.LabelStyle createPotAmountLabelStyle() {
		return new Label.LabelStyle(GU.getFont("n-monkey_slot-medium"), Color.WHITE);
	}

	@Override
	public Label.LabelStyle createTotalBetLabelStyle() {
		return VHSkin.createLabelStyle("medium");
	}

	@Override
	public String formatBetLineCount(int betLineCount) {
		// For example, a count the base class formats as "20" becomes the localised SLOT.LINE
		// text, a space, then "20".
		return GU.getString("SLOT.LINE") + " " + super.formatBetLineCount(betLineCount);
	}

	@Override
	public PolishLineDrawer createBetLine(byte lineId, float[] linePoints) {
		return new PolishLineDrawer(linePoints, GU.getDrawable(getCode() + "_line"));
	}

	@Override
	public Button[] createBetLineButtons() {
		// The array length matches the number of bet lines, and the loop fills one slot per map
		// entry in the map's iteration order.
		Button[] buttons = new Button[getBetLineById().size()];
		int buttonIndex = 0;
		VisTextButton.VisTextButtonStyle plainStyle = createBetLineButtonStyle();
		VisTextButton.VisTextButtonStyle mirroredStyle = new VisTextButton.VisTextButtonStyle(plainStyle);
		// Copies of the regions are flipped, so the regions behind the drawables from GU are left
		// unchanged. The casts need both drawables from createBetLineButtonStyle to be
		// TextureRegionDrawables and non-null.
		TextureRegion upTexture = new TextureRegion(((TextureRegionDrawable) mirroredStyle.up).getRegion());
		TextureRegion checkedTexture = new TextureRegion(((TextureRegionDrawable) mirroredStyle.checked).getRegion());
		upTexture.flip(true, false);
		checkedTexture.flip(true, false);
		mirroredStyle.up = new TextureRegionDrawable(upTexture);
		mirroredStyle.checked = new TextureRegionDrawable(checkedTexture);
		for (Map.Entry<Byte, BetLine> betLine : getBetLineById().entrySet()) {
			// The array index, with its increment, is evaluated before the argument. So the first
			// button sees buttonIndex 1 and gets the mirrored style, the second gets the plain
			// style, and so on alternately.
			buttons[buttonIndex++] = createBetLineButton(betLine.getValue(), buttonIndex % 2 == 0 ? plainStyle : mirroredStyle);
		}
		return buttons;
	}

	@Override
	public VisTextButton.VisTextButtonStyle createBetLineButtonStyle() {
		VisTextButton.VisTextButtonStyle betLineButtonStyle = new VisTextButton.VisTextButtonStyle();
		betLineButtonStyle.up = GU.getDrawable(getCode() + "_btn_bet_line");
		betLineButtonStyle.checked = GU.getDrawable(getCode() + "_btn_bet_line_ck");
		betLineButtonStyle.font = VisUI.getSkin().getFont("medium");
		return betLineButtonStyle;
	}

	@Override
	public Button createSelectBetLineButton() {
		VisTextButton.VisTextButtonStyle style = createMonkeyButtonStyle();
		VisTextButton selectBetLineButton = new VisTextButton("", style);
		// The button takes the natural size of its background drawable.
		selectBetLineButton.setSize(style.up.getMinWidth(), style.up.getMinHeight());
		selectBetLineButton.padBottom(8);
		return selectBetLineButton;
	}

	@Override
	public BetLineButton createBetLineDialogButton(BetLine line) {
		Button.ButtonStyle style = new Button.ButtonStyle();
		style.checked = GU.getDrawable(getCode() + "_bet_line_option_ck");
		BetLineButton button = new BetLineButton(this, line, style, "small",
				255, 0xffcc00ff, -128, -1, 19, 17, 4, 0);
		button.padRight(48);
		return button;
	}

	@Override
	public Label.LabelStyle createHeaderLabelStyle() {
		Label.LabelStyle headerLabelStyle = new Label.LabelStyle();
		headerLabelStyle.fontColor = new Color(0xff4f93ff);
		headerLabelStyle.font = GU.getFont("medium");
		return headerLabelStyle;
	}

	@Override
	public Label.LabelStyle createCellLabelStyle(Object[] row, int rowIndex, RemoteDataPanel.Column column, int colIndex) {
		Label.LabelStyle cellLabelStyle = new Label.LabelStyle();
		cellLabelStyle.font = GU.getFont("medium");
		// Cells in columns of type 8 get their own copy of the style with a different font colour,
		// so other cells keep the plain style.
		if (column != null && column.type == 8) {
			cellLabelStyle = new Label.LabelStyle(cellLabelStyle);
			cellLabelStyle.fontColor = new Color(0xfdd900ff);
		}
		return cellLabelStyle;
	}

	@Override
	public void prepareHeaderRow(RemoteDataPanel ui) {
		Drawable rowBackground = GU.getDrawable(getCode() + "_header_row");
		// The background image spans every column and has a bottom pad equal to minus its height,
		// so the row that follows is drawn on top of it. The table's default row height is then
		// set to the same height.
		ui.getContentTable().add(new VisImage(rowBackground)).
				colspan(ui.getColumns().length).
				growX().height(rowBackground.getMinHeight()).padBottom(-rowBackground.getMinHeight()).row();
		ui.getContentTable().defaults().height(rowBackground.getMinHeight());
	}

	@Override
	public void prepareDataRow(RemoteDataPanel ui, Object[] row, int rowIndex) {
		// Data rows alternate between the even and odd background drawables by row index, starting
		// with even at 0.
		String parity = rowIndex % 2 == 0 ? "even" : "odd";
		Drawable rowBackground = GU.getDrawable(getCode() + "_" + parity + "_row");
		ui.getContentTable().add(new VisImage(rowBackground)).
				colspan(ui.getColumns().length).
				growX().height(rowBackground.getMinHeight()).padBottom(-rowBackground.getMinHeight()).row();
		ui.getContentTable().defaults().height(rowBackground.getMinHeight());
	}

	@Override
	public Window.WindowStyle createPopupDialogStyle() {
		// The texture is loaded once and reused for every style until setStage(null) disposes it.
		if (dialogTexture == null) {
			dialogTexture = App.loadInternalTexture("bg_monkey_slot_popup", "png");
		}
		Window.WindowStyle defaultWindowStyle = VisUI.getSkin().get("default", Window.WindowStyle.class);
		Window.WindowStyle popupDialogStyle = new Window.WindowStyle(defaultWindowStyle);
		TextureRegionDrawable backgroundDrawable = new TextureRegionDrawable(dialogTexture);
		// These drawable paddings act as the window's insets: 120 at the top for the title area,
		// 56 at the bottom and 32 on each side.
		backgroundDrawable.setTopHeight(120);
		backgroundDrawable.setBottomHeight(56);
		backgroundDrawable.setLeftWidth(32);
		backgroundDrawable.setRightWidth(32);
		popupDialogStyle.background = backgroundDrawable;
		popupDialogStyle.titleFontColor = new Color(0xffcc00ff);
		popupDialogStyle.titleFont = GU.getFont("large");
		// Keeps the default skin's stage background behind the popup.
		popupDialogStyle.stageBackground = defaultWindowStyle.stageBackground;
		return popupDialogStyle;
	}

	@Override
	public void formatPopupDialog(final AppDialog dialog) {
		Table titleTable = dialog.getTitleTable().padTop(12);
		Label titleLabel = dialog.getTitleLabel();
		titleLabel.setAlignment(Align.center);
		// Moves the title 72 pixels down within the title area.
		titleTable.getCell(titleLabel).padTop(72);
		if (titleLabel.getText().length > 0) {
			titleLabel.setAlignment(Align.center);
		}

		VisImageButton closeButton = new VisImageButton(GU.getDrawable(getCode() + "_close"));
		Drawable buttonDrawable = closeButton.getStyle().imageUp;
		titleTable.add(closeButton).padRight(-4);
		// Padding the left by the close button's width minus 4 matches the button's width less its
		// -4 right pad, which keeps the title centred. For example, a 48-pixel button gives 44
		// pixels on each side.
		titleTable.padLeft(buttonDrawable.getMinWidth() - 4);
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				dialog.fadeOut();
			}
		});
		// Cancelling the touch-down stops the press from travelling on to ancestors such as the
		// dialog window.
		closeButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				event.cancel();
				return true;
			}
		});

		dialog.getContentTable()
				.pad(8, 32, 8, 32)
				.defaults().space(16);
		dialog.getButtonsTable().defaults().space(16);
	}

	@Override
	public VisTextButton createPopupDialogButton(String name) {
		VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
		// The RESET button uses the checked-look common background, and every other name uses the
		// plain one.
		buttonStyle.up = GU.getDrawable(new StringBuilder(getCode())
				.append("_btn_common")
				.append(name.equals("RESET") ? "_ck" : "")
				.toString());
		buttonStyle.font = VisUI.getSkin().getFont("b-medium");
		// The name is a string key, and its localised text is shown in upper case.
		VisTextButton button = new VisTextButton(GU.getString(name).toUpperCase(), buttonStyle);
		button.setSize(buttonStyle.up.getMinWidth(), buttonStyle.up.getMinHeight());
		button.padBottom(8);
		return button;
	}

	@Override
	public void layoutChestStoreUI(Table mainTable, Label titleLabel, Table chestListTable, Table buttonsTable,
									  Button closeButton) {
		// Each part is placed at a fixed offset from GU.clientHW() and GU.clientHH(). The title
		// and the chest list share the -252 horizontal offset, so they line up on one vertical
		// axis.
		closeButton.setPosition(GU.clientHW() - 548, GU.clientHH() + 352, Align.center);

		// Each table or label is packed before it is positioned, so the Align.center position uses
		// its final size.
		mainTable.pack();
		mainTable.setPosition(GU.clientHW() - 212, GU.clientHH() + 352, Align.center);

		buttonsTable.pack();
		buttonsTable.setPosition(GU.clientHW() + 352, GU.clientHH() - 296, Align.center);

		titleLabel.pack();
		titleLabel.setPosition(GU.clientHW() - 252, GU.clientHH() + 233, Align.center);

		// The chest list is given a fixed 600 by 520 size rather than packed, so its centre does
		// not depend on how many chests it holds.
		chestListTable.setSize(600, 520);
		chestListTable.setPosition(GU.clientHW() - 252, GU.clientHH() - 84, Align.center);
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// The texture is disposed only when the panel is removed from its stage. Nulling the field
		// makes the next createPopupDialogStyle call load it again.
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
		// The slider's selected value is the single source of the bet amount, and it is the value
		// saved under "betAmount".
		return betAmountSlider.getSelectedValue();
	}

	@Override
	public void addFunctionalButtons() {
		addFunctionalButton("rank",
				new ShowSlotRemoteDataCallback(this, "LIST_TOP_PLAYER"));
		addFunctionalButton("history",
				new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
		addFunctionalButton("help",
				new ShowSlot5x3HelpCallback(this, GU.getDrawable(getCode() + "_bg_payout")));
	}

	/**
	 * The "function_" name is what layoutUI looks up to position the button. The callback runs
	 * when the button is clicked.
	 */
	public void addFunctionalButton(String name, Callback callback) {
		VisImageButton button = UI.createImageButton(getCode() + "_btn_" + name, callback);
		button.setName("function_" + name);
		addToRoot(button, true);
	}

	/**
	 * Builds a toggle text button with the common background, switching to its checked variant
	 * when on. It is used for both auto-spin and quick spin.
	 */
	private Button createCheckbox(String label) {
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.checked = GU.getDrawable(getCode() + "_btn_common_ck");
		style.up = GU.getDrawable(getCode() + "_btn_common");
		style.font = VisUI.getSkin().getFont("b-medium");
		Button checkbox = new TextButton(label, style);
		checkbox.padBottom(8);
		return checkbox;
	}

	/**
	 * Unlike createCheckbox, this style has no checked drawable, so the bet-line selector that
	 * uses it shows no checked look.
	 */
	protected VisTextButton.VisTextButtonStyle createMonkeyButtonStyle() {
		VisTextButton.VisTextButtonStyle monkeyButtonsStyle = new VisTextButton.VisTextButtonStyle();
		monkeyButtonsStyle.up = GU.getDrawable(getCode() + "_btn_common");
		monkeyButtonsStyle.font = VisUI.getSkin().getFont("b-medium");
		return monkeyButtonsStyle;
	}

	@Override
	protected void layoutPromotion() {
		promotionContainer.setPosition(-232, 284, Align.center);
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
