// Game-server stand-in: logging in (LOGIN_EX's four kinds), the player's profile, device activation and the locale.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountHandlers implements Handler {
	/** The zone codes the lobby knows, all shown. */
	static final String[] GAMES = {"vegas_slot", "monkey_slot", "klaklouk", "1", "hl_bet", "mini_poker", "candy_slot", "maubinh", "poker", "sesku"};
	static final String[] PROFILE_TABS = {"PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"};
	/** The market as the client's dynamic panels read it: each node a Type, tabbed nodes their Children. */
	static final String MARKET = "Type=Tabbed\nName=MARKET\nExclusive\n"
			+ "Children.RECHARGE.Type=Tabbed\nChildren.RECHARGE.Name=RECHARGE\n"
			+ "Children.RECHARGE.Children.SCRATCH_CARD.Type=RechargeBySC\n"
			+ "Children.RECHARGE.Children.WING.Type=RechargeByWing\n"
			+ "Children.RECHARGE.Children.WEILUY.Type=RechargeByWeiLuy\n"
			+ "Children.RECHARGE.Children.BLMF.Type=RechargeByBLMF\n"
			+ "Children.RECHARGE.Children.BANK.Type=RechargeByUrl\nChildren.RECHARGE.Children.BANK.ChannelCode=BANK\n"
			+ "Children.RECHARGE.Children.GIFT_CODE.Type=GiftCodeRecharge\n"
			+ "Children.TRANSFER.Type=Transfer\n"
			+ "Children.WITHDRAW.Type=Tabbed\nChildren.WITHDRAW.Name=WITHDRAW\n"
			+ "Children.WITHDRAW.Children.CARD.Type=WithdrawBySC\n"
			+ "Children.WITHDRAW.Children.WALLET.Type=WithdrawByWallet\n"
			+ "Children.WITHDRAW.Children.HISTORY.Type=WithdrawHistory\nChildren.WITHDRAW.Children.HISTORY.Currency=CHIP\n";

	private final StandInServer srv;
	/** Activated devices by id. */
	private final Map<Long, Device> devices = new LinkedHashMap<Long, Device>();
	private long nextDeviceId = 1;

	AccountHandlers(StandInServer srv) {
		this.srv = srv;
		srv.on(this, "LOGIN_EX", "PLAYER_PROFILE", "ACTIVATE", "CHANGE_LOCALE");
		srv.newAccount("demo", "123456", "Demo Player").chip = 5000000;
		srv.newAccount("test", "123456", "Test Player");
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		switch (in.getCommandCode()) {
		case "LOGIN_EX":
			login(s, in, r);
			break;
		case "PLAYER_PROFILE": {
			Account a = srv.accounts.get(in.readLong());
			byte mode = in.readByte();
			if (a == null) throw new Refusal(1, "No such player");
			if (mode != 0) return srv.profile.profile(s, a, mode, in);
			r.writeAscii(a.nick);
			r.writeString(a.fullName);
			r.writeShort(a.avatarId);
			r.writeByte((byte) (a.male ? 1 : 0));
			r.writeLong(a.chip);
			r.writeLong(a.star);
			r.writeLong(a.chipHold);
			r.writeLong(a.starHold);
			r.writeLong(a.vipPoint);
			r.writeAscii("VIP" + a.vipLevelId);
			r.writeLong(0);
			r.writeByte(a.vipLevelId);
			break;
		}
		case "ACTIVATE":
			if (in.readByte() == 1) {
				// a device the stand-in does not know (e.g. after a restart) is refused silently; the client then activates anew
				Device d = devices.get(in.readLong());
				if (d == null) throw new Refusal(1, "");
				d.playerId = s.account.id;
			} else {
				devices.put(nextDeviceId, new Device(in.readAscii() + "/" + in.readAscii(), s.account.id));
				r.writeLong(nextDeviceId++);
			}
			break;
		case "CHANGE_LOCALE":
			s.locale = in.readAscii();
			break;
		}
		return r;
	}

	private void login(Session s, InboundMessage in, OutboundMessage r) throws Exception {
		in.readAscii();
		String locale = in.readAscii();
		byte kind = in.readByte();
		Account a = null;
		if (kind == -1) {
			a = srv.newAccount(null, null, null);
		} else if (kind == 0) {
			a = srv.findAccount(in.readAscii());
			String password = in.readString();
			if (a == null || !password.equals(a.password)) throw new Refusal(1, "Wrong nick name or password");
		} else if (kind == 21) {
			in.readByte();
			String device = in.readAscii() + "/" + in.readAscii();
			for (Device d : devices.values()) if (d.key.equals(device)) a = srv.accounts.get(d.playerId);
			if (a == null) a = srv.newAccount(null, null, null);
		} else if (kind == 12) {
			String token = in.readLongAscii();
			for (Account o : srv.accounts.values()) if (token.equals(o.fbToken)) a = o;
			if (a == null) {
				a = srv.newAccount(null, null, token);
				a.fbToken = token;
			}
		} else {
			throw new Refusal(1, "Unknown login kind " + kind);
		}
		s.account = a;
		s.locale = locale;
		r.writeLong(a.id);
		r.writeAscii(srv.getHttpUrl());
		r.writeString("");
		r.writeString("");
		r.writeByte((byte) (a.fullName.isEmpty() ? 1 : 0));
		r.writeByte((byte) (a.verified ? 1 : 0));
		writeAsciiArray(r, GAMES);
		writeAsciiArray(r, PROFILE_TABS);
		r.writeString(MARKET);
	}

	/** The mirror of InboundMessage.readAsciiArray. */
	public static void writeAsciiArray(OutboundMessage m, String[] items) throws Exception {
		m.writeShort((short) items.length);
		for (String item : items) m.writeAscii(item);
	}

	/** A device by its "provider/imei", and the player last activated on it. */
	static class Device {
		final String key;
		long playerId;

		Device(String key, long playerId) {
			this.key = key;
			this.playerId = playerId;
		}
	}
}
