package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connection2 over a data folder whose script answers GET, POST, MERGE and DELETE (rsb:check on the
 * method) by running statements on a temp table with the Execute operation; sys_connect makes the table. DELETE
 * keeps the key in a second temp table, which GETDELETED (callMethod 4) reads with the GetDeleted operation.
 */
public class CacheProviderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SYS_CONNECT = ""
		+ "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
		+ "  <rsb:info title=\"sys_connect\" desc=\"Makes the table the people script keeps its rows in.\"/>\n"
		+ "  <rsb:set item=\"q\" attr=\"connection\" value=\"Name=store\"/>\n"
		+ "  <rsb:set item=\"q\" attr=\"query\" value=\"CREATE TABLE \\[people#Temp\\] (\\[Id\\] INT PRIMARY KEY, \\[Name\\] VARCHAR(100))\"/>\n"
		+ "  <rsb:call op=\"Execute\" in=\"q\"/>\n"
		+ "  <rsb:set item=\"q\" attr=\"query\" value=\"CREATE TABLE \\[gone#Temp\\] (\\[Id\\] INT)\"/>\n"
		+ "  <rsb:call op=\"Execute\" in=\"q\"/>\n"
		+ "</rsb:script>\n";

	static final String PEOPLE = ""
		+ "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
		+ "  <rsb:info title=\"people\" desc=\"People, kept in a temp table.\" methods=\"GET,POST,MERGE,DELETE\">\n"
		+ "    <attr name=\"Id\" xs:type=\"int\" key=\"true\"/>\n"
		+ "    <attr name=\"Name\" xs:type=\"string\" columnsize=\"100\"/>\n"
		+ "  </rsb:info>\n"
		+ "  <rsb:set item=\"q\" attr=\"connection\" value=\"Name=store\"/>\n"
		+ "  <rsb:set item=\"q\" attr=\"paramname#\" value=\"Id\"/>\n"
		+ "  <rsb:set item=\"q\" attr=\"paramvalue#\" value=\"[_input.Id]\"/>\n"
		+ "  <rsb:set item=\"q\" attr=\"paramname#\" value=\"Name\"/>\n"
		+ "  <rsb:set item=\"q\" attr=\"paramvalue#\" value=\"[_input.Name]\"/>\n"
		+ "  <rsb:check value=\"[_input.@x-http-method | compare('GET')]\">\n"
		+ "    <rsb:set item=\"q\" attr=\"query\" value=\"SELECT \\[Id\\], \\[Name\\] FROM \\[people#Temp\\] ORDER BY \\[Id\\]\"/>\n"
		+ "    <rsb:call op=\"Execute\" in=\"q\"><rsb:push/></rsb:call>\n"
		+ "  </rsb:check>\n"
		+ "  <rsb:check value=\"[_input.@x-http-method | compare('POST')]\">\n"
		+ "    <rsb:set item=\"q\" attr=\"query\" value=\"INSERT INTO \\[people#Temp\\] (\\[Id\\], \\[Name\\]) VALUES (@Id, @Name)\"/>\n"
		+ "    <rsb:call op=\"Execute\" in=\"q\"/>\n"
		+ "    <rsb:push item=\"_input\"/>\n"
		+ "  </rsb:check>\n"
		+ "  <rsb:check value=\"[_input.@x-http-method | compare('MERGE')]\">\n"
		+ "    <rsb:set item=\"q\" attr=\"query\" value=\"UPDATE \\[people#Temp\\] SET \\[Name\\] = @Name WHERE \\[Id\\] = @Id\"/>\n"
		+ "    <rsb:call op=\"Execute\" in=\"q\"/>\n"
		+ "  </rsb:check>\n"
		+ "  <rsb:check value=\"[_input.@x-http-method | compare('DELETE')]\">\n"
		+ "    <rsb:set item=\"q\" attr=\"query\" value=\"DELETE FROM \\[people#Temp\\] WHERE \\[Id\\] = @Id\"/>\n"
		+ "    <rsb:call op=\"Execute\" in=\"q\"/>\n"
		+ "    <rsb:set item=\"q\" attr=\"query\" value=\"INSERT INTO \\[gone#Temp\\] (\\[Id\\]) VALUES (@Id)\"/>\n"
		+ "    <rsb:call op=\"Execute\" in=\"q\"/>\n"
		+ "  </rsb:check>\n"
		+ "  <rsb:check value=\"[_input.@x-http-method | compare('GETDELETED')]\">\n"
		+ "    <rsb:set item=\"q\" attr=\"query\" value=\"SELECT \\[Id\\] FROM \\[gone#Temp\\]\"/>\n"
		+ "    <rsb:call op=\"GetDeleted\" in=\"q\"><rsb:push/></rsb:call>\n"
		+ "  </rsb:check>\n"
		+ "</rsb:script>\n";

	/** Two rows a page: the page after token n (none: 0) holds n+1 and n+2, and its token n+2 while that is below 5. */
	static final String PAGED = ""
		+ "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
		+ "  <rsb:info title=\"paged\"><attr name=\"Sq\" xs:type=\"int\" key=\"true\"/></rsb:info>\n"
		+ "  <rsb:set item=\"r\" attr=\"Sq\" value=\"[_input.rows@next | subtract(-1)]\"/><rsb:push item=\"r\"/>\n"
		+ "  <rsb:set item=\"r\" attr=\"Sq\" value=\"[_input.rows@next | subtract(-2)]\"/>\n"
		+ "  <rsb:check value=\"[r.Sq | lessthan(5)]\"><rsb:set item=\"r\" attr=\"rows@next\" value=\"[r.Sq]\"/></rsb:check>\n"
		+ "  <rsb:push item=\"r\"/>\n"
		+ "</rsb:script>\n";

	/** Rows whose dates are ISO 8601: in UTC (...Z) and without a zone. */
	static final String EVENTS = ""
		+ "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
		+ "  <rsb:info title=\"events\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"At\" xs:type=\"datetime\"/></rsb:info>\n"
		+ "  <rsb:set item=\"r\" attr=\"Id\" value=\"1\"/><rsb:set item=\"r\" attr=\"At\" value=\"2024-05-01T22:30:00Z\"/><rsb:push item=\"r\"/>\n"
		+ "  <rsb:set item=\"r\" attr=\"Id\" value=\"2\"/><rsb:set item=\"r\" attr=\"At\" value=\"2024-05-01T22:30:00\"/><rsb:push item=\"r\"/>\n"
		+ "  <rsb:set item=\"r\" attr=\"Id\" value=\"3\"/><rsb:set item=\"r\" attr=\"At\" value=\"\"/><rsb:push item=\"r\"/>\n"
		+ "</rsb:script>\n";

	private static String run(Connection2 provider, String sql) throws Exception
	{
		QueryResultSet result = provider.getResultSetFor(ColumnIndex.parse(sql), null);
		StringBuilder sb = new StringBuilder();
		for (SchemaRow row : result.rows)
		{
			for (String name : row.getNames()) sb.append(sb.length() > 0 && sb.charAt(sb.length() - 1) != ';' ? "," : "").append(row.get(name));
			sb.append(';');
		}
		return result.updateCount >= 0 ? "" + result.updateCount : sb.toString();
	}

	@Test
	public void tablesColumnsAndRowsThroughTheScripts() throws Exception
	{
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		File data = tmp.newFolder("data");
		Files.write(new File(data, "sys_connect.rsd").toPath(), SYS_CONNECT.getBytes("UTF-8"));
		Files.write(new File(data, "people.rsd").toPath(), PEOPLE.getBytes("UTF-8"));
		Connection2 provider = new Connection2();
		provider.setProperty("Location", data.getPath());
		provider.setProperty("CacheLocation", new File(tmp.getRoot(), "cache").getPath());
		provider.open();
		provider.testConnection();

		assertEquals(1, provider.getTables(null).size());
		assertEquals("people", provider.getTables(null).get(0).get("TableName"));
		assertEquals(0, provider.getViews(null).size());
		assertEquals("Id", provider.getKeyColumns("people", SchemaType.Kind.ADO_NET_SCHEMA).get(0).get("ColumnName"));
		assertEquals(2, provider.getColumns("people", SchemaType.Kind.ADO_NET_SCHEMA).size());

		assertEquals("1", run(provider, "INSERT INTO people (Id, Name) VALUES (1, 'Ann')"));
		assertEquals("1", run(provider, "INSERT INTO people (Id, Name) VALUES (2, ' Bob ')"));
		assertEquals("1", run(provider, "INSERT INTO people (Id, Name) VALUES (3, 'Cy')"));
		try
		{
			// a column the table lacks: nothing stored (the rows of the store below)
			run(provider, "INSERT INTO people (Id, Nope) VALUES (9, 'x')");
			fail();
		}
		catch (DataException e)
		{
			assertEquals("The column [Nope] does not exist", e.getMessage());
		}
		assertEquals("1", run(provider, "UPDATE people SET Name = 'Robert' WHERE Id = 2"));
		assertEquals("1", run(provider, "DELETE FROM people WHERE Id = 1"));
		assertEquals("1;", run(provider, "GETDELETED FROM people"));
		assertEquals("3,Cy;", run(provider, "SELECT Id, Name FROM people ORDER BY Id DESC LIMIT 1"));
		assertEquals("2,Robert;", run(provider, "SELECT Id, Name FROM people ORDER BY Id LIMIT 1 OFFSET 0"));

		// the rows as the temp database of the store connection holds them
		Connection2 store = ConnectionPool.getInstance().getConnection("Name=store");
		try (Connection derby = DriverManager.getConnection("jdbc:derby:memory:C" + store.getProperty("_userconnection"));
			ResultSet rs = derby.createStatement().executeQuery("SELECT \"Id\", \"Name\" FROM \"people#Temp\" ORDER BY \"Id\""))
		{
			assertTrue(rs.next());
			assertEquals("2 Robert", rs.getInt(1) + " " + rs.getString(2));
			assertTrue(rs.next());
			assertEquals("3 Cy", rs.getInt(1) + " " + rs.getString(2));
			assertFalse(rs.next());
		}
		provider.closeConnection();
		assertFalse(provider.isOpen());
	}

	@Test
	public void placeholdersTakeTheParametersInTheirOrder() throws Exception
	{
		Connection2 provider = CacheDerbyTest.openProvider(tmp);
		Files.write(new File(provider.getProperty("Location"), "echo.rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
			+ "  <rsb:info title=\"echo\" methods=\"GET,POST\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Name\" xs:type=\"string\"/><attr name=\"City\" xs:type=\"string\"/></rsb:info>\n"
			+ "  <rsb:set item=\"r\" attr=\"Name\" value=\"[_input.Name]\"/><rsb:set item=\"r\" attr=\"City\" value=\"[_input.City]\"/><rsb:push item=\"r\"/>\n"
			+ "</rsb:script>\n").getBytes("UTF-8"));
		SchemaRow row = provider.getResultSetFor(ColumnIndex.parse("INSERT INTO echo (Id, Name, City) VALUES (5, ?, ?)"),
			Arrays.asList(new ParameterValue("p1", "Ed Fisk"), new ParameterValue("p2", "Oslo"))).rows.get(0);
		assertEquals("Ed Fisk,Oslo", row.get("Name") + "," + row.get("City"));
		provider.closeConnection();
	}

	@Test
	public void aQueryReadsEveryPageOfAPagedScript() throws Exception
	{
		File data = tmp.newFolder("paged");
		Files.write(new File(data, "paged.rsd").toPath(), PAGED.getBytes("UTF-8"));
		Connection2 provider = new Connection2();
		provider.setProperty("Location", data.getPath());
		provider.setProperty("SupportEnhancedSQL", "true");
		provider.open();
		assertEquals("6;5;4;", run(provider, "SELECT Sq FROM paged WHERE Sq > 3 ORDER BY Sq DESC"));
		assertEquals("6;", run(provider, "SELECT COUNT(*) FROM paged"));
		// CASE and IF (the SQL functions of SupportEnhancedSQL)
		assertEquals("1,one;2,2;3,3;", run(provider, "SELECT Sq, CASE Sq WHEN 1 THEN 'one' ELSE IF(Sq > 4, 'more', CONCAT(Sq)) END k FROM paged WHERE Sq < 4"));
		provider.closeConnection();
	}

	@Test
	public void readsAndCachesTheIsoDatesOfAScriptsRows() throws Exception
	{
		Connection2 provider = CacheDerbyTest.openProvider(tmp);
		Files.write(new File(provider.getProperty("Location"), "events.rsd").toPath(), EVENTS.getBytes("UTF-8"));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
		try
		{
			provider.setLastResultSet(provider.getResultSetFor(ColumnIndex.parse("SELECT * FROM events"), null).rows, provider.getColumns("events", SchemaType.Kind.ADO_NET_SCHEMA));
			ResultSet rs = provider.getLastResultSet();
			CacheSession cache = provider.createCacheSession();
			cache.cache("events", new ColumnCollection(ColumnIndex.parse("SELECT * FROM events"), provider), false, false, null);
			assertTrue(rs.next());
			assertEquals(Instant.parse("2024-05-01T22:30:00Z"), rs.getTimestamp("At").toInstant());
			cache.insertRow(rs);
			assertTrue(rs.next());
			assertEquals(Timestamp.valueOf("2024-05-01 22:30:00"), rs.getTimestamp("At"));
			cache.insertRow(rs);
			// an empty date is NULL, in the cache and as the wire server reads the rows (SqlResultSet)
			assertTrue(rs.next());
			assertEquals(null, rs.getTimestamp("At"));
			cache.insertRow(rs);
			cache.stopCache(true);
			SqlResultSet wire = new SqlResultSet(provider.getResultSetFor(ColumnIndex.parse("SELECT * FROM events WHERE Id = 3"), null), ColumnIndex.parse("SELECT * FROM events WHERE Id = 3"));
			assertTrue(wire.moveNext());
			assertEquals(null, wire.getObject(wire.getMetaData().getColumnCount()));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
		provider.closeConnection();
	}
}
