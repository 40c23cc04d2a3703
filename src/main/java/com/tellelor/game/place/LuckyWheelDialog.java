/*
 * Shows a prize wheel and a second wheel of rates, each a group of slice labels laid out on a
 * circle, with a round spin button on the prize wheel. A click spends one spin locally, locks and
 * shrinks the button, and sends SPIN_LUCKY_WHEEL. The reply gives a prize index, a rate index and
 * a message. spin() then turns both groups so those slices end at the top, and when the prize
 * wheel stops the button is unlocked, extra turns are added and the message pops up. Textures
 * loaded in layoutUI are disposed when the dialog leaves the stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.VHSkin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.List;

public class LuckyWheelDialog extends NakedDialog {

	public static class Rate {
		/**
		 * Text drawn on the rate wheel slice.
		 */
		public String desc;
		public int value;
		public Rate(String desc, int value) {
			super();
			this.desc = desc;
			this.value = value;
		}
	}

	public static class Prize {
		/**
		 * type picks the slice label and decides whether value is added to the spin count when the
		 * wheel stops.
		 */
		public byte type;
		public int value;

		public Prize(byte type, int value) {
			super();
			this.value = value;
			this.type = type;
		}
	}

	/**
	 * Any type other than TYPE_CHIP and TYPE_LOST_TURN is labelled as a more-turn prize.
	 */
	private static final byte TYPE_CHIP = 0;
	private static final byte TYPE_LOST_TURN = 3;
	private static final byte TYPE_MORE_TURN = 2;

	private Texture luckyWheelValueFgTexture;
	public List<Rate> rates;
	private List<Prize> prizes;
	private Texture messageBgTexture;
	private Texture luckyWheelRateFgTexture;
	private Texture luckyWheelRateBgTexture;
	private Texture luckyWheelBgTexture;
	private Texture luckyWheelSpinButtonTexture;

	/**
	 * These two groups are turned as whole wheels by spin(); their children are the slice labels.
	 */
	private Group rateFgGroup = new Group();
	private Group fgGroup = new Group();
	private VisLabel remainLabel = new VisLabel("", "b-tiny");
	/**
	 * Changed only through setNumberOfSpin so that remainLabel always shows it.
	 */
	private int numberOfSpin;


	/**
	 * List order must match the server's numbering, because the spin reply is read as positions in
	 * these lists.
	 */
	public LuckyWheelDialog(int numberOfSpin, List<Prize> prizes, List<Rate> rates) {
		super();
		this.numberOfSpin = numberOfSpin;
		this.prizes = prizes;
		this.rates = rates;

	}

	@Override
	protected void layoutUI(boolean initialize)
	{
		// All textures come from the lucky_wheel/ folder through getTexture and are freed in
		// setStage.
		luckyWheelValueFgTexture = getTexture("lucky_wheel_value_fg");
		messageBgTexture 		 = getTexture("message_bg");
		luckyWheelRateFgTexture  = getTexture("lucky_wheel_rate_fg");
		luckyWheelSpinButtonTexture = getTexture("luckywheel_spin_button");

		luckyWheelBgTexture = getTexture("lucky_wheel_bg");
		luckyWheelRateBgTexture = getTexture("lucky_wheel_rate_bg");

		VisImage fgImage = new VisImage(luckyWheelValueFgTexture);
		fgImage.setPosition(0, 0, Align.center);
		fgGroup.addActor(fgImage);

		VisImage rateFgImage = new VisImage(luckyWheelRateFgTexture);
		rateFgImage.setPosition(0, 0, Align.center);
		rateFgGroup.addActor(rateFgImage);

		//prize rotation
		float angle = 360f / prizes.size();
		// Labels sit at slice centres: with 8 prizes the slice is 45°, so the first label is at
		// 22.5°, the next at 67.5°, and so on.
		float rotation = angle / 2f;
		// Labels sit at 37% of the foreground image height from the centre.
		float radius = fgImage.getHeight() * 0.37f;
		for (Prize prize : prizes) {
			VHSkin.LabelStyle labelStyle = VHSkin.createLabelStyle("b-medium");
			String desc;
			// Chip prizes show their value as money; the other two kinds show fixed text in red.
			if (prize.type == TYPE_CHIP) {
				desc = StringUtil.formatMoney(prize.value);
			} else if (prize.type == TYPE_LOST_TURN) {
				desc = GU.getString("LUCKY_WHEEL.LOST_TURN");
				labelStyle.fontColor(new Color(0xff0000ff));
			} else {
				desc = GU.getString("LUCKY_WHEEL.MORE_TURN");
				labelStyle.fontColor(new Color(0xff0000ff));
			}

			VisLabel label = new VisLabel(desc.toUpperCase(), labelStyle);
			label.setPosition(0, -10, Align.center);

			VisImage iconImage = new VisImage(getIcon(prize.type));
			iconImage.setSize(87, 70);
			iconImage.setPosition(0, -50, Align.center);

			Group group = new Group();
			group.addActor(label);
			group.addActor(iconImage);

			// x uses sin and y uses cos, so angle 0 points straight up and angles grow clockwise;
			// at 22.5° the group sits at about (0.383r, 0.924r). Rotating by the negative angle
			// tilts each label to follow its slice.
			group.setPosition(MathUtils.sinDeg(rotation) * radius, MathUtils.cosDeg(rotation) * radius, Align.center);
			group.setRotation(-rotation);

			fgGroup.addActor(group);
			rotation += angle;
		}

		//rate rotation
		float rateAngle = 360f / rates.size();
		// The rate wheel uses the same layout scheme, with its own slice count and radius.
		float rateRotation = rateAngle / 2f;
		float rateRadius = rateFgImage.getHeight() * 0.37f;
		for (Rate rate : rates) {
			VisLabel label = new VisLabel(rate.desc, "b-large");
			label.setPosition(0, -40, Align.center);

			Group group = new Group();
			group.addActor(label);

			group.setPosition(MathUtils.sinDeg(rateRotation) * rateRadius, MathUtils.cosDeg(rateRotation) * rateRadius, Align.center);
			group.setRotation(-rateRotation);

			rateFgGroup.addActor(group);
			rateRotation += rateAngle;
		}

		Group content = new Group();
		Group left = new Group();

		// only accepts touches inside the round button
		Button btnSpin = new VisImageButton(new TextureRegionDrawable(luckyWheelSpinButtonTexture)) {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Radius comes from the width alone. For the 129×131 button, the local corner
				// (0,0) gives dx -64.5 and dy -65.5, a distance of about 91.9, which is more than
				// 64.5, so it returns null.
				float radius = getWidth()/2f;
				float dx = x - getWidth()/2f;
				float dy = y - getHeight()/2f;
				if(Math.sqrt(dx*dx + dy*dy) > radius)
					return null;
				return super.hit(x, y, touchable);
			}
		};
		btnSpin.setSize(129, 131);

		VisImage bgImage = new VisImage(new TextureRegionDrawable(luckyWheelBgTexture));
		VisImage bgRateImage = new VisImage(new TextureRegionDrawable(luckyWheelRateBgTexture));
		// Add order sets drawing order: slice labels first, then the frame image over them, then
		// the button and the counter on top.
		content.addActor(fgGroup);
		content.addActor(bgImage);
		content.addActor(btnSpin);
		content.addActor(remainLabel);

		left.addActor(rateFgGroup);

		// The rate wheel sits 280 left of the dialog centre and the prize wheel 220 right of it.
		bgRateImage.setPosition(-240, -248);
		left.setPosition(-280, 0);
		content.setPosition(220, 0);
		left.addActor(bgRateImage);

		addActor(left);
		addActor(content);

		fgGroup.setPosition(0, 0, Align.center);
		bgImage.setPosition(0, 66, Align.center);
		btnSpin.setPosition(0, 0, Align.center);
		remainLabel.setPosition(0, -20, Align.center);
		remainLabel.setAlignment(Align.center);
		// Pushes the constructor's count into the label now that it is placed.
		setNumberOfSpin(getNumberOfSpin());

		Button btnClose = UI.createImageButton("ic_close", new Callback() {
			@Override
			public void call() {
				hide();
			}
		});
		btnClose.setPosition(420, 240, Align.center);
		addActor(btnClose);

		GU.addClickCallback(btnSpin, new Callback() {
			@Override
			public void call() {
				// With no spins left, only the counter pulses and an alert is shown; no request is
				// sent.
				if (getNumberOfSpin() <= 0) {
					remainLabel.clearActions();
					remainLabel.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .1f), Actions.scaleTo(.8f, .8f, .4f), Actions.scaleTo(1f, 1f, .5f)));
					GU.alert(GU.getString("OUT_OF_LUCKY_WHEEL"), 0);

				} else {
					// The spin is spent before the server answers.
					setNumberOfSpin(getNumberOfSpin() - 1);

					// The button stays untouchable and shrunk while the request and the animation
					// run, so a second click cannot start another spin.
					btnSpin.setTouchable(Touchable.disabled);
					btnSpin.addAction(Actions.scaleTo(0, 0, 0.5f));

					GU.send(new OutboundMessage("SPIN_LUCKY_WHEEL"), new ResponseProcessor() {
						@Override
						public void process(InboundMessage data) throws Exception {
							// The reply holds two bytes and a string, in this order.
							byte prizeIndex = data.readByte();
							byte rateIndex = data.readByte();
							String desc = data.readString();

							spin(prizeIndex, rateIndex, new Runnable() {
								@Override
								public void run() {
									// prizeIndex has to be a valid position in prizes for this
									// lookup.
									Prize prize = prizes.get(prizeIndex);
									if (prize.type != TYPE_CHIP && prize.type != TYPE_LOST_TURN) {
										// A MORE_TURN prize (any type but CHIP or LOST_TURN) adds
										// its value to the remaining spins once the wheel stops.
										setNumberOfSpin(getNumberOfSpin() + prize.value);
									}
									btnSpin.setTouchable(Touchable.enabled);
									btnSpin.addAction(Actions.scaleTo(1f, 1f, 0.5f));
									displayMessage(desc);
								}
							});
						}
					}, true, true);
				}

			}
		});

		// A centred origin makes the scale actions shrink and grow the button about its middle.
		btnSpin.setOrigin(Align.center);
	}

	public int getNumberOfSpin() {
		return numberOfSpin;
	}

	public void setNumberOfSpin(int numberOfSpin) {
		this.numberOfSpin = numberOfSpin;
		remainLabel.setText(numberOfSpin);
	}

	/**
	 * Both wheels use the same lap count and a 4-second pow5Out ease, so they turn together; only
	 * the prize wheel's action runs spinFinish.
	 */
	public void spin(int prizeIndex, int rateIndex, final Runnable spinFinish) {
		// Turns are derived per wheel as floor(index × slice + jitter) + slice / 2 + 360 × laps.
		// Jitter stays within ±(slice − 10) / 2, which keeps the stop at least 5° inside the
		// slice. With 8 prizes, index 3 and laps 5, the wheel ends near 135 + 22.5 + 1800 = 1957.5,
		// give or take 17.5.
		int laps = randomBetween(4, 6);
		double rateAngle = 360.0 / rates.size();
		double rateMargin = Math.abs(rateAngle) - 10;
		// Math.random() lies in [0, 1), so the jitter lies in [-margin/2, margin/2). With 6 rates
		// the slice is 60°, the margin is 50 and the jitter is within ±25.
		double rateAngleRandom = Math.random() * rateMargin - rateMargin / 2f;
		double rateFinalAngle = Math.floor(rateIndex * rateAngle + rateAngleRandom);
		rateFinalAngle = rateFinalAngle + rateAngle / 2f + 360 * laps;
		// Dropping whole turns first makes rotateTo start from the last stop's equivalent angle. A
		// stop at 1957° becomes 157°, so the next target near 1957° again turns the wheel about
		// 1800° forward and not from the large accumulated value.
		rateFgGroup.setRotation(rateFgGroup.getRotation() % 360f);
		rateFgGroup.addAction(Actions.rotateTo((float)rateFinalAngle, 4, Interpolation.pow5Out ));

		double prizeAngle = 360.0 / prizes.size();
		double prizeMargin = Math.abs(prizeAngle) - 10;
		double prizeAngleRandom = Math.random() * prizeMargin - prizeMargin / 2f;
		double finalAngle = Math.floor(prizeIndex * prizeAngle + prizeAngleRandom);
		finalAngle = finalAngle + prizeAngle / 2f + 360 * laps;
		fgGroup.setRotation(fgGroup.getRotation() % 360f);
		// The callback runs only once the prize wheel has reached its final angle.
		fgGroup.addAction(Actions.sequence(Actions.rotateTo((float)finalAngle, 4, Interpolation.pow5Out),  Actions.run(spinFinish)));
	}

	public int randomBetween(int lower, int upper) {
		// random × 2 is rounded, so with (4, 6) this returns 4 for [0, 0.5), 5 for [0.5, 1.5) and
		// 6 for [1.5, 2): 5 about half the time and 4 or 6 a quarter each.
		return Math.round((float) Math.random() * (upper - lower)) + lower;
	}

	public void displayMessage(String message) {
		VisLabel label = new VisLabel(message, "large");
		label.setAlignment(Align.center);
		label.setWrap(true);
		label.setWidth(520);
		label.setPosition(0, 0, Align.center);
		label.getColor().set(0x9999CCFF);
		VisImage image = new VisImage(new TextureRegionDrawable(messageBgTexture));
		// The background is 64 taller than the wrapped text, so the label has a margin above and
		// below.
		image.setHeight(label.getHeight() + 64);
		image.setPosition(0, 0, Align.center);
		Group group = new Group();
		group.setOrigin(Align.center);
		group.addActor(image);
		group.addActor(label);
		group.setPosition(0, 14);
		group.setScale(0, 0);
		addActor(group);
		// The popup grows from nothing over 1 s, holds for 2 s, then fades while doubling in size
		// over 1 s and removes itself: 4 s in all.
		group.addAction(Actions.sequence(
						Actions.scaleTo(0, 0),
						Actions.scaleTo(1, 1, 1f),
						Actions.delay(2),
						Actions.parallel(Actions.alpha(0, 1), Actions.scaleTo(2, 2, 1f))
						,Actions.removeActor())
		);

		// The popup ignores touches so it never blocks the spin or close buttons.
		group.setTouchable(Touchable.disabled);
	}

	public String getIcon(byte type) {
		return "ic_gold";
	}

	public Texture getTexture(String name) {
		return App.loadInternalTexture("lucky_wheel/"+name);
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// A null stage means the dialog was removed; layoutUI must have run by then, or these
		// fields are still null.
		if (stage == null) {
			luckyWheelValueFgTexture.dispose();
			luckyWheelRateFgTexture.dispose();
			luckyWheelSpinButtonTexture.dispose();
			luckyWheelBgTexture.dispose();
			luckyWheelRateBgTexture.dispose();
			messageBgTexture.dispose();
		}
	}

}
