/*
 * Sets up a 3-reel, 3-line slot panel with 6 symbol sprites and a background texture named after
 * the slot code. The panel owns that texture and frees it in dispose. It also builds the
 * win-amount label and places the win animation below the panel's center.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public abstract class SlotPanel3x3 extends SlotPanel implements Disposable {
	public Image bgImage;
	public Texture bgTexture;
	
	public SlotPanel3x3(String code) {
		super(code);
		// The background is created in the constructor and inserted at index 0, so it is drawn
		// behind every child added later.
		bgImage = createBg();
		addActorAt(0, bgImage);
	}
	
	@Override
	public void layoutUI() throws Exception {
		if (bgImage != null) {
			bgImage.setPosition(0, 0, Align.center);
		}
		super.layoutUI();
	}
	
	public Image createBg() {
		bgTexture = App.loadInternalTexture("bg_" + getCode());
		return new VisImage(bgTexture);
	}

	@Override
	public void dispose() {
		// Nulling the texture after disposing it makes a second dispose call do nothing.
		if (bgTexture != null) {
			bgTexture.dispose();
			bgTexture = null;
		}		
	}
	@Override
	public int getReelCount() {
		return 3;
	}
	
	@Override
	public int getLineCount() {
		return 3;
	}
	
	@Override
	public int getNumOfSprite() {
		return 6;
	}
	
	@Override
	protected float animateSpin(byte[][] spinResult) {
		// Spin settings are fixed for this layout, and 20 / 100f passes 0.2 as a float; the
		// returned 1.25 is the same for every result.
		slotMachine.spin(12, 40, 20 / 100f, spinResult);
		return 1.25f;
	}
	
	@Override
	public VisLabel createAnimatedWinAmountLabel(long winAmount) {
		String winText = "+" + StringUtil.formatLongMoney(winAmount);
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = GU.getFont("n-vegas_slot-large");
		VisLabel label = new VisLabel(winText, labelStyle);
		label.setPosition(0, 0, Align.center);
		label.setAlignment(Align.center);
		return label;
	}
	
	@Override
	public void positionWinAnimation(Table table, Actor actor, ParticleEffectActor particleActor) {
		// Tables wider than 620 are shrunk to fit 620 and then halved; for example, width 1240
		// gives 0.25, and width 620 or less gives 0.5.
		float scale = table.getWidth() > 620 ? 620 / table.getWidth() : 1;
		scale *= 0.5;
		// Starting from scale 0 makes the table grow to its target scale over half a second.
		table.setScale(0);
		table.addAction(Actions.scaleTo(scale, scale, 0.5f));
		Vector2 center = localToStageCoordinates(new Vector2(0, 0));
		float deltaY = -76;
		// Puts the table 152 units below the panel's center: 76 from the inline offset plus 76
		// from deltaY.
		table.setPosition(center.x, center.y - 76 + deltaY, Align.center);
		if (actor != null) {
			actor.setPosition(center.x, center.y, Align.center);
		}
		if (particleActor != null) {
			particleActor.getEffect().setPosition(center.x, center.y);
		}
		// After centering, the actor is halved in size and, like the particle actor, shifted 76
		// units down.
		if (actor != null) {
			actor.setScale(0.5f);
			actor.moveBy(0, -76);
		}
		if (particleActor != null) {
			particleActor.moveBy(0, -76);
		}
	}
	
	@Override
	public Drawable getMessageBg() {
		Drawable background = super.getMessageBg();
		// Widens the message background to the background image's width, so the message spans the
		// panel.
		background.setMinWidth(bgImage.getDrawable().getMinWidth());
		return background;
	}
}
