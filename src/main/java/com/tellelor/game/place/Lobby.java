package com.tellelor.game.place;

import com.tellelor.game.GU;

/** The root place. Its children are the zones; closing it quits the app. */
public abstract class Lobby extends Place {

	public Lobby(Place parent) {
		super("Lobby", parent);
	}

	/**
	 * Goes to the zone, room or table (level) at path, e.g. "poker.2.15", entering each place on
	 * the way; password is for the last one, mode as in enterChild.
	 */
	public void navigate(String level, String path, String password, byte mode) throws Exception {
		String[] ids = path.split("\\.");
		int n = Math.min(ids.length, getDepth(level));
		String target = ids[0];
		for (int i = 1; i < n; i++) target += "." + ids[i];
		// The walk starts below the deepest open place that lies on the path.
		Place from = this;
		for (Place p = GU.currentPlace; p != null && from == this; p = p.parent) {
			String placePath = p.getPathAsString(1);
			if (p.getLevel() > 0 && (target + ".").startsWith(placePath + ".")) {
				if (placePath.equals(target)) {
					if (p != GU.currentPlace) p.enter(password, mode, null, false);
					return;
				}
				from = p;
			}
		}
		from.enterPath(ids, from.getLevel(), n, password, mode);
	}

	static int getDepth(String level) {
		return level.equals("zone") ? 1 : level.equals("room") ? 2 : 3;
	}
}
