/*
 * Lets the player pick a buy-in amount between a minimum and a maximum, using a slider or held
 * plus/minus buttons, and tick an auto-buy-in option. The constructor builds every widget and
 * restores the last amount and auto flag from the "buyin" preferences. createUI then lays them out
 * and adds OK and CANCEL buttons. Every path that moves the slider ends in update(), which
 * rewrites the large amount label, and resize() calls it too, so the label is filled once the
 * dialog is sized. OK writes both choices back to preferences before handing a Result to the
 * callback.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.HFlipNinePatch;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class BuyInDialog extends AppDialog {

	/**
	 * Receives the chosen amount and auto flag when OK is pressed; it may be null, in which case
	 * OK only saves the preferences.
	 */
	private final ArgCallback<BuyInDialog.Result> callback;
	private VisTextButton rechargeButton;
	private Label minLabel;
	private Label maxLabel;
	private Label amountLabel;
	private Button plusButton;
	private Button minusButton;
	private VisSlider amountSlider;
	private VisCheckBox autoCheckBox;
	
	/**
	 * betChangeId picks the balance button style and its name: 0 names it the chip balance, any
	 * other value the star balance. betStepVal becomes the slider step, used both by dragging and
	 * by the plus/minus buttons.
	 */
	public BuyInDialog(byte betChangeId, long balance, long min, long max, int betStepVal, ArgCallback<Result> callback) {
		super(GU.getString("BUY_IN").toUpperCase(), true);
		this.callback = callback;
		
		rechargeButton = UI.createTextButton(StringUtil.formatLongMoney(balance), "btn_balance_" + betChangeId, new ShowRechargeCallback(null));
		rechargeButton.setName(betChangeId == 0 ? "cplayerChipBalance" : "cplayerStarBalance");
		minLabel = new VisLabel(StringUtil.replaceAll(GU.getString("BUY_IN.MIN_AMT"), "$amount$", 
			StringUtil.formatLongMoney(min)), "m-medium");
		minLabel.setAlignment(Align.left);
		maxLabel = new VisLabel(StringUtil.replaceAll(GU.getString("BUY_IN.MAX_AMT"), "$amount$", 
				StringUtil.formatLongMoney(max)), "m-medium");
		maxLabel.setAlignment(Align.right);
		
		// Stays empty until update() runs, which resize() and every slider change trigger.
		amountLabel = new VisLabel("", "large");
		amountLabel.setColor(new Color(0xffcc00ff));
		amountLabel.setAlignment(Align.center);
		amountLabel.setSize(0, 0);
		
		plusButton = new VisImageButton(GU.getDrawable("btn_plus"));
		minusButton = new VisImageButton(GU.getDrawable("btn_minus"));

		// Holding either button keeps stepping the slider at a rate that speeds up; see
		// applyRepeatButton.
		applyRepeatButton(plusButton, new Runnable() {
			@Override public void run() {
				increase();
			}});
		applyRepeatButton(minusButton, new Runnable() {
			@Override public void run() {
				decrease();
			}});
		
		amountSlider = new VisSlider(min, max, betStepVal, false);
		amountSlider.addListener(new InputListener() {
			// Returning true makes this listener receive the drag and release of the same touch,
			// so the label follows the thumb while dragging.
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				update();
				return true;
			}
			@Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
				update();
			}
			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				update();
			}});

		autoCheckBox = new VisCheckBox(GU.getString("BUY_IN.AUTO_BUY_IN"));
		autoCheckBox.getLabelCell().padLeft(8f);
		
		Preferences pref = Gdx.app.getPreferences("buyin");
		autoCheckBox.setChecked(pref.getBoolean("auto", true));
		// Restores the last confirmed amount; the slider clamps it into min..max, so a stored 0 or
		// a value saved under other limits still lands in range.
		amountSlider.setValue(pref.getLong("amount", 0));
	}

	@Override
	protected void createUI(Table t) {
		VisTable sliderGroup = new VisTable();
		sliderGroup.add(minLabel).width(0).pad(16);
		sliderGroup.add(amountLabel);
		sliderGroup.add(maxLabel).width(0).pad(16).row();
		
		Table labelBg = new Table();
		
		// One texture is split into two nine-patches, the left one mirrored, so the two halves
		// form a symmetric strip across all three columns.
		TextureRegion bgReg = ((TextureRegionDrawable)GU.getDrawable("bg_buy_in_label")).getRegion();
		NinePatchDrawable bgLeft = new NinePatchDrawable(new HFlipNinePatch(bgReg, 12, 0, 0, 18));
		NinePatchDrawable bgRight = new NinePatchDrawable(new NinePatch(bgReg, 12, 0, 0, 18));
		labelBg.add(new VisImage(bgLeft)).grow();
		labelBg.add(new VisImage(bgRight)).grow();
		
		// The negative top pad pulls this 103-high background up under the min, amount and max row
		// added just above it.
		sliderGroup.add(labelBg).colspan(3).growX().height(103).padTop(-101).padBottom(8).row();
		sliderGroup.add(minusButton);
		sliderGroup.add(amountSlider).width(520);
		sliderGroup.add(plusButton);
		
		t.add(rechargeButton).width(222).row();
		t.add(sliderGroup).row();
		t.add(autoCheckBox).padBottom(16);
		
		// Preferences are saved before the callback runs, so the next dialog restores this choice
		// even if the callback throws.
		addButton("OK", 1, new Callback() {
			@Override public void call() throws Exception {
				Preferences pref = Gdx.app.getPreferences("buyin");
				pref.putBoolean("auto", autoCheckBox.isChecked());
				// The float slider value is truncated to long, both here and in the Result.
				pref.putLong("amount", (long)amountSlider.getValue());
				pref.flush();
				if(callback != null)
					callback.call(new BuyInDialog.Result((long)amountSlider.getValue(), autoCheckBox.isChecked()));
			}});
		addButton("CANCEL", 0, null);
	}

	@Override
	public void resize(boolean refresh) {
		super.resize(refresh);
		update();
	}

	/**
	 * Each press starts a chain of delayed actions on the button. touchTime acts as a token for
	 * the current press, so a release (which sets it to 0) or a new press stops any pending steps
	 * from an older press.
	 */
	public void applyRepeatButton(final Button button, final Runnable action) {
		button.addListener(new InputListener() {
			private int actionRepeatTime;
			private float repeatStep = 0.05f;
			private long touchTime;
			
			// Repeats the action while the same touch is held, shortening the delay each time
			private void fireAction(final long thisTouchTime) {
				action.run();
				// The delay shrinks by 0.05 s per repeat (0.3, 0.25, 0.2 and so on) until it
				// reaches the 0.002 s floor after about six repeats.
				float delay = 0.3f - actionRepeatTime * repeatStep;
				if(delay < 0.002f) delay = 0.002f;
				button.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
					@Override public void run() {
						if(thisTouchTime == touchTime)
							fireAction(thisTouchTime);
					}})));
				// Capping the counter stops it growing without bound while the button stays held;
				// the delay is already at its floor long before 300.
				if(actionRepeatTime < 300) actionRepeatTime++;
			}

			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				touchTime = System.currentTimeMillis();
				actionRepeatTime = 0;
				fireAction(touchTime);
				return true;
			}

			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				touchTime = 0;
			}});
	}
	
	public void increase() {
		// setValue clamps to the slider range, so repeating past either end leaves the value at
		// min or max.
		amountSlider.setValue(amountSlider.getValue() + amountSlider.getStepSize());
		update();
	}

	private void decrease() {
		amountSlider.setValue(amountSlider.getValue() - amountSlider.getStepSize());
		update();
	}

	public void update() {
		amountLabel.setText(StringUtil.formatLongMoney((long)amountSlider.getValue()));
	}
	
	public static class Result {
		public long amount;
		public boolean auto;
		public Result(long amount, boolean auto) {
			this.amount = amount;
			this.auto = auto;
		}
	}
	
	/**
	 * Builds the dialog with defaultValue as its minimum, shows it through GU.showDialog and
	 * returns the instance to the caller.
	 */
	public static BuyInDialog prompt(byte betChangeId, long balance, long defaultValue, long max, int betStepVal, 
			ArgCallback<BuyInDialog.Result> callback) {
		BuyInDialog dg = new BuyInDialog(betChangeId, balance, defaultValue, max, betStepVal, callback);
		GU.showDialog(dg);
		return dg;
	}
}
