package com.tellelor.game.core.pc;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;

/**
 * The card lines of a seat, or of the table centre (placement "c"). Lines made here are laid out
 * by applyPosition whenever the placement changes; lines added later are placed by the caller.
 */
public class PCCardSlot extends Group {
	protected PCCardSprite cs;
	/** Whether the lines after the first are shown. */
	protected boolean allLinesVisible;
	/** Whether the hands of the other seats are laid out in a row from the start. */
	protected boolean horizontal;
	
	private LinkedList<PCCardLine> lines = new LinkedList<PCCardLine>();
	private byte lineCount;
	private String placement;
	private String icon;
	private VisImage iconImage;
	
	public PCCardSlot(PCCardSprite cs, byte lineCount, boolean allLinesVisible, boolean horizontal) {
		this.cs = cs;
		this.lineCount = lineCount;
		this.allLinesVisible = allLinesVisible;
		this.horizontal = horizontal;
		for (byte i = 0; i < lineCount; i++) {
			lines.add(createCardLine());
		}
	}
	
	public PCCardLine createCardLine() {
		return new PCCardLine(cs);
	}
	
	protected void applyPosition(byte index, PCCardLine line) {
		addActor(line);
	}
	
	public String getPlacement() {
		return placement;
	}
	
	public void setPlacement(String placement) {
		if (placement.equals(this.placement)) return;
		
		this.placement = placement;
		for (byte i = 0; i < lineCount; i++) {
			applyPosition(i, lines.get(i));
		}
	}
	
	public LinkedList<PCCardLine> getLines() {
		return lines;
	}
	
	public PCCardLine getCardLine(byte idx) {
		return idx >= 0 && idx < lines.size() ? lines.get(idx) : null;
	}
	
	public void addCardLine(PCCardLine line) {
		lines.add(line);
		addActor(line);
	}
	
	public void removeCardLine(PCCardLine line) {
		lines.remove(line);
		line.remove();
	}
	
	/**
	 * Drops the lines added after construction and empties the others.
	 */
	public void clearCards() {
		while (lines.size() > lineCount) {
			removeCardLine(lines.getLast());
		}
		for (PCCardLine line : lines) {
			line.clearCards();
		}
	}
	
	public String getIcon() {
		return icon;
	}
	
	/**
	 * Shows the icon over the line lineIdx, replacing any other; null only removes it.
	 */
	public void setIcon(String icon, byte lineIdx, boolean animate) {
		this.icon = icon;
		if (iconImage != null) {
			iconImage.remove();
			iconImage = null;
		}
		if (icon == null) return;
		
		PCCardLine line = lines.get(lineIdx);
		iconImage = new VisImage(icon);
		iconImage.setOrigin(Align.center);
		iconImage.setPosition(line.getX(), line.getY(), Align.center);
		addActor(iconImage);
		if (animate) {
			iconImage.setScale(0.2f);
			iconImage.addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
		}
	}
}
