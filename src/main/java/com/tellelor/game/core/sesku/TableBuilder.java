/*
 * Builds sesku tables with everything inherited from the klaklouk builder except the table it
 * creates, a sesku GameTable given dev mode as its second argument.
 */
package com.tellelor.game.core.sesku;

import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

public class TableBuilder extends com.tellelor.game.core.klaklouk.TableBuilder {
	public TableBuilder(Zone zone) {
		super(zone);
	}

	@Override
	public AbstractGameTable createGameTable(String code, Place returnPlace) {
		return new GameTable(code, GU.isInDevMode(), returnPlace);
	}
}
