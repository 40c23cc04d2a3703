/*
 * Builds Mau Binh tables: the Tien Len builder supplies the seat-count form and attribute texts,
 * and only the table it creates differs, passing dev mode as its second argument.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

/**
 * Mau Binh tables have the Tien Len attributes: 2 to 4 seats.
 */
public class TableBuilder extends com.tellelor.game.core.playingcard.tienlen.TableBuilder {
	public TableBuilder(Zone zone) {
		super(zone);
	}

	@Override
	public AbstractGameTable createGameTable(String code, Place returnPlace) {
		return new GameTable(code, GU.isInDevMode(), returnPlace);
	}
}
