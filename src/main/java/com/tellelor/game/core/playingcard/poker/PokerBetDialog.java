/*
 * A vertical bet picker. A slider bounded by minBet and maxBet moves in steps of stepBet, up and
 * down buttons repeat while held, and a label shows the formatted amount. OK hands the slider
 * value to the callback. show() places a full-screen background, the table and a separate close
 * button on the stage, hide() removes all three, and resize pins them to the client area.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.AppResizeAware;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class PokerBetDialog extends Table implements AppResizeAware {
	private Image bg = new VisImage(GU.getDrawable("bg_right"));
	private VisSlider betSlider;
	private Label confirmBetLabel;
	private Button closeButton;
	
	public PokerBetDialog(long originalBet, long minBet, long maxBet, int stepBet, final ArgCallback<Long> callback) {
		VisImageButton increaseButton = new VisImageButton(GU.getDrawable("ic_up"));
		VisImageButton decreaseButton = new VisImageButton(GU.getDrawable("ic_down"));
		applyRepeatButton(increaseButton, new Runnable() {
			@Override
			public void run() {
				increase();
			}
		});
		applyRepeatButton(decreaseButton, new Runnable() {
			@Override
			public void run() {
				decrease();
			}
		});
		// Passes the slider value truncated to long. The dialog stays shown, and with a null
		// callback OK does nothing.
		VisTextButton confirmButton = UI.createTextButton(GU.getString("OK"), "btn_yellow", new Callback() {
			@Override
			public void call() throws Exception {
				if (callback != null) {
					callback.call((long) betSlider.getValue());
				}
			}
		});
		// The label must exist before the slider, because the overridden setValue calls update(),
		// which writes to it, and setValue(originalBet) runs during construction.
		confirmBetLabel = new VisLabel("", "large");
		// Overriding setValue keeps the label in step with every value change, including drags and
		// clamped steps.
		betSlider = new VisSlider(minBet, maxBet, stepBet, true, "default-vertical") {
			@Override
			public boolean setValue(float value) {
				boolean b = super.setValue(value);
				update();
				
				return b;
			}
		};
		betSlider.setValue(originalBet);
		Table sliderContainer = new VisTable()
				.background("slider-bg-vertical");			
		sliderContainer.add(increaseButton)
				.padBottom(-145)
				.row();
		sliderContainer.add(betSlider)
				.pad(89, 0, 79, 0)
				.height(betSlider.getStyle().knobBefore.getMinHeight())
				.row();
		sliderContainer.add(decreaseButton)
				.padTop(-131)
				.row();
		sliderContainer.setSize(
				sliderContainer.getBackground().getMinWidth(), 
				sliderContainer.getBackground().getMinHeight()
			);
		Drawable allIn = GU.getDrawable("poker_all_in");
		add(new VisImage(allIn))
				.size(allIn.getMinWidth(), allIn.getMinHeight())
				.row();
		add(confirmBetLabel)
				.padTop(-4)
				.row();
		add(sliderContainer)
				.padTop(-48)
				.row();
		add(confirmButton);
		
		// The close button stays out of the table and is added to the stage by show(), so resize
		// can pin it to the screen corner on its own.
		closeButton = UI.createImageButton("close", new Callback() {
			@Override
			public void call() throws Exception {
				hide();
			}
		});
	}
	
	/**
	 * Runs the action at once on press, then reschedules it while the press lasts, with delays of
	 * 0.3, 0.25, 0.2 and so on, until the delay hits the 0.002 s floor on the seventh run.
	 * touchTime acts as a token: touchUp or a newer press changes it, so the pending step sees a
	 * mismatch and the chain stops.
	 */
	public void applyRepeatButton(final Button button, final Runnable action) {
		button.addListener(new InputListener() {
			private float decayStep = .05f;
			private long touchTime;
			private int actionRepeatTime;
			
			private void fireAction(final long thisTouchTime) {
				action.run();
				float delay = 0.3f - (actionRepeatTime * decayStep);
				if (delay < 0.002f) {
					delay = 0.002f;
				}
				button.addAction(Actions.sequence(
						Actions.delay(delay),
						Actions.run(new Runnable() {								
							@Override
							public void run() {
								if (thisTouchTime == touchTime) {
									fireAction(thisTouchTime);
								}
							}
						})
					));
				// The cap only stops the counter growing, since the delay has long been at its
				// floor.
				if (actionRepeatTime < 300) {
					actionRepeatTime++;
				}
			}
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				touchTime = System.currentTimeMillis();
				actionRepeatTime = 0;
				
				fireAction(touchTime);
				
				// Returning true claims the touch, so touchUp reaches this listener.
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				touchTime = 0;
			}
		});
	}

	public void increase() {
		// The slider's setValue clamps to its range and snaps to the step, so holding a button
		// stops at minBet or maxBet.
		betSlider.setValue(betSlider.getValue() + betSlider.getStepSize());
		update();
	}
	
	public void decrease() {
		betSlider.setValue(betSlider.getValue() - betSlider.getStepSize());
		update();
	}
	
	private void update() {
		confirmBetLabel.setText(StringUtil.formatMoney((long) betSlider.getValue()));
	}
	
	@Override
	public void resize(boolean force) {
		// Anchors the table's bottom-right corner 56 px from the right and 16 px up, and the close
		// button's top-right corner 16 px inside the top-right. The background stretches over the
		// whole client area.
		setPosition(GU.clientWidth() - 56, 16, Align.bottomRight);
		closeButton.setPosition(GU.clientWidth() - 16, GU.clientHeight() - 16, Align.topRight);
		bg.setSize(GU.clientWidth(), GU.clientHeight());
	}
	
	public void show() {
		// pack() sizes the table before resize aligns it by its corner. Adding bg first and
		// closeButton last sets their stacking order.
		pack();
		GU.getStage().addActor(bg);
		GU.getStage().addActor(this);
		GU.getStage().addActor(closeButton);
		
		resize(true);
	}
	
	public void hide() {
		remove();
		bg.remove();
		closeButton.remove();
	}
}
