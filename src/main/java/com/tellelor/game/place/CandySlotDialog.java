/*
 * Builds a candy-themed 3x3 slot dialog by subclassing a generic slot panel inline. The panel adds
 * a bet-amount slider, saved in preferences, and an animated spin handle with blinking guide
 * arrows. It replaces styles and absolute positions for the base panel's widgets. Spinning plays a
 * handle-pull animation and starts the real spin when the button reaches the bottom. init must
 * create the slider and handle before the base init runs, and layoutUI positions actors that init
 * and addFunctionalButtons have already created.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowSlot3x3HelpCallback;
import com.tellelor.game.callback.ShowSlotRemoteDataCallback;
import com.tellelor.game.core.slot.SlotNakedDialog;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.core.slot.SlotPanel3x3;
import com.tellelor.game.ui.ListSlider;
import com.tellelor.game.ui.PolishLineDrawer;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.game.ui.VHSkin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;

public class CandySlotDialog extends SlotNakedDialog {

	@Override
	public SlotPanel createSlotPanel() {
		// The code string "candy_slot" becomes the prefix of every drawable and actor name built
		// from getCode.
		return new SlotPanel3x3("candy_slot") {

			private ListSlider<Integer> betAmountSlider;
			private Image btnSpinHandler;
			private Group spinGuideGroup;
			// Anchor of the spin handle in root coordinates, plus the height from that anchor to
			// the spin button's centre.
			private int spinHandlerX = 205, spinHandlerY = -92, spinHandlerHeight = 84;

			// Lets the Runnable below reach the base spin, which an anonymous inner class cannot
			// call as super.spin itself.
			public void superSpin() throws Exception {
				super.spin();
			}

			@Override
			public void spin() {
				// pull the handler down, spin, then move the button back
				float startX = spinButton.getX();
				float startY = spinButton.getY();

				// Local value that shadows the field: the lowest point the button reaches. For
				// example, with a 60-high button it is -92 - 84 - 30 = -206.
				float spinHandlerY = this.spinHandlerY - spinHandlerHeight - spinButton.getHeight() / 2f;

				// Flipping the vertical scale to -1 mirrors the handle around its origin (set in
				// layoutUI). It uses the same 0.15 s down and 0.25 s up timings as the button.
				btnSpinHandler.addAction(Actions.sequence(
						Actions.scaleTo(1f, -1f, 0.15f, Interpolation.sineIn),
						Actions.scaleTo(1f, 1f, 0.25f)
				));
				// The real spin starts only once the button has reached the bottom. Exceptions
				// from it are passed to the app handler, because this override declares none.
				spinButton.addAction(Actions.sequence(
						Actions.moveTo(startX, spinHandlerY, 0.15f, Interpolation.sineIn),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								try {
									superSpin();
								} catch (Exception ex) {
									GU.handleException(ex);
								}
							}
						}),
						Actions.moveTo(startX, startY, 0.25f)
				));
			}

			@Override
			public void init() {
				Preferences prefs = getPreferences();
				// The saved bet defaults to 100. A saved value not found in getBetAmountValues is
				// replaced by its first entry, so that array must not be empty.
				int betAmount = prefs.getInteger("betAmount", 100);
				boolean knownBetAmount = false;
				for (int v : this.getBetAmountValues()) {
					if (v == betAmount) {
						knownBetAmount = true;
						break;
					}
				}
				if (!knownBetAmount) {
					betAmount = this.getBetAmountValues()[0];
				}

				List<SelectBoxItem<Integer>> betAmountList = new LinkedList<>();
				for (int v : this.getBetAmountValues()) {
					betAmountList.add(new SelectBoxItem<>(StringUtil.formatLongMoney(v), v));
				}

				// The slider starts on the validated bet and lists every allowed value, formatted
				// as money.
				betAmountSlider = new ListSlider<>(UI.createImageButton(getCode() + "_minus", null),
						UI.createImageButton(getCode() + "_plus", null),
						new VisLabel(GU.getString("SLOT.BET_AMT"), "small"),
						new VisLabel("", "large"),
						betAmountList, betAmount);

				betAmountSlider.getMinusButton().padTop(5f);
				betAmountSlider.getPlusButton().padTop(5f);
				betAmountSlider.getInfoTable().padBottom(2f);
				betAmountSlider.getInfoTable().getCell(betAmountSlider.getCaptionLabel()).height(22);
				betAmountSlider.getInfoTable().getCell(betAmountSlider.getValueLabel()).height(34);

				betAmountSlider.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// Change events bubbling up from the slider's own buttons are ignored;
						// only the slider's own event updates the game.
						if (actor != betAmountSlider) {
							return;
						}
						// A new bet refreshes the pot, updates the selected line count, and saves
						// the bet at once so the next session starts with it.
						retrievePotAmount(false);

						updateSelectedBetLineCount();

						Preferences prefs = getPreferences();
						prefs.putInteger("betAmount", getBetAmount());
						prefs.flush();
					}
				});
				addToRoot(betAmountSlider, true);

				// spin handler image
				Drawable drawable = GU.getDrawable(getCode() + "_spin_handler");
				// The handle is sized to its drawable's natural size so that its scale flip and
				// origin line up with the art.
				btnSpinHandler = new VisImage(drawable);
				btnSpinHandler.setSize(drawable.getMinWidth(), drawable.getMinHeight());
				addToRoot(btnSpinHandler, true);

				// The slider and handle already exist here, so any override reached from base
				// initialization (such as getBetAmount or updateButtonsState) finds them set.
				super.init();

				// blinking spin guide arrows
				spinGuideGroup = new Group();
				Drawable guideDrawable = GU.getDrawable(getCode() + "_spin_guide");
				float y = 0;
				// Builds three arrows with delays 0, 0.2 and 0.4 and scales 1, about 0.83 and
				// about 0.71. Each arrow is placed below the previous one by that arrow's scaled
				// height.
				for (int i = 0; i < 3; i++) {
					Image img = new Image(guideDrawable);
					float delay = i * 0.2f;

					img.setScale(1f / (delay + 1f));
					img.setOrigin(Align.center);
					img.setPosition(0f, y, Align.center);

					y -= guideDrawable.getMinHeight() * img.getScaleY();

					// Each arrow starts at alpha 0.1, waits its delay, then repeats forever: fade
					// in 0.2 s, hold 0.25 s, fade out 0.2 s, pause 1 s. That is a 1.65 s cycle,
					// staggered down the column.
					img.addAction(Actions.sequence(
							Actions.alpha(0.1f),
							Actions.delay(delay),
							Actions.forever(Actions.sequence(
									Actions.alpha(1f, 0.2f),
									Actions.delay(0.25f),
									Actions.alpha(0.1f, 0.2f),
									Actions.delay(1.0f))
							)));

					spinGuideGroup.addActor(img);
				}

				addToRoot(spinGuideGroup, false);
			}

			@Override
			public void updateButtonsState() {
				super.updateButtonsState();

				// The bet cannot be changed while auto spin is checked.
				betAmountSlider.setEnabled(!autoSpinCheckBox.isChecked());
			}

			@Override
			public int getBetAmount() {
				return betAmountSlider.getSelectedValue();
			}

			@Override
			public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
				VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
				style.font = VisUI.getSkin().getFont("m-large");
				// The colour int is RGBA8888, which here gives an opaque, nearly black text
				// colour.
				style.fontColor = new Color(0x010101ff);
				return style;
			}

			@Override
			public Label.LabelStyle createPotAmountLabelStyle() {
				return VHSkin.createLabelStyle("n-b-large-yellow");
			}

			@Override
			public Label.LabelStyle createTotalBetLabelStyle() {
				return VHSkin.createLabelStyle("tiny").fontColor(new Color(0xffe900ff));
			}

			@Override
			public PolishLineDrawer createBetLine(byte line, float[] xyPoints) {
				PolishLineDrawer lineDrawer = new PolishLineDrawer(
						xyPoints, GU.getDrawable(getCode() + "_line"));
				lineDrawer.setPadRight(12);
				lineDrawer.setPadLeft(12);

				return lineDrawer;
			}

			@Override
			public VisTextButton.VisTextButtonStyle createBetLineButtonStyle() {
				VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
				style.up = GU.getDrawable(getCode() + "_bet_line");
				style.checked = GU.getDrawable(getCode() + "_bet_line_ck");
				style.font = VisUI.getSkin().getFont("m-tiny");
				return style;
			}

			@Override
			public void layoutUI() throws Exception {
				// The machine is sized and placed before the base layout runs.
				slotMachine.setSize(315f, 279f);
				slotMachine.setPosition(-14.5f, -38.5f, Align.center);

				super.layoutUI();

				potAmountLabel.setSize(240, 45);
				potAmountLabel.setPosition(-10, 176, Align.top);
				potAmountLabel.setAlignment(Align.center);

				// layout spin handler and spin button
				btnSpinHandler.setOrigin(20f, 28);
				btnSpinHandler.setPosition(spinHandlerX, spinHandlerY - 20, Align.bottom);
				// The spin button's centre sits at -92 + 84 = -8, on top of the handle. spin moves
				// it down from this point and back.
				spinButton.setPosition(spinHandlerX, spinHandlerY + spinHandlerHeight, Align.center);
				// The guide arrows hang down from just above the handle's bottom edge.
				spinGuideGroup.setPosition(spinHandlerX, btnSpinHandler.getY() + 4, Align.top);

				autoSpinCheckBox.setPosition(-176, -220, Align.center);
				selectBetLineButton.setPosition(150, -220, Align.center);
				betAmountSlider.setSize(227, 64);
				betAmountSlider.setPosition(-11.5f, -256, Align.bottom);

				// position functional buttons
				findActor("function_" + getCode() + "_rank").setPosition(-238, -114.5f, Align.center);
				findActor("function_" + getCode() + "_history").setPosition(-238, -38.5f, Align.center);
				findActor("function_" + getCode() + "_help").setPosition(-238, 37.5f, Align.center);

				// position root
				removeActor(availableBalanceButton);
				removeActor(totalBetLabel);
				this.setPosition(0, 50, Align.center);
			}

			@Override
			public void addFunctionalButtons() {
				addFunctionalButton(getCode() + "_rank", new ShowSlotRemoteDataCallback(this, "LIST_TOP_PLAYER"));
				addFunctionalButton(getCode() + "_history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
				addFunctionalButton(getCode() + "_help", new ShowSlot3x3HelpCallback(this, GU.getDrawable("dialog_bg")));
			}

			public void addFunctionalButton(String icon, Callback onClicked) {
				VisImageButton btn = UI.createImageButton(icon, -1, onClicked);
				btn.setName("function_" + icon);
				addToRoot(btn, true);
			}

			@Override
			public Button createAutoSpinCheckBox() {
				VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
				style.up = GU.getDrawable("candy_slot_radio");
				style.checked = GU.getDrawable("candy_slot_radio_ck");
				style.font = VisUI.getSkin().getFont("small");

				VisTextButton b = new VisTextButton(GU.getString("SLOT.AUTO_SPIN"), style);
				b.setSize(style.up.getMinWidth(), style.up.getMinHeight());
				b.setName("auto_spin_checkbox");

				return b;
			}

			@Override
			public String formatBetLineCount(int lineCount) {
				return super.formatBetLineCount(lineCount) + "\n" + GU.getString("SLOT.LINE");
			}

			@Override
			public Button createSelectBetLineButton() {
				VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
				style.up = GU.getDrawable(getCode() + "_radio_ck");
				style.font = VisUI.getSkin().getFont("small");

				VisTextButton b = new VisTextButton(GU.getString("SLOT.LINE"), style);
				b.setSize(style.up.getMinWidth(), style.up.getMinHeight());

				return b;
			}

			@Override
			public Button createSpinButton() {
				Button.ButtonStyle style = new Button.ButtonStyle();
				style.up = GU.getDrawable(getCode() + "_spin_button");
				return new VisButton(style);
			}

			@Override
			public void setMessagePosition(Group messageGroup) {
				messageGroup.setPosition(-14.5f, -38.5f, Align.center);
			}

			@Override
			protected void layoutPromotion() {
				// Resolves to x = -260.
				promotionContainer.setPosition(-460 + 200, 156, Align.center);
			}

			@Override
			public int getLineButtonHPad() {
				return 20;
			}
			@Override
			public int getLineButtonVPad() {
				return -12;
			}

			@Override
			public float getMachineHSpace() {
				return 102f;
			}
			@Override
			public float getMachineVSpace() {
				return 92f;
			}
		};
	}

	@Override
	protected void layoutUI(boolean initialize) throws Exception {
		super.layoutUI(initialize);

		// Placed after the base layout so it overrides wherever that layout put the close button.
		closeButton.setPosition(205, 250, Align.center);
	}

	@Override
	public Button createCloseButton(Callback onClicked) {
		Button closeBtn = new VisImageButton("close-window");
		GU.addClickCallback(closeBtn, onClicked);
		closeBtn.setSize(64, 64);

		return closeBtn;
	}
}
