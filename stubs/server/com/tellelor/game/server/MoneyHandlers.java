// Game-server stand-in: the market — transfers, withdrawals (scratch cards, wallets) with their lists, and recharges, which billing answers unpaid.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyHandlers implements Handler {
	static final String UNPAID = "The payment was not made: billing is not connected to the stand-in.";
	static final short TRANSFER_PCT = 95;
	static final int TRANSFER_MIN = 10000;
	/** Scratch-card operators: code, name. */
	static final String[][] OPERATORS = {{"METFONE", "Metfone"}, {"CELLCARD", "Cellcard"}, {"SMART", "Smart"}};
	/** Card values (riel) and the chips one card costs when withdrawn. */
	static final int[] CARD_VALUES = {5000, 10000, 20000, 50000};
	static final double CARD_PRICE = 1.2;
	static final String[] WALLETS = {"WING", "WEILUY"};
	/** Wallet amounts (dollars) and the chips a dollar costs. */
	static final int[] WALLET_VALUES = {5, 10, 20, 50};
	static final int WALLET_RATE = 12000;
	/** Recharge packages: dollars, chips, promotion %. */
	static final int[][] PACKAGES = {{1, 10000, 0}, {5, 50000, 10}, {10, 100000, 20}, {20, 200000, 30}};
	static final String[][] CARD_COLUMNS = {{"TIME", "Time", "6"}, {"CARD", "Card", "0"}, {"PIN", "PIN", "1"}, {"SERIAL", "Serial", "1"}, {"VALUE", "Value", "7"}};
	static final String[][] WITHDRAW_COLUMNS = {{"TIME", "Time", "6"}, {"DETAIL", "Detail", "0"}, {"STATUS", "Status", "0"}, {"COST", "Cost", "7"}};

	private final StandInServer srv;
	private final ProfileHandlers profile;
	/** The step 1 of a TRANSFER or WITHDRAW_* waiting for its step 2, by command and account id. */
	private final Map<String, Object[]> pending = new HashMap<String, Object[]>();
	/** Withdrawn scratch cards by account id, newest last: time, card, pin, serial, value. */
	final Map<Long, List<Object[]>> cards = new HashMap<Long, List<Object[]>>();
	/** Withdrawals by account id, newest last: target (CARD_STORE/WALLET), time, detail, status, cost. */
	final Map<Long, List<Object[]>> withdrawals = new HashMap<Long, List<Object[]>>();
	/** Started BLMF recharges: session id to "package/phone". */
	private final Map<String, String> blmf = new HashMap<String, String>();

	MoneyHandlers(StandInServer srv) {
		this.srv = srv;
		this.profile = srv.profile;
		srv.on(this, "TRANSFER", "WITHDRAW_BY_SC", "WITHDRAW_BY_WALLET", "LIST_WITHDRAW_TRANS", "LIST_SCRATCH_CARD",
				"GET_SC_RECHARGE_DATA", "RECHARGE_BY_SC", "GET_WING_RECHARGE_DATA", "GET_WEILUY_RECHARGE_DATA",
				"GET_BL_MF_RECHARGE_DATA", "GET_URL_RECHARGE_DATA", "RECHARGE_BY_WING", "RECHARGE_BY_WEILUY",
				"RECHARGE_BY_URL", "RECHARGE_BY_BL_MF", "RECHARGE_BY_GIFT_CODE");
	}

	static String operator(String code) throws Refusal {
		for (String[] o : OPERATORS) if (o[0].equals(code)) return o[1];
		throw new Refusal(1, "No such card type");
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(srv.random.nextInt(10));
		return b.toString();
	}

	private void charge(Account a, long cost) throws Refusal {
		if (cost > ProfileHandlers.available(a)) throw new Refusal(17, String.format("Not enough chips: it costs %,d", cost));
	}

	private static <T> List<T> listOf(Map<Long, List<T>> m, Account a) {
		List<T> l = m.get(a.id);
		if (l == null) m.put(a.id, l = new ArrayList<T>());
		return l;
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		Account a = s.account;
		if (a == null) throw new Refusal(1, "Log in first");
		OutboundMessage r = StandInServer.reply(in);
		String code = in.getCommandCode();
		String key = code + "/" + a.id;
		String phone = a.phone == null ? "" : a.phone;
		switch (code) {
		case "TRANSFER": {
			byte step = in.readByte();
			if (step == 3) {
				r.writeShort(TRANSFER_PCT);
				r.writeString("The recipient receives " + TRANSFER_PCT + "% of the amount; the rest is the fee. Enter the recipient's display name twice.");
				r.writeAscii(phone);
				r.writeInt(TRANSFER_MIN);
			} else if (step == 1) {
				String name = in.readString();
				long amount = in.readLong();
				in.readByte();
				String purpose = in.readString();
				Account to = null;
				for (Account o : srv.accounts.values()) if (name.equalsIgnoreCase(o.fullName)) to = o;
				if (to == null) throw new Refusal(1, "No player is named " + name);
				if (to == a) throw new Refusal(1, "You cannot transfer to yourself");
				if (amount < TRANSFER_MIN) throw new Refusal(1, "The smallest transfer is " + TRANSFER_MIN);
				charge(a, amount);
				pending.put(key, new Object[]{to, amount, purpose});
			} else {
				String token = in.readLongAscii();
				Object[] p = pending.remove(key);
				if (p == null) throw new Refusal(1, "No transfer is waiting");
				if (!token.isEmpty()) profile.checkToken(token, a.phone);
				Account to = (Account) p[0];
				long amount = (Long) p[1];
				charge(a, amount);
				profile.move(a, -amount, "Transfer to " + to.fullName + ": " + p[2]);
				profile.move(to, amount * TRANSFER_PCT / 100, "Transfer from " + a.fullName + ": " + p[2]);
			}
			break;
		}
		case "WITHDRAW_BY_SC": {
			byte step = in.readByte();
			if (step == 3) {
				r.writeByte((byte) OPERATORS.length);
				for (String[] o : OPERATORS) {
					r.writeAscii(o[0]);
					r.writeString(o[1]);
					r.writeByte((byte) CARD_VALUES.length);
					for (int v : CARD_VALUES) {
						r.writeInt(v);
						r.writeInt(10);
					}
				}
				r.writeByte((byte) CARD_VALUES.length);
				for (int v : CARD_VALUES) {
					r.writeInt(v);
					r.writeAscii(String.format("%,d", v));
					r.writeInt((int) (v * CARD_PRICE * 1000));
				}
			} else if (step == 1) {
				String op = operator(in.readAscii());
				int value = in.readInt();
				short qty = in.readShort();
				boolean known = false;
				for (int v : CARD_VALUES) known |= v == value;
				if (!known || qty < 1 || qty > 10) throw new Refusal(1, "No such card value or quantity");
				charge(a, (long) (qty * value * CARD_PRICE));
				pending.put(key, new Object[]{op, value, qty});
				r.writeAscii(phone);
			} else {
				String token = in.readLongAscii();
				Object[] p = pending.remove(key);
				if (p == null) throw new Refusal(1, "No withdrawal is waiting");
				if (!token.isEmpty()) profile.checkToken(token, a.phone);
				int value = (Integer) p[1];
				short qty = (Short) p[2];
				long cost = (long) (qty * value * CARD_PRICE);
				charge(a, cost);
				profile.move(a, -cost, "Withdrawal: " + qty + " x " + p[0] + " " + value);
				long now = System.currentTimeMillis();
				// Each card's PIN (14 digits) and serial (12 digits) are drawn from srv.random
				// here rather than obtained from any card operator.
				for (int i = 0; i < qty; i++) listOf(cards, a).add(new Object[]{now, p[0], digits(14), digits(12), (long) value});
				listOf(withdrawals, a).add(new Object[]{"CARD_STORE", now, qty + " x " + p[0] + " " + String.format("%,d", value), "Completed", cost});
			}
			break;
		}
		case "WITHDRAW_BY_WALLET": {
			byte step = in.readByte();
			if (step == 3) {
				r.writeByte((byte) WALLETS.length);
				for (String w : WALLETS) r.writeAscii(w);
				r.writeByte((byte) WALLET_VALUES.length);
				r.writeInt(WALLET_RATE);
				for (int v : WALLET_VALUES) r.writeInt(v);
			} else if (step == 1) {
				String wallet = in.readAscii(), account = in.readAscii(), user = in.readAscii(), to = in.readAscii();
				int amount = in.readInt();
				if (amount < 1) throw new Refusal(1, "The amount must be at least 1");
				charge(a, (long) amount * WALLET_RATE);
				pending.put(key, new Object[]{wallet + " " + account + " (" + user + ", " + to + "): $" + amount, (long) amount * WALLET_RATE});
				r.writeAscii(phone);
			} else {
				String token = in.readLongAscii();
				Object[] p = pending.remove(key);
				if (p == null) throw new Refusal(1, "No withdrawal is waiting");
				if (!token.isEmpty()) profile.checkToken(token, a.phone);
				long cost = (Long) p[1];
				charge(a, cost);
				profile.move(a, -cost, "Withdrawal to " + p[0]);
				listOf(withdrawals, a).add(new Object[]{"WALLET", System.currentTimeMillis(), p[0], "Completed", cost});
			}
			break;
		}
		case "LIST_WITHDRAW_TRANS": {
			String target = in.readAscii();
			byte currency = in.readByte();
			List<Object[]> rows = new ArrayList<Object[]>();
			List<Object[]> all = listOf(withdrawals, a);
			for (int i = all.size() - 1; i >= 0 && currency == 0; i--)
				if (all.get(i)[0].equals(target)) rows.add(Arrays.copyOfRange(all.get(i), 1, 5));
			ProfileHandlers.writeList(r, in, WITHDRAW_COLUMNS, rows);
			break;
		}
		case "LIST_SCRATCH_CARD": {
			byte count = in.readByte();
			List<Object[]> all = listOf(cards, a);
			List<Object[]> rows = new ArrayList<Object[]>();
			for (int i = all.size() - 1; i >= 0 && rows.size() < count; i--) rows.add(all.get(i));
			ProfileHandlers.writeList(r, in, CARD_COLUMNS, rows);
			break;
		}
		case "GET_SC_RECHARGE_DATA":
			r.writeByte((byte) CARD_VALUES.length);
			for (int v : CARD_VALUES) {
				r.writeInt(v);
				r.writeInt(v * 2);
				r.writeInt(v >= 20000 ? 10 : 0);
			}
			r.writeByte((byte) OPERATORS.length);
			for (String[] o : OPERATORS) {
				r.writeAscii(o[0]);
				r.writeString(o[1]);
				r.writeByte((byte) 12);
				r.writeByte((byte) 16);
				r.writeByte((byte) 10);
				r.writeByte((byte) 15);
				r.writeByte((byte) (o[0].equals("SMART") ? 0 : 1));
				r.writeByte((byte) CARD_VALUES.length);
				for (int v : CARD_VALUES) r.writeLong(v);
			}
			break;
		case "GET_WING_RECHARGE_DATA":
		case "GET_WEILUY_RECHARGE_DATA":
		case "GET_BL_MF_RECHARGE_DATA":
		case "GET_URL_RECHARGE_DATA": {
			in.readAscii();
			in.readByte();
			String channel = in.readAscii();
			r.writeByte((byte) PACKAGES.length);
			for (int[] p : PACKAGES) {
				r.writeAscii(channel + "_" + p[0]);
				r.writeInt(p[0] * 100);
				r.writeInt(p[1] * 100);
				r.writeInt(p[2]);
			}
			break;
		}
		case "RECHARGE_BY_SC":
			operator(in.readAscii());
			in.readAscii();
			in.readAscii();
			String text = in.readAscii();
			srv.captcha.check(in.readLong(), text);
			throw new Refusal(1, UNPAID);
		case "RECHARGE_BY_GIFT_CODE": {
			in.readAscii();
			String captcha = in.readAscii();
			srv.captcha.check(in.readLong(), captcha);
			throw new Refusal(1, UNPAID);
		}
		case "RECHARGE_BY_BL_MF":
			if (in.readByte() == 1) {
				String pack = in.readAscii(), to = in.readAscii();
				if (!to.matches("\\d{8,12}")) throw new Refusal(1, "Enter a phone number of 8 to 12 digits");
				String session = Long.toHexString(srv.random.nextLong());
				blmf.put(session, pack + "/" + to);
				// Step 1 writes an empty first field and a random hex session id. A matching step
				// 2 still only reaches the UNPAID refusal.
				r.writeAscii("");
				r.writeAscii(session);
				break;
			} else {
				String pack = in.readAscii();
				in.readAscii();
				String started = blmf.remove(in.readAscii());
				if (started == null || !started.equals(pack + "/" + in.readAscii())) throw new Refusal(1, "No such recharge is waiting");
				throw new Refusal(1, UNPAID);
			}
		// RECHARGE_BY_WING, RECHARGE_BY_WEILUY and RECHARGE_BY_URL arrive here. They read nothing
		// from the message and are refused with UNPAID.
		default:
			throw new Refusal(1, UNPAID);
		}
		return r;
	}
}
