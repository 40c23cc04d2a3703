/*
 * Draws a horizontal or vertical progress bar inside a padded area, using two tinted copies of the
 * same nine-patch: the foreground for the filled part and the background for the rest. The bar
 * runs vertically when the area is taller than wide, and horizontally otherwise.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.tellelor.game.GU;

public class ProgressBarDrawable extends BaseDrawable {
	/**
	 * Inset applied on every side; paddingX2 holds the total taken from each dimension.
	 */
	private final int padding;
	private final int paddingX2;
	private final float progressValue;
	private final Drawable bg;
	private final Drawable fg;

	public ProgressBarDrawable(int padding, float progressValue) {
		this.padding = padding;
		this.paddingX2 = padding * 2;
		this.progressValue = progressValue;
		// tint returns a new NinePatchDrawable, so bg and fg are separate drawables with their own
		// colors.
		bg = ((NinePatchDrawable) GU.getDrawable("rect")).tint(new Color(0x1f5451ff));
		fg = ((NinePatchDrawable) GU.getDrawable("rect")).tint(new Color(0x3c969aff));
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		if (height > width) {
			// Exactly 0 or exactly 1 draws a single drawable over the whole inner area; any other
			// value splits it.
			if (progressValue == 0) {
				bg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else if (progressValue == 1) {
				fg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else {
				float barSpace = height - paddingX2;
				// Filled part is rounded to whole pixels, e.g. height 100, padding 4, progress
				// 0.3: barSpace 92, 27.6 rounds to 28, so fg is 28 high from y upward and bg fills
				// the remaining 64 above it.
				float blockHeight = Math.round(progressValue * barSpace);
				fg.draw(batch, x + padding, y + padding, width - paddingX2, blockHeight);
				bg.draw(batch, x + padding, y + padding + blockHeight, width - paddingX2, barSpace - blockHeight);
			}
		} else {
			if (progressValue == 0) {
				bg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else if (progressValue == 1) {
				fg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else {
				float barSpace = width - paddingX2;
				// Same split along x: fg starts at the left edge and bg takes what is left to the
				// right.
				float blockWidth = Math.round(progressValue * barSpace);
				fg.draw(batch, x + padding, y + padding, blockWidth, height - paddingX2);
				bg.draw(batch, x + padding + blockWidth, y + padding, barSpace - blockWidth, height - paddingX2);
			}
		}
	}
}
