package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A table cached into Derby by CacheSession, the asys_* catalog, and the change log of Connection2. */
public class CacheDerbyTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection2 provider;
	private Connection source;

	/** A provider connection over a temp data folder with one table script, people (Id key, Name), its cache in the folder. */
	static Connection2 openProvider(TemporaryFolder tmp) throws Exception
	{
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		File data = tmp.newFolder("data");
		Files.write(new File(data, "people.rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
			+ "  <rsb:info title=\"people\" methods=\"GET,POST,MERGE,DELETE\">\n"
			+ "    <attr name=\"Id\" xs:type=\"int\" key=\"true\"/>\n"
			+ "    <attr name=\"Name\" xs:type=\"string\" columnsize=\"100\"/>\n"
			+ "  </rsb:info>\n</rsb:script>\n").getBytes("UTF-8"));
		Connection2 provider = new Connection2();
		provider.setProperty("Location", data.getPath());
		provider.setProperty("CacheLocation", new File(tmp.getRoot(), "cache").getPath());
		provider.open();
		return provider;
	}

	@Before
	public void open() throws Exception
	{
		provider = openProvider(tmp);
		// the rows come from a table whose column types are the engine's (as the driver's own results report them)
		source = DriverManager.getConnection("jdbc:sqlite::memory:");
		source.createStatement().execute("CREATE TABLE src (Id int, Name string)");
		source.createStatement().execute("INSERT INTO src VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cy'), (4, 'Robert'), (5, 'Ann''s; 1')");
	}

	@After
	public void close() throws Exception
	{
		source.close();
		provider.closeConnection();
	}

	/** A row of the source table positioned on it: its columns (a list) of the row whose Id is given. */
	private ResultSet row(String columns, int id) throws Exception
	{
		ResultSet rs = source.createStatement().executeQuery("SELECT " + columns + " FROM src WHERE Id = " + id);
		assertTrue(rs.next());
		return rs;
	}

	private static String rows(Connection c, String sql) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
			{
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "," : "").append(rs.getString(i));
				sb.append(';');
			}
		}
		return sb.toString();
	}

	@Test
	public void cachesRowsIntoDerby() throws Exception
	{
		CacheSession cache = provider.createCacheSession();
		cache.cache("people", new ColumnCollection(ColumnIndex.parse("SELECT * FROM people"), provider), false, false, null);
		cache.insertRow(row("Id, Name", 1));
		cache.insertRow(row("Id, Name", 2));
		cache.saveRow(row("2 AS Id, Name", 4));
		cache.saveRow(row("Id, Name", 3));
		cache.stopCache(true);
		assertTrue(cache.tableExists("people"));
		assertFalse(cache.tableExists("nobody"));

		cache.openConnection();
		ResultSet rs = cache.executeQuery(cache.translateSql(ColumnIndex.parse("SELECT [Name] FROM [people] WHERE [Id] > ? ORDER BY [Id]")), 0, java.util.Arrays.asList(new ParameterValue("p", "1", "int")));
		assertTrue(rs.next());
		assertEquals("Robert", rs.getString(1));
		cache.disconnect();

		try (Connection derby = DriverManager.getConnection("jdbc:derby:" + new File(tmp.getRoot(), "cache").getPath()))
		{
			assertEquals("1,Ann;2,Robert;3,Cy;", rows(derby, "SELECT ID, NAME FROM PEOPLE ORDER BY ID"));
		}
	}

	@Test
	public void registersTheCatalogInAsysTables() throws Exception
	{
		CacheSession cache = provider.createCacheSession();
		cache.createSystemTables();
		assertTrue(cache.hasAsysTables());
		List<SchemaRow> columns = provider.getColumns("people", SchemaType.Kind.ADO_NET_SCHEMA);
		cache.registerTable("people", false, columns);
		cache.disconnect();

		try (Connection derby = DriverManager.getConnection("jdbc:derby:" + new File(tmp.getRoot(), "cache").getPath()))
		{
			assertEquals("people,TABLE;", rows(derby, "SELECT TableName, TableType FROM asys_tables"));
			assertEquals("Id;Name;", rows(derby, "SELECT ColumnName FROM asys_tablecolumns ORDER BY Ordinal"));
		}
	}

	@Test
	public void changeLogReplaysInSqlite() throws Exception
	{
		File logs = new File(tmp.getRoot(), "log");
		provider.setProperty("ReplicationLogFolder", logs.getPath());
		provider.beginChangeSet("1", null, false);
		provider.logInsert("people", row("Id, Name", 1));
		provider.logUpdate("people", row("1 AS Id, Name", 5));
		provider.logInsert("people", row("Id, Name", 2));
		provider.logDelete("people", row("Id", 2));
		provider.endChangeSet("1", true);

		File[] files = logs.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".log"));
		try (Connection replica = DriverManager.getConnection("jdbc:sqlite::memory:"); Statement st = replica.createStatement())
		{
			st.execute("CREATE TABLE people (Id INT PRIMARY KEY, Name TEXT)");
			for (String sql : Files.readAllLines(files[0].toPath())) st.execute(sql);
			assertEquals("1,Ann's; 1;", rows(replica, "SELECT Id, Name FROM people"));
		}
	}

	@Test
	public void changeLogQuotesTheTextOfTheProvidersRows() throws Exception
	{
		File logs = new File(tmp.getRoot(), "log");
		provider.setProperty("ReplicationLogFolder", logs.getPath());
		SchemaRow row = ItemFactory.createItem();
		row.put("Id", "1");
		row.put("Name", "Ann Lee");
		provider.setLastResultSet(java.util.Arrays.asList(row), provider.getColumns("people", SchemaType.Kind.ADO_NET_SCHEMA));
		ResultSet rs = provider.getLastResultSet();
		assertTrue(rs.next());
		provider.beginChangeSet("1", null, false);
		provider.logInsert("people", rs);
		provider.endChangeSet("1", true);
		assertEquals("INSERT OR REPLACE INTO [people] (Id,Name) VALUES (1,'Ann Lee');", Files.readAllLines(logs.listFiles()[0].toPath()).get(0));
	}
}
