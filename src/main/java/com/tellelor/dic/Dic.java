package com.tellelor.dic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The root of a tree read from text, one entry a line:
 * <pre>
 * # a comment
 * LANGUAGE=Language
 * LANGUAGE.en=English
 * AllowAnonymousPlay
 * </pre>
 * The key before the first "=" is a dotted path; nodes on it are made as needed, in the order they
 * first appear, so a node can have both a value and children. The rest of the line is the value, in
 * which "\n" stands for a line break and "\\" for a backslash. A key without "=" makes the node
 * with no value. Blank lines and lines starting with "#" are skipped; a key given twice keeps the
 * last value.
 */
public class Dic extends DicNode {
	public Dic(Reader reader) throws IOException {
		super("");
		BufferedReader in = new BufferedReader(reader);
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			int i = line.indexOf('=');
			if (i < 0) {
				createChild(line.trim());
			} else {
				createChild(line.substring(0, i).trim()).value = unescape(line.substring(i + 1));
			}
		}
	}

	/** Reads UTF-8 text; the stream is left open. */
	public Dic(InputStream in) throws IOException {
		this(new InputStreamReader(in, "UTF-8"));
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'n') {
					c = '\n';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
