package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Plays a particle effect once, from the moment it is created. The effect is placed with
 * getEffect().setPosition; moving the actor moves the effect by the same amount. The actor removes
 * itself when the effect is complete.
 */
public class ParticleEffectActor extends Actor {
	private final ParticleEffect effect = new ParticleEffect();
	private float lastX, lastY;

	public ParticleEffectActor(String effectFile, TextureAtlas atlas) {
		effect.load(Gdx.files.internal(effectFile), atlas);
		effect.start();
	}

	public ParticleEffect getEffect() {
		return effect;
	}

	@Override
	protected void positionChanged() {
		for (ParticleEmitter emitter : effect.getEmitters()) {
			emitter.setPosition(emitter.getX() + getX() - lastX, emitter.getY() + getY() - lastY);
		}
		lastX = getX();
		lastY = getY();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		effect.update(delta);
		if (effect.isComplete()) {
			remove();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		effect.draw(batch);
	}
}
