/*
 * Builds a toggle button that draws one bet line as a grid of small tinted cells, one row per slot
 * line and one column per reel, with the line's id shown in a label near the grid's top-right
 * corner. Its checked state mirrors betLine.button: it starts from that button's state, and every
 * change event recolors this button, copies the new state back to betLine.button and has the bet
 * line save its state through the slot panel.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.UI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class BetLineButton extends VisButton{
	public final SlotPanel slotPanel;
	private final Color checkedColor, uncheckedColor;
	private final float pointW, pointH, pointPad, margin;
	public Label idLabel;
	public final BetLine betLine;
	
	/**
	 * Uses the default 15x13 cells, 5 spacing between cells and a margin of 36.
	 */
	public BetLineButton (SlotPanel slotPanel, BetLine betLine, Button.ButtonStyle style, String labelFontName, Integer uncheckedTintRGB, Integer checkedTintRGB, int uncheckedColor, int checkedColor) {
		this(slotPanel, betLine, style, labelFontName, uncheckedTintRGB, checkedTintRGB, uncheckedColor, checkedColor, 15f, 13f, 5f, 36f);
	}
	
	public BetLineButton (SlotPanel slotPanel, BetLine betLine, Button.ButtonStyle style, String labelFontName, Integer uncheckedTintRGB, Integer checkedTintRGB, int uncheckedColor, int checkedColor, float pointW, float pointH, float pointPad, float margin) {
		super(style);
		this.slotPanel = slotPanel;
		this.checkedColor = new Color(checkedColor);
		this.uncheckedColor = new Color(uncheckedColor);
		this.pointW = pointW;
		this.pointH = pointH;
		this.pointPad = pointPad;
		this.margin = margin;
		// The state is copied before the ChangeListener is added, so this initial sync cannot run
		// onStateChanged while betLine is still unassigned.
		setChecked(betLine.button.isChecked());
		pad(11).defaults().space(pointPad);
		Drawable checkedDrawable = checkedTintRGB == null ? null : UI.tint("rect", checkedTintRGB), uncheckedDrawable = uncheckedTintRGB == null ? null : UI.tint("rect", uncheckedTintRGB);
		for (int row = 0; row < slotPanel.getLineCount(); row++) {
			for (int col = 0; col < slotPanel.getReelCount(); col++) {
				Cell<?> cell = add().size(pointW, pointH);
				// A cell gets the checked tint when this reel's lineIds entry equals the row, and
				// the unchecked tint otherwise; a null tint leaves the cell empty but still sized.
				// For example, lineIds {1,1,1} on a 3x3 panel marks only the middle row.
				if (betLine.lineIds[col] == row) {
					if (checkedDrawable != null) {
						cell.setActor(new VisImage(checkedDrawable));
					}
				} else if (uncheckedDrawable != null) {
					cell.setActor(new VisImage(uncheckedDrawable));
				}
			}
			row();
		}
		idLabel = new VisLabel(String.valueOf(betLine.id), labelFontName);
		idLabel.setAlignment(Align.center);
		idLabel.setSize(pointW, pointH);
		int numOfReel = slotPanel.getReelCount(), numOfLines = slotPanel.getLineCount();
		// Places the label's top-right corner just past the grid; with 5 reels, 3 lines and the
		// defaults, x = 15*6 + 10*5 = 140 and y = 13*3 + 5*4 = 59.
		idLabel.setPosition( pointW * (numOfReel + 1) + (numOfReel + 5) * pointPad, pointH * numOfLines + pointPad * (numOfLines + 1), Align.topRight);
		addActor(idLabel);
		addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onStateChanged();
			}
		});
		this.betLine = betLine;
		setColor(this.isChecked() ? this.checkedColor : this.uncheckedColor);
	}
	
	/**
	 * Runs on every change event from a user or from setChecked, so setting the state
	 * programmatically also writes it back and saves it.
	 */
	public void onStateChanged() {
		setColor(this.isChecked() ? this.checkedColor : this.uncheckedColor);
		betLine.button.setChecked(this.isChecked());
		betLine.saveState(slotPanel);
		
	}

	public float getPointW() {
		return pointW;
	}

	public float getPointH() {
		return pointH;
	}

	public float getPointPad() {
		return pointPad;
	}

	public float getMargin() {
		return margin;
	}
}
