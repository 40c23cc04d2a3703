// Game-server stand-in: SMS phone verification (SMS_PHONE_VERIFY.REQUEST and .VERIFY); the "SMS" goes out as an ALERT push and on the console.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.HashMap;
import java.util.Map;

public class SmsHandlers implements Handler {
	private final StandInServer srv;
	/** Codes sent, by "otpTime/otpSalt": the phone and the code. */
	private final Map<String, String[]> sent = new HashMap<String, String[]>();
	/** Verified phones by token. */
	private final Map<String, String> verified = new HashMap<String, String>();

	SmsHandlers(StandInServer srv) {
		this.srv = srv;
		srv.on(this, "SMS_PHONE_VERIFY.REQUEST", "SMS_PHONE_VERIFY.VERIFY");
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		if (in.getCommandCode().endsWith("VERIFY")) {
			String code = in.readAscii();
			String key = in.readLong() + "/" + in.readInt();
			String[] phoneCode = sent.get(key);
			if (phoneCode == null || !phoneCode[1].equals(code)) throw new Refusal(1, "Wrong verification code");
			sent.remove(key);
			String token = Long.toHexString(srv.random.nextLong());
			verified.put(token, phoneCode[0]);
			r.writeAscii(token);
			return r;
		}
		String phone = in.readAscii();
		long time = System.currentTimeMillis();
		int salt = srv.random.nextInt();
		String code = String.format("%06d", srv.random.nextInt(1000000));
		sent.put(time + "/" + salt, new String[] {phone, code});
		System.out.println("Stand-in: SMS to " + phone + ": verification code " + code);
		r.writeLong(time);
		r.writeInt(salt);
		s.send(r);
		OutboundMessage sms = new OutboundMessage("ALERT");
		sms.writeString("SMS to " + phone + ": your verification code is " + code);
		sms.writeByte((byte) 0);
		s.send(sms);
		return null;
	}

	/** The phone verified with the token the client sends ("SMS|" and the token); each token serves once. */
	public String phone(String token) throws Refusal {
		String phone = verified.remove(token.startsWith("SMS|") ? token.substring(4) : token);
		if (phone == null) throw new Refusal(1, "The phone is not verified");
		return phone;
	}
}
