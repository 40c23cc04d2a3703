/*
 * Checks StringUtil's money and number formats, string helpers, parsing and Crypto against fixed
 * inputs.
 */
package com.tellelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void moneyFormats() {
		assertEquals("1,234,567", StringUtil.formatLongMoney(1234567));
		assertEquals("-1,000", StringUtil.formatLongMoney(-1000));
		assertEquals("0", StringUtil.formatLongMoney(0));
		// formatMoney keeps full grouping up to 9,999,999 and abbreviates beyond it to two
		// decimals: -12,345,678 becomes "-12.35M", and a trailing zero is dropped, as in "12.5B".
		assertEquals("9,999,999", StringUtil.formatMoney(9999999));
		assertEquals("-12.35M", StringUtil.formatMoney(-12345678));
		assertEquals("12.5B", StringUtil.formatMoney(12500000000L));
		assertEquals("999", StringUtil.formatShortMoney(999));
		// formatShortMoney abbreviates from 1,000 up: 1500 becomes "1.5K", and whole values show
		// no decimals.
		assertEquals("1.5K", StringUtil.formatShortMoney(1500));
		assertEquals("10M", StringUtil.formatShortMoney(10000000));
		assertEquals("2B", StringUtil.formatShortMoney(2000000000L));
		// The percent pattern multiplies by 100: 12.345 becomes 1,234.5%.
		assertEquals("1,234.5%", StringUtil.format(12.345, "#,###.##%"));
		assertEquals("07", StringUtil.format((byte) 7, "00"));
	}

	@Test
	public void textRules() {
		// Only the full token with both dollar signs is replaced; "$VALUE" without its closing
		// sign stays.
		assertEquals("Won 1,000 of $VALUE", StringUtil.replaceAll("Won $VALUE$ of $VALUE", "$VALUE$", "1,000"));
		// nvlEx treats an empty string as missing, while nvl returns it as it is.
		assertEquals("def", StringUtil.nvlEx("", "def"));
		assertEquals("", StringUtil.nvl("", "def"));
		// The opening bracket is doubled so that color markup in user text is drawn literally.
		assertEquals("[[RED]x", StringUtil.stripUserContent("[RED]x"));
		// Empty items, including the one after a trailing comma, are dropped.
		assertEquals(Arrays.asList("a", "b", "c"), StringUtil.toStringVector("a,,b,c,"));
		assertArrayEquals(new String[] { "l1", "l2" }, StringUtil.toStringArray("l1\nl2\n", "\n"));
		// The result keeps the first array's order, not the list's.
		assertArrayEquals(new String[] { "PROFILE", "HISTORY" }, StringUtil.intersect(
				new String[] { "PROFILE", "SECURITY", "HISTORY" }, Arrays.asList("HISTORY", "PROFILE")));
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, 0x10 }, StringUtil.hexStringToByteArray("0aFF10"));
	}

	@Test
	public void parsing() {
		// Surrounding spaces are trimmed, and text with a grouping comma gives 0 rather than an
		// exception.
		assertEquals(-12, StringUtil.parseInt(" -12 "));
		assertEquals(0, StringUtil.parseInt("1,000"));
		// Text that does not match the pattern gives null.
		assertNull(StringUtil.parseDate("2024-01-02", "yyyyMMddHHmmss"));
		assertEquals("02/01/2024", StringUtil.formatDate(StringUtil.parseDate("20240102030405", "yyyyMMddHHmmss"), "dd/MM/yyyy"));
	}

	@Test
	public void cryptoRoundTripsAndHashes() throws Exception {
		Crypto crypto = new Crypto("secret");
		String enc = crypto.encrypt("m\u1780t kh\u17d2");
		assertNotEquals("m\u1780t kh\u17d2", enc);
		assertEquals("m\u1780t kh\u17d2", crypto.decrypt(enc));
		// The MD5 digest of "abc", written as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", crypto.md5("abc"));
	}
}
