package com.tellelor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.place.Place;

/** A room of a zone. It has no screen of its own; its children are the game's tables. */
public class RoomImpl extends Place {
	private final Zone zone;

	public RoomImpl(String id, Zone zone) {
		super(id, zone);
		this.zone = zone;
	}

	@Override
	public Place createChildPlace(String id) {
		return zone.tb.createGameTable(id, this);
	}

	@Override
	protected void doOpen(String transition, Callback callback, boolean async) throws Exception {
		// Shows the zone with this room's tab selected (ZoneImpl reads the saved index).
		int i = zone.roomIds.indexOf(Byte.valueOf(getId()));
		if (i >= 0) {
			Preferences pref = Gdx.app.getPreferences("zone");
			pref.putInteger("roomIndex", i);
			pref.flush();
		}
		if (GU.currentPlace == zone) {
			if (callback != null) callback.call();
		} else {
			zone.open(transition, callback, async);
		}
	}
}
