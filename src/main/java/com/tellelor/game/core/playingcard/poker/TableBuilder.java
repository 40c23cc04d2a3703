package com.tellelor.game.core.playingcard.poker;

import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

/**
 * Poker tables always have five seats and no attributes of their own, so none are shown (the
 * password neither).
 */
public class TableBuilder extends AbstractTableBuilder {
	public TableBuilder(Zone zone) {
		super(zone);
	}

	@Override
	public String getAttrDesc(String attrName, String value) {
		return "";
	}

	@Override
	public AbstractGameTable createGameTable(String code, Place returnPlace) {
		return new GameTable(code, GU.isInDevMode(), returnPlace);
	}
}
