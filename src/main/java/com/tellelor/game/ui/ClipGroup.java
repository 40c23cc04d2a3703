package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group whose children are drawn only inside its own bounds.
 */
public class ClipGroup extends Group {

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.flush();
		if (clipBegin()) {
			super.draw(batch, parentAlpha);
			batch.flush();
			clipEnd();
		}
	}
}
