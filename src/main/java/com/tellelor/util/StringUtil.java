package com.tellelor.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringUtil {
	/** Numbers use "," to group digits and "." for decimals. */
	public static String format(double value, String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** The whole amount with grouped digits: 1234567 gives "1,234,567". */
	public static String formatLongMoney(long amount) {
		return format(amount, "#,##0");
	}

	/** The whole amount below ten million, then millions or billions to two decimals: "12.35M". */
	public static String formatMoney(long amount) {
		long abs = Math.abs(amount);
		if (abs >= 10000000000L) {
			return format(amount / 1e9, "#,##0.##") + "B";
		}
		if (abs >= 10000000) {
			return format(amount / 1e6, "#,##0.##") + "M";
		}
		return formatLongMoney(amount);
	}

	/** Thousands, millions or billions to one decimal, for buttons and chips: 1500 gives "1.5K". */
	public static String formatShortMoney(long amount) {
		long abs = Math.abs(amount);
		if (abs >= 1000000000) {
			return format(amount / 1e9, "#,##0.#") + "B";
		}
		if (abs >= 1000000) {
			return format(amount / 1e6, "0.#") + "M";
		}
		if (abs >= 1000) {
			return format(amount / 1e3, "0.#") + "K";
		}
		return String.valueOf(amount);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Null when the text does not match the pattern. */
	public static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 0 when the text is not a number. */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String nvl(String s, String def) {
		return s == null ? def : s;
	}

	/** Like nvl, but an empty text also gives def. */
	public static String nvlEx(String s, String def) {
		return s == null || s.isEmpty() ? def : s;
	}

	/** Replaces every occurrence of the literal text (not a pattern). */
	public static String replaceAll(String text, String literal, String replacement) {
		return text.replace(literal, replacement);
	}

	/** Escapes "[" so text from users or the server cannot start colour markup. */
	public static String stripUserContent(String text) {
		return text == null ? "" : text.replace("[", "[[");
	}

	/** The non-empty parts between delimiter characters. */
	public static Vector<String> toStringVector(String text, String delim) {
		Vector<String> rs = new Vector<String>();
		StringTokenizer st = new StringTokenizer(text, delim);
		while (st.hasMoreTokens()) {
			rs.add(st.nextToken());
		}
		return rs;
	}

	public static Vector<String> toStringVector(String text) {
		return toStringVector(text, ",");
	}

	public static String[] toStringArray(String text, String delim) {
		return toStringVector(text, delim).toArray(new String[0]);
	}

	/** The items of the array that the collection holds, in the array's order. */
	public static String[] intersect(String[] items, Collection<String> allowed) {
		List<String> rs = new ArrayList<String>();
		for (String s : items) {
			if (allowed.contains(s)) {
				rs.add(s);
			}
		}
		return rs.toArray(new String[0]);
	}

	public static byte[] hexStringToByteArray(String hex) {
		byte[] rs = new byte[hex.length() / 2];
		for (int i = 0; i < rs.length; i++) {
			rs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return rs;
	}
}
