package DalriNex;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Vector;

import org.junit.Test;

public class UtilTextTest
{
	@Test
	public void jsonValues() throws Exception
	{
		long ms = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse("03/04/2021 15:06:07").getTime();
		assertEquals("\\/Date(" + ms + ")\\/", JsonUtil.toJsonDate("03/04/2021 15:06:07"));
		assertEquals("\\/Date(0)\\/", JsonUtil.toJsonDate("not a date"));
		assertEquals("true", JsonUtil.toJsonBoolean("yes"));
		assertEquals("a\\\"\\/\\\\\\n", JsonUtil.escapeJson("a\"/\\\n"));
	}

	@Test
	public void wildcards()
	{
		assertTrue(WildcardMatcher.matchesPattern("report7.txt", "rep*<0-9>.t?t"));
		assertFalse(WildcardMatcher.matchesPattern("reportx.txt", "rep*<0-9>.txt"));
		assertTrue(WildcardMatcher.matchesIgnoreCase("README", "read*"));
		// an unclosed set runs to the end of the pattern
		assertTrue(WildcardMatcher.matchesPattern("b", "<abc"));
		assertFalse(WildcardMatcher.matchesPattern("x", "<abc"));
	}

	@Test
	public void brackets()
	{
		assertEquals("[x]", BracketEscaper.escapeBrackets("[[x]]"));
		assertEquals("\\[a", BracketEscaper.escapeBrackets("[a"));
		assertEquals("a\\[", BracketEscaper.escapeBrackets("a["));
	}

	@Test
	public void mimeParameters()
	{
		Vector v = NameValuePair.parseList("attachment; filename*=UTF-8''%E2%82%AC%20rates.txt; title*0=\"ab\"; title*1=\"cd\"");
		assertEquals("\u20ac rates.txt", NameValuePair.valueOfName(v, "filename"));
		assertEquals("abcd", NameValuePair.valueOfName(v, "title"));
		Vector w = NameValuePair.parseListWithSeparator("a, b=c", ',');
		assertEquals("b", ((NameValuePair)w.get(0)).getName());
	}

	@Test
	public void nameValueLists()
	{
		Vector v = NameValuePair2.parse("a=1; b=\"x;y\"; flag", ';');
		assertEquals("x;y", NameValuePair2.findValue(v, "B"));
		assertEquals("a=\"1\";b=\"x;y\";flag=\"\"", NameValuePair2.join(v));
	}
}
