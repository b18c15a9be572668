package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Error paths of the cache: unknown table, duplicate key, invalid dates (kept or nulled), too many connections. */
public class CacheErrorsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private Connection source;

	@Before
	public void open() throws Exception
	{
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		data = tmp.newFolder("data");
		Files.write(new File(data, "events.rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
			+ "  <rsb:info title=\"events\" methods=\"GET,POST\">\n"
			+ "    <attr name=\"Id\" xs:type=\"int\" key=\"true\"/>\n"
			+ "    <attr name=\"At\" xs:type=\"datetime\"/>\n"
			+ "  </rsb:info>\n</rsb:script>\n").getBytes("UTF-8"));
		source = DriverManager.getConnection("jdbc:sqlite::memory:");
		source.createStatement().execute("CREATE TABLE src (Id int, At datetime)");
		source.createStatement().execute("INSERT INTO src VALUES (1, '2024-02-29 10:00:00'), (2, 'not a date')");
	}

	@After
	public void close() throws Exception
	{
		source.close();
	}

	private Connection2 provider(String cacheOptions) throws Exception
	{
		Connection2 provider = new Connection2();
		provider.setProperty("Location", data.getPath());
		provider.setProperty("CacheLocation", new File(tmp.getRoot(), "cache").getPath());
		provider.setProperty("EnforcePrimaryKeys", "true");
		provider.setProperty("CacheOptions", cacheOptions);
		provider.open();
		return provider;
	}

	private ResultSet row(int id) throws Exception
	{
		ResultSet rs = source.createStatement().executeQuery("SELECT Id, At FROM src WHERE Id = " + id);
		assertTrue(rs.next());
		return rs;
	}

	private CacheSession cache(Connection2 provider) throws Exception
	{
		CacheSession cache = provider.createCacheSession();
		cache.cache("events", new ColumnCollection(ColumnIndex.parse("SELECT * FROM events"), provider), false, false, null);
		return cache;
	}

	@Test
	public void unknownTableAndDuplicateKey() throws Exception
	{
		Connection2 provider = provider("");
		try
		{
			provider.getResultSetFor(ColumnIndex.parse("SELECT * FROM nobody"), null);
			fail("no such table");
		}
		catch (DataException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("nobody"));
		}
		CacheSession cache = cache(provider);
		cache.insertRow(row(1));
		try
		{
			cache.insertRow(row(1));
			fail("the key is taken");
		}
		catch (SQLException ex)
		{
			assertEquals("23505", ex.getSQLState());
		}
		try
		{
			cache.insertRow(row(2));
			fail("not a date");
		}
		catch (SQLException ex)
		{
			assertEquals("22007", ex.getSQLState());
		}
		cache.stopCache(true);
		provider.closeConnection();
	}

	@Test
	public void invalidDatesBecomeNull() throws Exception
	{
		Connection2 provider = provider("ReplaceInvalidDatesWithNull");
		CacheSession cache = cache(provider);
		cache.insertRow(row(1));
		cache.insertRow(row(2));
		cache.stopCache(true);
		provider.closeConnection();
		try (Connection derby = DriverManager.getConnection("jdbc:derby:" + new File(tmp.getRoot(), "cache").getPath());
			ResultSet rs = derby.createStatement().executeQuery("SELECT ID, \"AT\" FROM EVENTS ORDER BY ID"))
		{
			assertTrue(rs.next());
			assertEquals("2024-02-29 10:00:00.0", rs.getString(2));
			assertTrue(rs.next());
			assertNull(rs.getString(2));
		}
	}

	@Test
	public void aLocationThatDoesNotExist() throws Exception
	{
		data = new File(data, "nowhere");
		try
		{
			provider("");
			fail("no such folder");
		}
		catch (Exception ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("The file or the folder provided in the connection string does not exist"));
		}
	}

	@Test
	public void tooManyConnections() throws Exception
	{
		ConnectionPool.setMaxConnections(0);
		try
		{
			provider("");
			fail("no connection may be open");
		}
		catch (DataException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Too many open connections"));
		}
		finally
		{
			ConnectionPool.setMaxConnections(255);
		}
	}
}
