package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

/**
 * The skeleton is drawn with its origin at the actor's position. With a hit radius set, touches
 * within that radius of the origin hit the actor, and the actor is as wide and high as the circle.
 */
public class SpineActor extends SkeletonActor {
	private float hitRadius;

	public SpineActor(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state) {
		super(renderer, skeleton, state);
	}

	public void setHitRadius(float hitRadius) {
		this.hitRadius = hitRadius;
		setSize(hitRadius * 2, hitRadius * 2);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (hitRadius <= 0) {
			return super.hit(x, y, touchable);
		}
		if (touchable && getTouchable() != Touchable.enabled || !isVisible()) {
			return null;
		}
		return x * x + y * y <= hitRadius * hitRadius ? this : null;
	}
}
