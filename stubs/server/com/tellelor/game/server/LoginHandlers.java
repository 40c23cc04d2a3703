// Game-server stand-in: registering an account (REGISTER, with its captcha) and resetting a forgotten password (RESET_PASSWORD).
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

public class LoginHandlers implements Handler {
	private final StandInServer srv;

	LoginHandlers(StandInServer srv) {
		this.srv = srv;
		srv.on(this, "REGISTER", "RESET_PASSWORD");
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		if (in.getCommandCode().equals("REGISTER")) {
			in.readAscii();
			String nick = in.readAscii(), password = in.readString(), captchaText = in.readAscii();
			srv.captcha.check(in.readLong(), captchaText);
			if (srv.findAccount(nick) != null) throw new Refusal(1, "The login name " + nick + " is taken");
			srv.newAccount(nick, password, null);
			return r;
		}
		byte step = in.readByte();
		Account a = srv.findAccount(in.readAscii());
		if (a == null) throw new Refusal(1, "No such login name");
		if (a.phone == null) throw new Refusal(1, "The account has no verified phone");
		if (step == 1) {
			r.writeAscii(a.phone);
		} else {
			if (!a.phone.equals(srv.sms.phone(in.readLongAscii()))) throw new Refusal(1, "The phone is not the account's");
			a.password = "";
			for (int i = 0; i < 8; i++) a.password += "abcdefghjkmnpqrstuvwxyz23456789".charAt(srv.random.nextInt(31));
			r.writeAscii(a.password);
		}
		return r;
	}
}
