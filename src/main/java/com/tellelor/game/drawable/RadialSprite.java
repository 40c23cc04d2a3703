package com.tellelor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws the part of a region that a clock hand sweeps from 12 o'clock through percent of a full
 * turn, clockwise or counter-clockwise.
 */
public class RadialSprite {
	private final TextureRegion region;
	private final boolean clockwise;
	// At most eight triangles, each one quad of four vertices of five floats.
	private final float[] vertices = new float[8 * 20];
	private final Color color = new Color(Color.WHITE);
	private final Color tmp = new Color();
	private float percent = 1;

	public RadialSprite(TextureRegion region, boolean clockwise) {
		this.region = region;
		this.clockwise = clockwise;
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setPercent(float percent) {
		this.percent = MathUtils.clamp(percent, 0, 1);
	}

	public void draw(Batch batch, float x, float y, float width, float height) {
		float c = tmp.set(color).mul(batch.getColor()).toFloatBits();
		float cx = x + width / 2, cy = y + height / 2;
		float end = clockwise ? 90 - 360 * percent : 90 + 360 * percent;
		float a = 90;
		int n = 0;
		// The sweep is cut at every multiple of 45 degrees, where the edge of the rectangle bends,
		// so each piece is one triangle from the centre.
		while (clockwise ? a > end : a < end) {
			float next = clockwise ? Math.max(end, (float) Math.ceil(a / 45 - 1) * 45)
					: Math.min(end, (float) Math.floor(a / 45 + 1) * 45);
			n = put(n, cx, cy, x, y, width, height, c);
			n = put(n, edgeX(a, cx, width), edgeY(a, cy, height), x, y, width, height, c);
			n = put(n, edgeX(next, cx, width), edgeY(next, cy, height), x, y, width, height, c);
			n = put(n, edgeX(next, cx, width), edgeY(next, cy, height), x, y, width, height, c);
			a = next;
		}
		if (n > 0) {
			batch.draw(region.getTexture(), vertices, 0, n);
		}
	}

	private static float edgeX(float deg, float cx, float width) {
		float cos = MathUtils.cosDeg(deg), sin = MathUtils.sinDeg(deg);
		return cx + width / 2 * cos / Math.max(Math.abs(cos), Math.abs(sin));
	}

	private static float edgeY(float deg, float cy, float height) {
		float cos = MathUtils.cosDeg(deg), sin = MathUtils.sinDeg(deg);
		return cy + height / 2 * sin / Math.max(Math.abs(cos), Math.abs(sin));
	}

	private int put(int n, float px, float py, float x, float y, float width, float height, float c) {
		vertices[n++] = px;
		vertices[n++] = py;
		vertices[n++] = c;
		vertices[n++] = region.getU() + (region.getU2() - region.getU()) * (px - x) / width;
		vertices[n++] = region.getV2() + (region.getV() - region.getV2()) * (py - y) / height;
		return n;
	}
}
