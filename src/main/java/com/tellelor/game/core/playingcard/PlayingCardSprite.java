/*
 * Card images for the 52-card deck, indexed by client id through CardUtil.
 */
package com.tellelor.game.core.playingcard;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.core.pc.PCCardSprite;

public class PlayingCardSprite extends PCCardSprite {
	/**
	 * Equal to the number of faces, so getDrawable shows the back for it.
	 */
	public static final byte CLOSED_ID = 52;
	
	public PlayingCardSprite(TextureAtlas deck, float large, float normal, float small, float tiny, float extraTiny) {
		super(large, normal, small, tiny, extraTiny);
		
		// The deck atlas names each face by its human code ("10C") and the back "back".
		Drawable[] faces = new Drawable[CLOSED_ID];
		for (byte id = 0; id < CLOSED_ID; id++) {
			// Each client id is turned back into its server code and then its human code to find
			// the region.
			faces[id] = new TextureRegionDrawable(deck.findRegion(
					Card.encodedIdToHumanCode(CardUtil.svrIdById.get(id))));
		}
		init(faces, new TextureRegionDrawable(deck.findRegion("back")));
	}
}
