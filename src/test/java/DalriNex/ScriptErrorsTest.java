package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Scripts the engine refuses: each error names the keyword, what is wrong and the line. */
public class ScriptErrorsTest
{
	private static final String HEAD = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n";

	private static DataException parseError(String body)
	{
		try
		{
			new ScriptRunner(null).load("bad.rsb", "bad.rsb", HEAD + body + "\n</rsb:script>", null, null);
		}
		catch (DataException ex)
		{
			return ex;
		}
		fail("parsed: " + body);
		return null;
	}

	@Test
	public void badTagsAreRefused()
	{
		DataException ex = parseError("<rsb:check attr=\"a\">yes");
		assertEquals("rsb:script", ex.getCode());
		assertTrue(ex.getMessage(), ex.getMessage().contains("</rsb:script> has no start tag; rsb:check is not closed"));
		assertTrue(ex.getDetail(), ex.getDetail().contains("Line: 2"));
		assertTrue(parseError("<rsb:set attr=\"a\" value=\"b\"").getMessage().contains("The tag rsb:set is not closed"));
		ex = parseError("<rsb:loop attr=\"a\"/>");
		assertEquals("rsb:loop", ex.getCode());
		assertEquals("Unknown keyword rsb:loop.", ex.getMessage());
		assertTrue(parseError("<rsb:set attr=a/>").getMessage().contains("cannot be read: attr=a"));
	}

	@Test
	public void badAttributesAndExpressionsAreRefused()
	{
		assertEquals("Unknown attribute color.", parseError("<rsb:check attr=\"a\" color=\"red\"/>").getMessage());
		assertEquals("Attribute 'attr' or 'value' must be specified for rsb:check.", parseError("<rsb:check/>").getMessage());
		assertEquals("rsb:continue should not have any attributes.", parseError("<rsb:continue now=\"1\"/>").getMessage());
		assertEquals("Attribute 'lib' must be specified for rsb:import.", parseError("<rsb:import ns=\"x\"/>").getMessage());
		assertEquals("Attribute author is not recognized by Info keyword.", parseError("<rsb:info author=\"x\"/>").getMessage());
		assertEquals("rsb:else can not be used here.", parseError("<rsb:else/>").getMessage());
		assertEquals("The op must be specified.", parseError("<rsb:call/>").getMessage().replace("parameter ", ""));
		assertTrue(parseError("<p>[a | nosuch()]</p>").getMessage().matches("(?s)The formatter nosuch in .*<p>\\[a \\| nosuch\\(\\)\\]</p>.* is not known."));
		assertTrue(parseError("<rsb:set attr=\"a\" value=\"[b | trim(\"/>").getMessage().contains("has no closing ]"));
	}
}
