package com.tellelor.util;

import java.io.Closeable;

public class StreamUtil {
	/** Closes the stream if there is one, ignoring any error. */
	public static void safeClose(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
		}
	}
}
