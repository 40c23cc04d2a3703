package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A nine-patch drawn mirrored left to right. The split widths are given as they are in the
 * texture, so the left split ends up on the right.
 */
public class HFlipNinePatch extends NinePatch {

	public HFlipNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		super(region, left, right, top, bottom);
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		draw(batch, x, y, width / 2, 0, width, height, -1, 1, 0);
	}
}
