package com.tellelor.game.network;

import com.tellelor.game.CommandTranslator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message to send: its command code, then the fields in the order written. Numbers are
 * big-endian. Texts and byte arrays carry their length first, -1 for null: ASCII texts a short,
 * long ASCII texts, Unicode texts (UTF-8) and byte arrays an int.
 */
public class OutboundMessage {
	private final String commandCode;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public OutboundMessage(String commandCode) {
		this.commandCode = commandCode;
	}

	/** A reply to a server request, under the request's code. */
	public OutboundMessage(InboundMessage request) {
		this(request.getCommandCode());
	}

	public String getCommandCode() {
		return commandCode;
	}

	public void writeByte(byte v) throws IOException {
		out.writeByte(v);
	}

	public void writeShort(short v) throws IOException {
		out.writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		out.writeInt(v);
	}

	public void writeLong(long v) throws IOException {
		out.writeLong(v);
	}

	public void writeAscii(String s) throws IOException {
		if (s == null) {
			out.writeShort(-1);
		} else {
			out.writeShort(s.length());
			out.write(s.getBytes("ISO-8859-1"));
		}
	}

	public void writeLongAscii(String s) throws IOException {
		write(s == null ? null : s.getBytes("ISO-8859-1"));
	}

	public void writeString(String s) throws IOException {
		write(s == null ? null : s.getBytes("UTF-8"));
	}

	public void write(byte[] b) throws IOException {
		if (b == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(b.length);
			out.write(b);
		}
	}

	/**
	 * The frame: the code's 2-byte number when the translator knows it, else a byte holding minus
	 * the code's length and the code in ASCII; then the fields.
	 */
	public byte[] toByteArray(CommandTranslator translator) throws Exception {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int number = translator.getCommandNumber(commandCode);
		if (number >= 0) {
			frame.write(number >> 8);
			frame.write(number);
		} else {
			byte[] code = commandCode.getBytes("ISO-8859-1");
			frame.write(-code.length);
			frame.write(code);
		}
		bytes.writeTo(frame);
		return frame.toByteArray();
	}

	@Override
	public String toString() {
		return commandCode + " (" + bytes.size() + " bytes)";
	}
}
