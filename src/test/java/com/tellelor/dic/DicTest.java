/*
 * Tests Dic parsing from a Reader and a UTF-8 stream: dotted keys build a node tree in file order,
 * later duplicates win, escapes are undone, and getString fills placeholders or falls back to its
 * key.
 */
package com.tellelor.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class DicTest {
	private static Dic read(String text) throws Exception {
		return new Dic(new StringReader(text));
	}

	@Test
	public void dottedPathsMakeATreeOfValuesAndOrderedChildren() throws Exception {
		// The key's space before = is dropped but the value keeps both its spaces, and a line
		// without = makes a node whose value is null.
		Dic dic = read("# comment\n\nLANGUAGE=Language\nLANGUAGE.km=Khmer\nLANGUAGE.en=English\n"
				+ "Children.RECHARGE.Type=Tabbed\nChildren.WITHDRAW.Name = Withdraw \nAllowAnonymousPlay\n");
		DicNode lang = dic.getChild("LANGUAGE");
		assertEquals("Language", lang.getValue());
		List<DicNode> children = lang.getChildList();
		assertEquals(2, children.size());
		assertEquals("km", children.get(0).getNodeName());
		assertEquals("English", children.get(1).getValue());
		assertEquals("Tabbed", dic.getChild("Children.RECHARGE").getString("Type"));
		assertEquals(" Withdraw ", dic.getString("Children.WITHDRAW.Name"));
		// Nodes created only as part of a longer path have no value.
		assertNull(dic.getChild("Children").getValue());
		assertNull(dic.getChild("AllowAnonymousPlay").getValue());
		assertNull(dic.getChild("Children.DEPOSIT"));
		assertNull(dic.getChild("LANGUAGE.en.x"));
	}

	@Test
	public void getStringFillsArgumentsAndFallsBackToThePath() throws Exception {
		Dic dic = read("LENGTH_VIOLATED=From <%p0> to <%p1> letters\nGREET=Hi <%p0>, <%p0>\nA.B=x=y\n");
		assertEquals("From 3 to 30 letters", dic.getString("LENGTH_VIOLATED", "3", "30"));
		assertEquals("Hi Bo, Bo", dic.getString("GREET", "Bo"));
		// Only the first = splits a line.
		assertEquals("x=y", dic.getString("A.B"));
		assertEquals("NO.SUCH_KEY", dic.getString("NO.SUCH_KEY"));
	}

	@Test
	public void valuesUnescapeAndLaterKeysWin() throws Exception {
		// In the file this is a backslash pair then n, which unescapes to one backslash and n
		// rather than a newline; CRLF endings are accepted too.
		Dic dic = read("K=first\r\nK=last\r\nM=line1\\nline2 \\\\n\n");
		assertEquals("last", dic.getString("K"));
		assertEquals(2, dic.getChildList().size());
		assertEquals("line1\nline2 \\n", dic.getString("M"));
	}

	@Test
	public void streamIsReadAsUtf8() throws Exception {
		Dic dic = new Dic(new ByteArrayInputStream("HELLO=\u179f\u17bd\u179f\u17d2\u178f\u17b8\n".getBytes("UTF-8")));
		assertEquals("\u179f\u17bd\u179f\u17d2\u178f\u17b8", dic.getString("HELLO"));
	}
}
