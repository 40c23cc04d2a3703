/*
 * Draws a player as an avatar image with a dark info box, a shortened name label and one balance
 * label, inside a fixed box derived from static size constants. applyPosition turns a bit-packed
 * position code into an anchor point and alignment relative to the avatar center, and the name and
 * balance setters use it. Balance updates repack the label and reapply the stored balance position
 * so the text stays anchored. Touches register only inside a circle around the avatar.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PlayerImpl extends Player {
	/**
	 * With these values expectedW is 116 + 17 = 133 and expectedH is 116 + 44 * 2 = 204, giving
	 * half sizes 66 (integer division) and 102.
	 */
	public static int avatarSize = 116;
	public static int avatarHSize = avatarSize / 2;
	public static int textHeight = 34;
	public static int avatarBorderSize = 10;
	public static int expectedW = avatarSize + (int)(textHeight / 2f);
	public static int expectedH = avatarSize + (textHeight + avatarBorderSize) * 2;
	public static int expectedHW = expectedW / 2;
	public static int expectedHH = expectedH / 2;
	
	/**
	 * Holds the last code passed to setBalancePosition, so balance updates can reposition the
	 * repacked label.
	 */
	private int balancePosition;
	private VisLabel fullNameLabel;
	private VisLabel chipBalanceLabel;
	private VisLabel starBalanceLabel;
	
	private Image avatarImage;
	private Image infoBgImage;
	
	public PlayerImpl(long playerId, String fullName, boolean isMale, int avatarId, long score, byte level, long chipBalance, long starBalance, boolean isOwner) {
		super(playerId, fullName, isMale, avatarId, score, level, chipBalance, starBalance, isOwner);
		
		this.fullNameLabel = createLabel(getShortenFullName(), "small", 0xffffffff);
		this.chipBalanceLabel = createLabel(StringUtil.formatMoney(chipBalance), "medium", 0xffcc00ff);
		this.starBalanceLabel = createLabel(StringUtil.formatMoney(starBalance), "medium", 0xffcc00ff);
		
		this.avatarImage = UI.createAvatarImage(avatarId, null, 0);
		this.avatarImage.setSize(avatarSize, avatarSize);
		
		this.infoBgImage = new VisImage("box");
		this.infoBgImage.setColor(new Color(0x000000ff));
		
		this.addActor(this.avatarImage);
		this.addActor(this.infoBgImage);
		this.addActor(this.fullNameLabel);
		// Both balance labels are built and kept current, but only the one for the currency in
		// force at construction is added to the group.
		if(GU.getCPlayer().getCurrency() == 0) {
			this.addActor(this.chipBalanceLabel);
		}
		else {
			this.addActor(this.starBalanceLabel);
		}
		
		this.setSize(expectedW, expectedH);
		// The avatar is centered in the box, so (expectedHW, expectedHH) is the reference point
		// that applyPosition offsets from.
		avatarImage.setPosition(expectedHW, expectedHH, Align.center);
		
		// POS_BOTTOM | POS_V_LOWER_HALF (0x18) is bottom side plus a quarter-line drop:
		// y = 102 - 68 - 8.5 = 25.5. POS_BOTTOM | POS_V_LOWER_X2 (0x14) is bottom side plus two
		// half-lines: y = 102 - 68 - 34 = 0.
		this.setNamePosition(POS_BOTTOM | POS_V_LOWER_HALF);
		this.setBalancePosition(POS_BOTTOM | POS_V_LOWER_X2);
		
		// 133 x 54.4 box. POS_BOTTOM | POS_V_LOWER (0x12) puts its center at
		// 102 * 0.94 - 68 - 17 = 10.88.
		this.infoBgImage.setSize(expectedW, textHeight * 1.6f);
		applyPosition(this.infoBgImage, POS_BOTTOM | POS_V_LOWER, expectedHW, expectedHH * 0.94f);
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The radius is 58 + 8 = 66, measured from the group's center, which is the avatar center.
		// Touches outside that circle return null, including touches on the name and balance
		// labels below it.
		float radius = avatarSize / 2 + 8;
		float cX = getWidth() / 2, cY = getHeight() / 2;
		if(Math.sqrt(Math.pow(x - cX, 2) + Math.pow(y - cY, 2)) > radius) return null;
		return super.hit(x, y, touchable);
	}
	
	/**
	 * A position code packs three fields: bits 0x30 pick the side of the avatar, bits 0x0f a
	 * vertical shift in text lines, and bits 0xc0 the label text alignment. The zero value of each
	 * field (top, middle, center) is its default.
	 */
	public static final int POS_TOP = 0x00;
	public static final int POS_BOTTOM = 0x10;
	public static final int POS_LEFT = 0x20;
	public static final int POS_RIGHT = 0x30;
	public static final int POS_H_CENTER = 0x00;
	public static final int POS_H_LEFT = 0x40;
	public static final int POS_H_RIGHT = 0x80;
	public static final int POS_V_MIDDLE = 0x00;
	public static final int POS_V_UPPER = 0x01;
	public static final int POS_V_LOWER = 0x02;
	public static final int POS_V_UPPER_X2 = 0x03;
	public static final int POS_V_LOWER_X2 = 0x04;
	public static final int POS_V_UPPER_X3 = 0x05;
	public static final int POS_V_LOWER_X3 = 0x06;
	public static final int POS_V_UPPER_HALF = 0x07;
	public static final int POS_V_LOWER_HALF = 0x08;
	
	/**
	 * Example: POS_RIGHT | POS_V_UPPER (0x31) from (66, 102) moves x by 66 + 12 to 144 and y up by
	 * 17 to 119, then anchors the actor's left edge there so text runs away from the avatar;
	 * POS_LEFT mirrors this with a right anchor.
	 */
	public static void applyPosition(Actor actor, int position, float x, float y) {
		int align;
		
		switch(position & 0x30) {
		case POS_TOP:
			align = Align.center;
			y += avatarHSize + avatarBorderSize;
			break;
		case POS_BOTTOM:
			align = Align.center;
			y -= avatarHSize + avatarBorderSize;
			break;
		case POS_LEFT:
			align = Align.right;
			x -= expectedHW + 12;
			break;
		case POS_RIGHT:
			align = Align.left;
			x += expectedHW + 12;
			break;
		default:
			align = Align.center;
			break;
		}
		// UPPER and LOWER shift half a text line (17), X2 a full line (34), X3 one and a half (51,
		// through the fall-through) and HALF a quarter (8.5); codes 9 to 15 cause no shift.
		switch(position & 0x0f) {
		case POS_V_UPPER:
			y += textHeight / 2f;
			break;
		case POS_V_LOWER:
			y -= textHeight / 2f;
			break;
		
		case POS_V_UPPER_X3:
			y += textHeight / 2f;
			// falls through
		case POS_V_UPPER_X2:
			y += textHeight / 2f;
			y += textHeight / 2f;
			break;
			
		case POS_V_LOWER_X3:
			y -= textHeight / 2f;
			// falls through
		case POS_V_LOWER_X2:
			y -= textHeight / 2f;
			y -= textHeight / 2f;
			break;
			
		case POS_V_UPPER_HALF:
			y += textHeight / 4f;
			break;
		case POS_V_LOWER_HALF:
			y -= textHeight / 4f;
			break;
			
		default: break;
		}
		
		// These bits only set a VisLabel's text alignment inside its own bounds; they do not move
		// the anchor, and other actor types ignore them.
		switch(position & 0xc0) {
		case POS_H_LEFT:
			if(actor instanceof VisLabel) VisLabel.class.cast(actor).setAlignment(Align.left);
			break;
		case POS_H_RIGHT:
			if(actor instanceof VisLabel) VisLabel.class.cast(actor).setAlignment(Align.right);
			break;
		default:
			if(actor instanceof VisLabel) VisLabel.class.cast(actor).setAlignment(Align.center);
			break;
		}
		
		actor.setPosition(x, y, align);
	}
	
	public void setNamePosition(int pos) {
		// The name position is measured from the avatar center, not from the box corner.
		applyPosition(this.fullNameLabel, pos, expectedHW, expectedHH);
	}
	public void setBalancePosition(int pos) {
		this.balancePosition = pos;
		applyPosition(this.chipBalanceLabel, pos, expectedHW, expectedHH);
		applyPosition(this.starBalanceLabel, pos, expectedHW, expectedHH);
	}
	
	private VisLabel createLabel(String text, String fontName, int color) {
		VisLabel label = new VisLabel(text, fontName, new Color(color));
		// Height is pinned to textHeight so the vertical shifts in applyPosition, which are
		// fractions of textHeight, match the label size.
		label.setHeight(textHeight);
		return label;
	}
	
	public static String determineAvatar(String avatar, short avatarIndex) {
		// Falls back to a built-in image URL when no avatar is given: index 3 with an empty string
		// gives GU.imageUrl + "/avatar/builtin3.png". A non-empty avatar is returned unchanged.
		if(avatar == null || avatar.isEmpty())
			avatar = GU.imageUrl + "/avatar/builtin" + avatarIndex + ".png";
		return avatar;
	}
	
	@Override
	protected void updateFullNameLabel() {
		this.fullNameLabel.setText(getShortenFullName());
	}
	
	/**
	 * The gender, score, level and owner hooks are empty, so those setters only store the value.
	 */
	@Override
	protected void updateGenderImage() {
	}
	
	@Override
	protected void updateAvatarImage() {
		GU.changeAvatarImage(this.avatarImage, avatarId, GU.getDrawable("player_bg"), null, 0);
	}
	
	@Override
	protected void updateScoreLabel() {
	}
	
	@Override
	protected void updateLevelImage() {
	}
	
	@Override
	protected void updateOwnerImage() {
	}
	
	@Override
	protected void updateChipBalanceLabel() {
		this.chipBalanceLabel.setText(StringUtil.formatMoney(chipBalance));
		// pack() resizes the label to the new text before repositioning, so a longer number stays
		// anchored at the same point.
		this.chipBalanceLabel.pack();
		this.setBalancePosition(this.balancePosition);
	}
	
	@Override
	protected void updateStarBalanceLabel() {
		this.starBalanceLabel.setText(StringUtil.formatMoney(starBalance));
		this.starBalanceLabel.pack();
		this.setBalancePosition(this.balancePosition);
	}
	
	public VisLabel getChipBalanceLabel() {
		return chipBalanceLabel;
	}
	
	public VisLabel getStarBalanceLabel() {
		return starBalanceLabel;
	}
	
}
