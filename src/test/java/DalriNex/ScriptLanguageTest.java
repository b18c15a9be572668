package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/** What a script language reaches of the engine through LanguageServiceImpl over a request of a session. */
public class ScriptLanguageTest
{
	@Test
	public void languageServiceOverASession() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Connection3 session = new Connection3(new File("."), new RsbItem(), (c, item) -> { }, out);
		LanguageService service = new LanguageServiceImpl(new RssSession(session));

		service.writeRaw("hi <b/>");
		assertEquals("hi <b/>", out.toString("UTF-8"));

		// entries by URI: a read-only copy of the session's item; a stored entry is the session's item of that name
		RsbItem person = new RsbItem();
		person.putAttr("name", "Ann  ");
		session.setItem("person", person);
		SchemaRow entry = service.lookupEntry("person");
		assertTrue(((ResultRowImpl)entry).getRow().isReadOnly());
		entry.put("name", "Bob");
		assertEquals("Ann  ", person.getAttrValue("name"));
		assertNull(service.lookupEntry("nobody"));
		service.storeEntry("copy", entry);
		assertEquals("Bob", session.findItem("copy").getAttrValue("name"));

		assertEquals("Ann", service.formatEntry("trim", service.lookupEntry("person"), new String[0]));
		assertEquals("", service.formatEntry("nosuchformatter", entry, new String[0]));
		assertEquals("Hello Ann, 2 new", service.formatMessage("Hello {0}, {1} new", new String[] { "{0}", "{1}" }, new String[] { "Ann", "2" }));
		try
		{
			service.formatFeed("rss", "trim", new String[0]);
			fail("feeds are not formatted");
		}
		catch (DataException ex)
		{
			assertEquals("Not_Implemented", ex.getCode());
		}

		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true, "UTF-8"));
		try
		{
			service.logMessage("script", "warning", "low disk");
		}
		finally
		{
			System.setErr(err);
		}
		assertEquals("[script] warning: low disk", log.toString("UTF-8").trim());
	}
}
