package com.tellelor.game.core.pc;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of cards around the line's origin: at most w wide and h high, at most cardW and cardH
 * between two cards. A line set up with initExpandAndCollapse switches between its expand and
 * collapse scale and size.
 */
public class PCCardLine extends Group {
	protected PCCardSprite cs;
	
	private List<PCCard> cards = new ArrayList<PCCard>();
	private float w, h, cardW, cardH;
	private int align;
	private boolean fan, reverse;
	
	private boolean expandable, collapsed;
	private float expandScale, expandW, expandH, collapseScale, collapseW, collapseH;
	private VisLabel countLabel;
	
	public PCCardLine(PCCardSprite cs) {
		this.cs = cs;
	}
	
	public List<PCCard> getCards() {
		return cards;
	}
	
	public void update(boolean animate, float w, float h, float cardW, float cardH, int align) {
		update(animate, w, h, cardW, cardH, align, false, false, false);
	}
	
	/**
	 * fan turns each card by its distance from the middle, reverse lays the cards out from the
	 * last one, tilt turns the whole line a little at random.
	 */
	public void update(boolean animate, float w, float h, float cardW, float cardH, int align
			, boolean fan, boolean reverse, boolean tilt) {
		this.w = w;
		this.h = h;
		this.cardW = cardW;
		this.cardH = cardH;
		this.align = align;
		this.fan = fan;
		this.reverse = reverse;
		setRotation(tilt ? MathUtils.random(-6f, 6f) : 0);
		if (animate) {
			animateReturn(PCTable.moveDuration);
		} else {
			alignElements(true);
		}
	}
	
	public PCCardLine initExpandAndCollapse() {
		expandable = true;
		collapsed = true;
		return this;
	}
	
	public PCCardLine setExpandScale(float scale) {
		expandScale = scale;
		return this;
	}
	
	public PCCardLine setExpandSize(float w, float h) {
		expandW = w;
		expandH = h;
		return this;
	}
	
	public PCCardLine setCollapseScale(float scale) {
		collapseScale = scale;
		return this;
	}
	
	public PCCardLine setCollapseSize(float w, float h) {
		collapseW = w;
		collapseH = h;
		return this;
	}
	
	/**
	 * A collapsed line may show its number of cards over them.
	 */
	public PCCardLine setCollapseDisplayCardCount(boolean display) {
		if (countLabel != null) {
			countLabel.remove();
			countLabel = null;
		}
		if (display) {
			countLabel = new VisLabel("", "large");
			addActor(countLabel);
		}
		return this;
	}
	
	public void setCollapsed(boolean collapsed) {
		if (!expandable) return;
		
		this.collapsed = collapsed;
		setScale(collapsed ? collapseScale : expandScale);
		w = collapsed ? collapseW : expandW;
		h = collapsed ? collapseH : expandH;
		animateReturn(PCTable.moveDuration);
	}
	
	public void addCard(PCCard card, int idx, boolean align) {
		doAdd(card, (byte) idx, align);
	}
	
	/**
	 * Inserts the card at idx, or at the end for -1; align computes the new targets.
	 */
	public void doAdd(PCCard card, byte idx, boolean align) {
		if (idx < 0) {
			idx = (byte) cards.size();
		}
		cards.add(idx, card);
		addActorAt(idx, card);
		if (align) {
			alignElements(false);
		}
	}
	
	/**
	 * Takes the card from its line into this one where it is seen now, so that it can move from
	 * there.
	 */
	public void prepareAdd(PCCard card) {
		Vector2 v = card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() / 2));
		card.setScale(stageScale(card) / stageScale(this));
		if (card.getParent() instanceof PCCardLine) {
			((PCCardLine) card.getParent()).cards.remove(card);
		}
		card.remove();
		stageToLocalCoordinates(v);
		card.setPosition(v.x, v.y, Align.center);
	}
	
	private static float stageScale(Actor actor) {
		float s = 1;
		for (; actor != null; actor = actor.getParent()) {
			s *= actor.getScaleX();
		}
		return s;
	}
	
	public void alignElements(boolean apply) {
		alignElements(apply, false);
	}
	
	/**
	 * Sets each card's target (a raised card a quarter of its height higher); apply puts the
	 * cards there at once, animate moves them there.
	 */
	public void alignElements(boolean apply, boolean animate) {
		int n = cards.size();
		float dx = n > 1 ? Math.min(cardW, w / (n - 1)) : 0;
		float dy = n > 1 ? Math.min(cardH, h / (n - 1)) : 0;
		float x = Align.isLeft(align) ? 0 : -dx * (n - 1) / (Align.isRight(align) ? 1 : 2);
		float y = dy * (n - 1) / 2;
		for (int i = 0; i < n; i++) {
			PCCard card = cards.get(reverse ? n - 1 - i : i);
			card.targetX = x + dx * i;
			card.targetY = y - dy * i + (card.getState() == PCCard.STATE_UP ? cs.h / 4 : 0);
			card.targetR = fan ? ((n - 1) / 2f - i) * 4 : 0;
			if (apply) {
				card.animateReturn(0);
			} else if (animate) {
				card.animateReturn(PCTable.moveDuration);
			}
		}
		if (countLabel != null) {
			countLabel.setText(String.valueOf(n));
			countLabel.pack();
			countLabel.setPosition(0, 0, Align.center);
		}
		updateCardVisibility(true);
	}
	
	public void updateCardVisibility(boolean visible) {
		for (PCCard card : cards) {
			card.setVisible(visible);
		}
		if (countLabel != null) {
			countLabel.setVisible(visible && collapsed && !cards.isEmpty());
		}
	}
	
	/**
	 * Realigns the cards and moves them to their places in the given time.
	 */
	public void animateReturn(float duration) {
		alignElements(false);
		for (PCCard card : cards) {
			card.animateReturn(duration);
		}
	}
	
	public PCCard findCard(byte id) {
		for (PCCard card : cards) {
			if (card.getId() == id) {
				return card;
			}
		}
		return null;
	}
	
	public void changeCardIndex(PCCard card, int idx, boolean align) {
		cards.remove(card);
		cards.add(idx, card);
		card.setZIndex(idx);
		if (align) {
			alignElements(false);
		}
	}
	
	public void clearCardState() {
		for (PCCard card : cards) {
			card.setState(PCCard.STATE_CENTER);
			card.setHighlight(false);
		}
		animateReturn(PCTable.moveDuration / 2);
	}
	
	public void clearCards() {
		for (PCCard card : cards) {
			card.remove();
		}
		cards.clear();
		alignElements(false);
	}
	
	/**
	 * Replaces the cards; animate moves the new cards out from the line's origin.
	 */
	public void setCardIds(byte[] ids, boolean open, boolean animate) {
		clearCards();
		for (byte id : ids) {
			doAdd(cs.createCard(id, open), (byte) -1, false);
		}
		animateReturn(animate ? PCTable.moveDuration : 0);
	}
}
