package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Temp tables ([x#Temp]) of TableManager, run by the statement operations in the temp database of the connection. */
public class CacheTempTableTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rows whose last one sets filter@client: the client keeps the rows whose Sku is over 150. */
	static final String ITEMS = ""
		+ "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
		+ "  <rsb:info title=\"items\"><attr name=\"Sku\" xs:type=\"int\" key=\"true\"/><attr name=\"Name\" xs:type=\"string\"/></rsb:info>\n"
		+ "  <rsb:set item=\"r\" attr=\"Sku\" value=\"100\"/><rsb:set item=\"r\" attr=\"Name\" value=\"Pen\"/><rsb:push item=\"r\"/>\n"
		+ "  <rsb:set item=\"r\" attr=\"Sku\" value=\"200\"/><rsb:set item=\"r\" attr=\"Name\" value=\"Ink\"/><rsb:push item=\"r\"/>\n"
		+ "  <rsb:set item=\"r\" attr=\"Sku\" value=\"300\"/><rsb:set item=\"r\" attr=\"Name\" value=\"Pad\"/>\n"
		+ "  <rsb:set item=\"r\" attr=\"filter@client\" value=\"\\[Sku\\] > 150\"/><rsb:push item=\"r\"/>\n"
		+ "</rsb:script>\n";

	private static String text(SchemaRow[] rows, String... names)
	{
		StringBuilder sb = new StringBuilder();
		for (SchemaRow row : rows)
		{
			for (int i = 0; i < names.length; i++) sb.append(i > 0 ? "," : "").append(row.get(names[i]));
			sb.append(';');
		}
		return sb.toString();
	}

	@Test
	public void createInsertSelectDrop() throws Exception
	{
		System.setProperty("derby.stream.error.file", System.getProperty("java.io.tmpdir") + "/derby-cache-test.log");
		TableManager tables = new TableManager(new MySqlDataProvider().createContext());
		ColumnDef[] columns = { new ColumnDef("Id", "int", -1), new ColumnDef("Name", "string", 50) };
		assertSame(columns, tables.createTable("people", columns));
		assertTrue(tables.insertValues("people", columns, new String[] { "1", "Ann" }));
		assertTrue(tables.insertValues("people#Temp", columns, new String[] { "2", "O'Neil" }));
		assertTrue(tables.insertValues("people", columns, new String[] { "3", null }));

		assertEquals("2,O'Neil;3,null;", text(tables.selectRows("people", "[Id] > 1 ORDER BY [Id]", true), "Id", "Name"));
		assertEquals("1,Ann;2,O'Neil;3,null;", text(tables.loadRecords("[people#Temp]", "input", null, true, true), "Id", "Name"));
		assertTrue(tables.dropTable("people"));
		assertNull(tables.selectAll("people"));
		try
		{
			tables.selectRows("people", null, true);
			fail("the table was dropped");
		}
		catch (DataException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("people#Temp"));
		}
	}

	@Test
	public void filtersAScriptsRowsByTheirClientFilter() throws Exception
	{
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		Files.write(new File(tmp.getRoot(), "items.rsd").toPath(), ITEMS.getBytes("UTF-8"));
		Connection2 provider = new Connection2();
		provider.setProperty("Location", tmp.getRoot().getPath());
		provider.setProperty("CacheLocation", new File(tmp.getRoot(), "cache").getPath());
		provider.open();
		assertEquals("200,Ink;300,Pad;", text(provider.getResultSetFor(ColumnIndex.parse("SELECT * FROM items"), null).rows.toArray(new SchemaRow[0]), "Sku", "Name"));
		// the same rows where items is joined to another script's rows
		Files.write(new File(tmp.getRoot(), "shops.rsd").toPath(), ITEMS.replace("items", "shops").replace("Sku", "Id").replace("filter@client", "Note").getBytes("UTF-8"));
		assertEquals("200,Ink;300,Pad;", text(provider.getResultSetFor(ColumnIndex.parse("SELECT i.Sku, i.Name FROM shops s JOIN items i ON s.Id = 100"), null).rows.toArray(new SchemaRow[0]), "Sku", "Name"));
		provider.closeConnection();
		// the table TableManager filtered in is dropped from the temp database of the statement operations
		Connection2 statements = ConnectionPool.getInstance().getConnection("");
		try (Connection derby = DriverManager.getConnection("jdbc:derby:memory:C" + statements.getProperty("_userconnection"));
			ResultSet rs = derby.getMetaData().getTables(null, null, "items#Temp", null))
		{
			assertFalse(rs.next());
		}
	}

	@Test
	public void loadsXmlAndJsonRecords() throws Exception
	{
		TableManager tables = new TableManager(new MySqlDataProvider().createContext());
		assertEquals("1,Ann;2,Bob;", text(tables.loadRecords("<Rows><Row><Id>1</Id><Name>Ann</Name></Row><Row><Id>2</Id><Name>Bob</Name></Row></Rows>",
			"input", "Rows", true, false), "Id", "Name"));
		tables = new TableManager(new MySqlDataProvider().createContext());
		assertEquals("3,Cy;", text(tables.loadRecords("{\"rows\": [{\"Id\": 3, \"Name\": \"Cy\"}]}", "input", "json", false, true), "Id", "Name"));
		try
		{
			tables.loadRecords("people", "input", null, true, true);
			fail("neither XML, JSON nor a temp table");
		}
		catch (DataException ex)
		{
			assertEquals("500", ex.getCode());
		}
	}
}
