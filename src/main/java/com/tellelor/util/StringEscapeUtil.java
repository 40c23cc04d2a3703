package com.tellelor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringEscapeUtil {
	/** Encodes the text for a URL query, as UTF-8. */
	public static String escapeUrl(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
