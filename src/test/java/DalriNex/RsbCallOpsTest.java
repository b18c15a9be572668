package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/** Operations calling operations through RssSession: callForResults, setResult, flushFeed, call. */
public class RsbCallOpsTest
{
	private static final String HEAD = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";

	/** An operation that calls rsbGetInfo for the columns of a script and writes one row per column. */
	public static class ColumnCaller implements Context
	{
		public String getDescription()
		{
			return null;
		}

		public void execute(RequestContext request) throws DataException
		{
			RssSession session = (RssSession)request;
			SchemaRow named = session.createItem();
			named.put("name", request.getParam("script"));
			// the input of the call made from the rows given
			SchemaRow input = session.createItemFrom(new SchemaRow[] { named, null });
			if ("inputAsOutput".equals(request.getParam("case")))
			{
				SchemaRow notOutput = new ResultRowImpl(new RsbItem());
				session.call("rsbGetInfo", input, null, notOutput);
			}
			SchemaRow[] rows = session.callForResults("rsbGetInfo", input);
			for (int i = 0; i < rows.length; i++)
			{
				session.setResult("column", rows[i].get("info:name"));
				session.flushFeed();
			}
		}
	}

	private static Connection3 session(ByteArrayOutputStream out) throws Exception
	{
		File folder = Files.createTempDirectory("calls").toFile();
		Files.write(new File(folder, "people.rsd").toPath(), (HEAD + "<rsb:info title=\"People\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/>"
			+ "<attr name=\"Name\" xs:type=\"string\"/></rsb:info></rsb:script>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "calls.rsb").toPath(), (HEAD + "<rsb:set item=\"q\" attr=\"script\" value=\"people.rsd\"/>"
			+ "<rsb:call op=\"columns\" in=\"q\">[column];</rsb:call></rsb:script>").getBytes(StandardCharsets.UTF_8));
		Connection3 c = new Connection3(folder, new RsbItem(), (conn, item) -> { }, out);
		c.getOperations().put("columns", ColumnCaller.class);
		return c;
	}

	@Test
	public void aScriptReadsTheRowsOfAnOperationThatCallsAnother() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		session(out).invoke("calls.rsb", null, null, null, null);
		assertEquals("Id;Name;", out.toString("UTF-8").trim());
	}

	@Test
	public void aCallWithDiffIteratesTheFeedOfACacheFile() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Connection3 c = session(out);
		Vector rows = new Vector();
		rows.add(new RsbItem());
		for (String name : new String[] { "Ann", "Bob" })
		{
			RsbItem row = new RsbItem();
			row.putAttr("name", name);
			rows.add(row);
		}
		CacheLoader.store(new RssSession(c), rows, new File(c.getFolder(), "feed.db").getPath(), null);
		Files.write(new File(c.getFolder(), "feed.rsb").toPath(), (HEAD + "<rsb:call op=\"fileListDir\" diff=\"feed.db\">[name];</rsb:call>"
			+ "</rsb:script>").getBytes(StandardCharsets.UTF_8));
		c.invoke("feed.rsb", null, null, null, null);
		assertEquals("Ann;Bob;", out.toString("UTF-8").trim());
	}

	@Test
	public void aCallBodyReadsTheInputOfItsScriptAndTheCalledScriptAddsToItsOwn() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Connection3 c = session(out);
		Files.write(new File(c.getFolder(), "rows.rsb").toPath(), (HEAD + "<rsb:info><input name=\"tag\" default=\"t0\"/></rsb:info>"
			+ "<rsb:set item=\"r\" attr=\"name\" value=\"a\"/><rsb:push item=\"r\"/><rsb:set item=\"r\" attr=\"name\" value=\"b\"/><rsb:push item=\"r\"/>"
			+ "</rsb:script>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(c.getFolder(), "nest.rsb").toPath(), (HEAD + "<rsb:call op=\"rows.rsb\">[name]=[_input.who];</rsb:call>"
			+ "[_input.tag]/[_input._opname]</rsb:script>").getBytes(StandardCharsets.UTF_8));
		c.getCurrentItem().putAttr("who", "zed");
		c.invoke("nest.rsb", null, null, null, null);
		assertEquals("a=zed;b=zed;/nest.rsb", out.toString("UTF-8").trim());
	}

	@Test
	public void callsToAMissingScriptOrWithAnInputAsOutputFail() throws Exception
	{
		String[][] cases = {{"nosuch.rsd", "", "The script nosuch.rsd could not be found."},
			{"people.rsd", "inputAsOutput", "Input item cannot be used as an output item for another operation."}};
		for (String[] c : cases)
		{
			RsbItem input = new RsbItem();
			input.putAttr("script", c[0]);
			input.putAttr("case", c[1]);
			try
			{
				session(null).invoke("columns", input, null, null, null);
				fail(c[1]);
			}
			catch (DataException ex)
			{
				assertEquals(c[2], ex.getMessage());
			}
		}
	}
}
