package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * Holds one actor at its preferred size and cuts off whatever passes its own bounds, so a long
 * text can sit in a narrow cell. Its minimum width is 0.
 */
public class ClipPane extends WidgetGroup {
	private final Actor actor;

	public ClipPane(Actor actor) {
		this.actor = actor;
		addActor(actor);
	}

	@Override
	public float getMinWidth() {
		return 0;
	}

	@Override
	public float getPrefWidth() {
		return actor instanceof Layout ? ((Layout) actor).getPrefWidth() : actor.getWidth();
	}

	@Override
	public float getPrefHeight() {
		return actor instanceof Layout ? ((Layout) actor).getPrefHeight() : actor.getHeight();
	}

	@Override
	public void layout() {
		actor.setBounds(0, 0, Math.max(getPrefWidth(), getWidth()), getHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		batch.flush();
		if (clipBegin()) {
			super.draw(batch, parentAlpha);
			batch.flush();
			clipEnd();
		}
	}
}
