/*
 * Round-trips one value of each kind through OutboundMessage and InboundMessage. fill writes the
 * values and toByteArray encodes the frame with the command table. decode reads the header, and
 * check reads the values back in the same order. A listed code travels as a two-byte number; any
 * other code travels as ASCII after a negative length byte.
 */
package com.tellelor.game.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tellelor.game.CommandTranslator;

import org.junit.Test;

public class MessageTest {
	private static final CommandTranslator TRANSLATOR;

	static {
		try {
			// A static initializer cannot throw a checked exception, so a failed load of the code
			// file surfaces as a RuntimeException during class initialization.
			TRANSLATOR = new CommandTranslator("CommandCode.txt");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Decodes a frame the way AbstractWebSocketClient.processMessage does. */
	private static InboundMessage decode(byte[] dat) throws Exception {
		// A negative first byte is the code's length, negated. For "NOT_LISTED.CMD" it is -14, the
		// 14 characters follow, and the body starts at index 15.
		if (dat[0] < 0) {
			return new InboundMessage(new String(dat, 1, -dat[0]), dat, 1 - dat[0]);
		}
		// Otherwise the first two bytes are the number, high byte first. The mask stops the second
		// byte from sign-extending. A number the table lacks is kept as its decimal text.
		int cc = (dat[0] << 8) | (dat[1] & 0xFF);
		String code = TRANSLATOR.getCommandCode(cc);
		return new InboundMessage(code == null ? String.valueOf(cc) : code, dat, 2);
	}

	private static OutboundMessage fill(OutboundMessage m) throws Exception {
		m.writeByte((byte) -3);
		// 40000 does not fit a short and wraps to a negative value; check casts the same way, so
		// only the bits must survive.
		m.writeShort((short) 40000);
		m.writeInt(-7);
		m.writeLong(Long.MIN_VALUE);
		m.writeAscii("vegasclub-5.1.1");
		m.writeAscii(null);
		m.writeLongAscii("SMS|token");
		m.writeString("\u179f\u17bd x");
		m.write(new byte[] { 1, 2, 3 });
		// A count followed by that many ASCII strings, which is the layout readAsciiArray reads
		// back.
		m.writeShort((short) 2);
		m.writeAscii("PROFILE");
		m.writeAscii("");
		return m;
	}

	private static void check(InboundMessage in) throws Exception {
		assertEquals(-3, in.readByte());
		assertEquals((short) 40000, in.readShort());
		assertEquals(-7, in.readInt());
		assertEquals(Long.MIN_VALUE, in.readLong());
		assertEquals("vegasclub-5.1.1", in.readAscii());
		assertNull(in.readAscii());
		assertEquals("SMS|token", in.readLongAscii());
		assertEquals("\u179f\u17bd x", in.readString());
		assertArrayEquals(new byte[] { 1, 2, 3 }, in.readBytes());
		assertArrayEquals(new String[] { "PROFILE", "" }, in.readAsciiArray());
	}

	@Test
	public void listedCodeTravelsAsItsNumber() throws Exception {
		byte[] dat = fill(new OutboundMessage("CHAT.MSG")).toByteArray(TRANSLATOR);
		assertEquals(TRANSLATOR.getCommandNumber("CHAT.MSG"), ((dat[0] & 0xFF) << 8) | (dat[1] & 0xFF));
		InboundMessage in = decode(dat);
		assertEquals("CHAT.MSG", in.getCommandCode());
		check(in);

		// A reply to a request keeps the request's code.
		InboundMessage reply = decode(new OutboundMessage(in).toByteArray(TRANSLATOR));
		assertEquals("CHAT.MSG", reply.getCommandCode());
	}

	@Test
	public void unlistedCodeTravelsAsAscii() throws Exception {
		byte[] dat = fill(new OutboundMessage("NOT_LISTED.CMD")).toByteArray(TRANSLATOR);
		assertEquals(-14, dat[0]);
		InboundMessage in = decode(dat);
		assertEquals("NOT_LISTED.CMD", in.getCommandCode());
		check(in);
	}
}
