/*
 * Draws a circular countdown ring: each frame it turns elapsed time into the remaining fraction,
 * shrinks a radial sprite to that fraction and removes itself once time is up.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.drawable.RadialSprite;

public class CircleCountdown extends AbstractCountdown {

	private RadialSprite sprite;

	public CircleCountdown(long duration) {
		this(duration, ((TextureRegionDrawable)GU.getDrawable("circle104line")).getRegion());
	}

	public CircleCountdown(long duration, TextureRegion region) {
		super(duration);
		sprite = new RadialSprite(region, false);
	}

	@Override public void act(float delta) {
		super.act(delta);
		long passed = getPassed();
		// This is the remaining fraction; for example, a duration of 10000 with 6000 passed gives
		// 0.4.
		float percent = (duration - passed) / (float)duration;  
		if(percent > 0) {
			// Within each second the sprite is black from 250 to 499 ms and from 750 to 999 ms, so
			// during the blink phase it flashes twice a second.
			long ms = passed % 1000;
			// Blink during the second half of the countdown
			if(percent <= 0.5 && (ms >= 750 || ms < 500 && ms >= 250))
				sprite.setColor(Color.BLACK);
			else
				sprite.setColor(Color.WHITE);
			sprite.setPercent(percent);
		} else {
			// Subclasses may override onFinished; the default detaches the countdown from its
			// parent.
			onFinished();
		}
	}

	public void onFinished() {
		remove();
	}

	@Override public void draw(Batch batch, float parentAlpha) {
		sprite.draw(batch, getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
	}
	
	public RadialSprite getSprite() {
		return sprite;
	}
}
