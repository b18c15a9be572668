package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The attributes of the source provider (ProviderRegistry, NullProvider, ComponentLookupAdapter, ParameterFunctions)
 * as a provider script reads them in the item _query, and FilterBuilder's check of a WHERE against the column types.
 */
public class CacheFilterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String NOTES = ""
		+ "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
		+ "  <rsb:info title=\"notes\" desc=\"Answers each call with the item _query.\" methods=\"GET,POST\">\n"
		+ "    <attr name=\"Id\" xs:type=\"int\" key=\"true\"/>\n"
		+ "    <attr name=\"Body\" xs:type=\"string\"/>\n"
		+ "    <attr name=\"Tag\" xs:type=\"string\"/>\n"
		+ "  </rsb:info>\n"
		+ "  <rsb:push item=\"_query\"/>\n"
		+ "</rsb:script>\n";

	@Test
	public void queryAttributesAndFilterCheck() throws Exception
	{
		File data = tmp.newFolder("data");
		Files.write(new File(data, "notes.rsd").toPath(), NOTES.getBytes("UTF-8"));
		Connection2 provider = new Connection2();
		provider.setProperty("Location", data.getPath());
		provider.setProperty("CacheLocation", new File(tmp.getRoot(), "cache").getPath());
		provider.open();

		List<ParameterValue> params = Arrays.asList(new ParameterValue("id", "7"), new ParameterValue("body", "it's"), new ParameterValue("tag", null));
		SchemaRow row = provider.getResultSetFor(ColumnIndex.parse("INSERT INTO notes (Id, Body, Tag) VALUES (@id, @body, @tag)"), params).rows.get(0);
		assertEquals("INSERT INTO [notes] ([Id], [Body], [Tag]) VALUES (@id, @body, @tag)", row.get("Query"));
		assertEquals("true", row.get("isInsert"));
		assertEquals("'7','it\\'s','null'", row.get("ParameterValues"));
		assertEquals(",,null", row.get("ParameterNulls"));
		row = provider.getResultSetFor(ColumnIndex.parse("SELECT * FROM notes"), null).rows.get(0);
		assertEquals("false", row.get("isInsert"));
		assertEquals("", row.get("ParameterValues"));

		// string columns take = and LIKE only; number columns the comparisons; the WHERE is checked through AND/OR
		FilterBuilder source = ProviderRegistry.getProvider().getSource();
		FilterContext filter = new FilterContext();
		filter.columns = provider.getColumns("notes", SchemaType.Kind.ADO_NET_SCHEMA);
		source.validateCondition(ColumnIndex.parse("SELECT * FROM notes WHERE Id >= 2 AND (Body LIKE 'a%' OR Body = 'b')").statement.where, filter);
		for (String where : new String[] { "Id = 1 AND body > 'a'", "Id LIKE '1%'" })
		{
			try
			{
				source.validateCondition(ColumnIndex.parse("SELECT * FROM notes WHERE " + where).statement.where, filter);
				fail(where);
			}
			catch (DataException ex)
			{
				assertEquals("rsb:query", ex.getCode());
			}
		}
		provider.closeConnection();
	}
}
