// Game-server stand-in: the lobby's loads — side banners, jackpot pots, promotions and zone player counts.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class LobbyHandlers implements Handler {
	static final long DAY = 24 * 3600 * 1000L;
	/** id, title, content, type (1: opens the direct link), direct link, action uri, action label. */
	static final String[][] BANNERS = {
			{"welcome", "Welcome", "Every table and machine of the lobby is open.", "0", "", "vh://showTopPlayer", "Top players"},
			{"vegas", "Vegas slot", "A jackpot waits on every bet level.", "0", "", "vh://showVegasSlot", "Play"},
			{"fanpage", "Fan page", "", "1", "https://example.com/fanpage", null, null}};

	/** The jackpot pots by game code, then by bet amount. */
	public final Map<String, Map<Integer, Long>> pots = new LinkedHashMap<String, Map<Integer, Long>>();
	/** The times (ms) a banner shows from and to, by id, where a test sets them; the others show for a month. */
	public final Map<String, long[]> bannerTimes = new LinkedHashMap<String, long[]>();
	/** The promotion rate text by game code. */
	public final Map<String, String> promotions = new LinkedHashMap<String, String>();
	/** Players of each card zone besides those connected here. */
	private final Map<String, Integer> others = new LinkedHashMap<String, Integer>();
	private final StandInServer srv;
	private final long created = System.currentTimeMillis();

	LobbyHandlers(StandInServer srv) {
		this.srv = srv;
		for (String game : new String[]{"monkey_slot", "vegas_slot", "mini_poker", "candy_slot"}) {
			Map<Integer, Long> m = new LinkedHashMap<Integer, Long>();
			for (int bet = 100; bet <= 10000; bet *= 10) m.put(bet, bet * 5000L + srv.random.nextInt(bet * 100));
			pots.put(game, m);
		}
		promotions.put("vegas_slot", "x2");
		promotions.put("mini_poker", "+10%");
		for (String zone : new String[]{"klaklouk", "1", "maubinh", "poker", "sesku"}) others.put(zone, 20 + srv.random.nextInt(200));
		srv.on(this, "GET_SIDE_BANNER", "GET_AVAILABLE_POT", "GET_AVAILABLE_PROMOTION", "GET_ZONE_PLAYER_COUNT");
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		switch (in.getCommandCode()) {
		case "GET_SIDE_BANNER":
			r.writeByte((byte) BANNERS.length);
			for (String[] b : BANNERS) {
				r.writeAscii(b[0]);
				r.writeLongAscii(srv.getHttpUrl() + "/com/tellelor/game/images/banner/" + b[0] + ".png");
				r.writeString(b[2]);
				r.writeString(b[1]);
				r.writeLong(created - DAY);
				r.writeLong(created + 30 * DAY);
				r.writeByte((byte) (b[5] == null ? 0 : 1));
				if (b[5] != null) {
					r.writeAscii(b[5]);
					r.writeString(b[6]);
				}
				r.writeByte(Byte.parseByte(b[3]));
				r.writeString(b[4]);
				long[] shown = bannerTimes.containsKey(b[0]) ? bannerTimes.get(b[0]) : new long[]{created - DAY, created + 30 * DAY};
				r.writeLong(shown[0]);
				r.writeLong(shown[1]);
			}
			break;
		case "GET_AVAILABLE_POT":
			r.writeByte((byte) pots.size());
			for (Map.Entry<String, Map<Integer, Long>> game : pots.entrySet()) {
				r.writeAscii(game.getKey());
				r.writeByte((byte) game.getValue().size());
				for (Map.Entry<Integer, Long> pot : game.getValue().entrySet()) {
					// the bets of players elsewhere feed the pot between two looks
					pot.setValue(pot.getValue() + srv.random.nextInt(pot.getKey()));
					r.writeInt(pot.getKey());
					r.writeLong(pot.getValue());
				}
			}
			break;
		case "GET_AVAILABLE_PROMOTION":
			r.writeByte((byte) promotions.size());
			for (Map.Entry<String, String> p : promotions.entrySet()) {
				r.writeAscii(p.getKey());
				r.writeAscii(p.getValue());
			}
			break;
		case "GET_ZONE_PLAYER_COUNT":
			r.writeByte((byte) others.size());
			for (Map.Entry<String, Integer> zone : others.entrySet()) {
				zone.setValue(Math.max(0, zone.getValue() + srv.random.nextInt(5) - 2));
				int count = zone.getValue();
				for (Session o : srv.sessions) if (zone.getKey().equals(o.zone)) count++;
				r.writeAscii(zone.getKey());
				r.writeInt(count);
			}
			break;
		}
		return r;
	}
}
