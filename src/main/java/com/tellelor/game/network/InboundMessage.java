/*
 * Wraps a received frame's payload, from offset to the end, in a data stream whose reads mirror
 * OutboundMessage's writes. Each read advances the stream, so a handler that skips or misreads a
 * field shifts every field after it. A negative length marks a null text or byte array.
 */
package com.tellelor.game.network;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A received message: its command code and the fields after it, read in the order written, in
 * OutboundMessage's encoding. An ASCII array is a short count and that many ASCII texts.
 */
public class InboundMessage {
	private final String commandCode;
	private final DataInputStream in;
	private final int size;

	public InboundMessage(String commandCode, byte[] data, int offset) throws Exception {
		this.commandCode = commandCode;
		// Counts only the bytes after the command code, e.g. a 10-byte frame with offset 2 gives a
		// size of 8.
		this.size = data.length - offset;
		this.in = new DataInputStream(new ByteArrayInputStream(data, offset, size));
	}

	public String getCommandCode() {
		return commandCode;
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public short readShort() throws IOException {
		return in.readShort();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public long readLong() throws IOException {
		return in.readLong();
	}

	public String readAscii() throws IOException {
		short len = in.readShort();
		// Any negative length yields null, matching the -1 that OutboundMessage writes.
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		in.readFully(b);
		// ISO-8859-1 maps each byte to one char, so the text has exactly len characters.
		return new String(b, "ISO-8859-1");
	}

	public String readLongAscii() throws IOException {
		byte[] b = readBytes();
		return b == null ? null : new String(b, "ISO-8859-1");
	}

	public String readString() throws IOException {
		byte[] b = readBytes();
		return b == null ? null : new String(b, "UTF-8");
	}

	public byte[] readBytes() throws IOException {
		int len = in.readInt();
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		in.readFully(b);
		return b;
	}

	public String[] readAsciiArray() throws IOException {
		// The short count comes first; each entry is read with readAscii and may be null.
		String[] rs = new String[in.readShort()];
		for (int i = 0; i < rs.length; i++) {
			rs[i] = readAscii();
		}
		return rs;
	}

	@Override
	public String toString() {
		return commandCode + " (" + size + " bytes)";
	}
}
