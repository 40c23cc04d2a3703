package com.tellelor.game.core.pc;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PCCardSprite {
	public float lScale, nScale, sScale, xsScale, xxsScale;
	/** Card size at scale 1, half sizes and sizes at the normal, small and tiny scales. */
	public float w, h, hw, sHW, xsHW, sHH, nH;
	
	protected Drawable[] drawables;
	protected Drawable back;
	
	public PCCardSprite(float lScale, float nScale, float sScale, float xsScale, float xxsScale) {
		this.lScale = lScale;
		this.nScale = nScale;
		this.sScale = sScale;
		this.xsScale = xsScale;
		this.xxsScale = xxsScale;
	}
	
	protected void init(Drawable[] drawables, Drawable back) {
		this.drawables = drawables;
		this.back = back;
		w = back.getMinWidth();
		h = back.getMinHeight();
		hw = w / 2;
		sHW = hw * sScale;
		xsHW = hw * xsScale;
		sHH = h / 2 * sScale;
		nH = h * nScale;
	}
	
	public Drawable[] getDrawables() {
		return drawables;
	}
	
	/**
	 * Ids past the faces (the closed id) and closed cards show the back.
	 */
	public Drawable getDrawable(byte id, boolean open) {
		return open && id < drawables.length ? drawables[id] : back;
	}
	
	public PCCard createCard(byte id, boolean open) {
		return new PCCard(this, id, open);
	}
}
