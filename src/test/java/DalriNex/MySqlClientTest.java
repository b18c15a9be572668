package DalriNex;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MySQL client stack (StatementRunner, StoredProcedureCommand, QueryResult2, MysqlPackets, MySqlMessenger)
 * against the MariaDB server on 127.0.0.1 that .ci/run starts; MariaDB Connector/J checks the results.
 * The admin account comes from MYSQL_ADMIN_USER / MYSQL_ADMIN_PASSWORD (default ci_admin), the port from MYSQL_PORT.
 */
public class MySqlClientTest
{
	static final int PORT = Integer.parseInt(env("MYSQL_PORT", "3306"));
	static final String DB = "dalri_s2_" + System.nanoTime() % 100000;
	static final String USER = DB + "_u";
	static final String PASSWORD = "S2-pass'word";
	static Connection admin;

	static String env(String name, String value)
	{
		String v = System.getenv(name);
		return v == null || v.isEmpty() ? value : v;
	}

	@BeforeClass
	public static void createDatabaseAndUser() throws Exception
	{
		admin = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + PORT + "/", env("MYSQL_ADMIN_USER", "ci_admin"),
			env("MYSQL_ADMIN_PASSWORD", "ci_admin"));
		try (Statement st = admin.createStatement())
		{
			st.execute("CREATE DATABASE " + DB);
			st.execute("CREATE USER '" + USER + "'@'%' IDENTIFIED VIA mysql_native_password USING PASSWORD('S2-pass''word')");
			st.execute("GRANT ALL ON " + DB + ".* TO '" + USER + "'@'%'");
			st.execute("CREATE TABLE " + DB + ".items (id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(40), price DECIMAL(8,2),"
				+ " made DATE, weight DOUBLE, flag BIT(8), note TEXT)");
			st.execute("CREATE PROCEDURE " + DB + ".label(IN n INT, IN prefix VARCHAR(20), OUT result VARCHAR(60))"
				+ " SET result = CONCAT(prefix, n * 2)");
			// the rest of their answer (the second result set, the final OK) comes a little after the rows
			st.execute("CREATE PROCEDURE " + DB + ".list_parts() BEGIN SELECT 'a' UNION ALL SELECT 'b'; DO SLEEP(0.005); END");
			st.execute("CREATE PROCEDURE " + DB + ".two_sets() BEGIN SELECT 'a'; DO SLEEP(0.005); SELECT 'c'; END");
		}
	}

	@AfterClass
	public static void dropDatabaseAndUser() throws Exception
	{
		try (Statement st = admin.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS " + DB);
			st.execute("DROP USER IF EXISTS '" + USER + "'@'%'");
		}
		admin.close();
	}

	static ConnectionSettings open(String password) throws DataException
	{
		ConnectionSettings settings = new ConnectionSettings("127.0.0.1", PORT, DB, USER, password);
		settings.open();
		return settings;
	}

	@Test
	public void updateThenQueryRowsOfSeveralTypes() throws Exception
	{
		ConnectionSettings conn = open(PASSWORD);
		try
		{
			StatementRunner insert = new StatementRunner(
				"INSERT INTO items (name, price, made, weight, flag, note) VALUES (?, 12.5, '2024-02-29', 0.25, b'101', ?), ('b?', NULL, NULL, NULL, NULL, NULL)", 1, conn);
			insert.sendTyped(null, 254, "it's \\ok");
			insert.sendTyped(null, 254, null);
			assertEquals(2, insert.executeUpdate());

			QueryResult2 rows = new StatementRunner("SELECT id, name, price, made, weight, flag, note FROM items ORDER BY id", 1, conn).executeQuery();
			assertEquals(7, rows.getColumnCount());
			assertEquals("price", rows.getColumn(2).getName());
			assertTrue(rows.getColumn(0).isPrimaryKey());
			try (Statement st = admin.createStatement(); ResultSet expected = st.executeQuery(
				"SELECT id, name, price, made, weight, flag + 0, note FROM " + DB + ".items ORDER BY id"))
			{
				while (expected.next())
				{
					assertTrue(rows.readRow());
					for (int i = 1; i <= 7; i++)
						assertEquals("column " + i, expected.getString(i), rows.getStringAt(i - 1));
				}
			}
			assertFalse(rows.readRow());
			assertEquals("it's \\ok", getName(conn, 1));
		}
		finally
		{
			conn.close();
		}
	}

	static String getName(ConnectionSettings conn, int id) throws DataException
	{
		StatementRunner query = new StatementRunner("SELECT name AS n FROM items WHERE id = ?", 1, conn);
		query.sendTyped(null, 3, String.valueOf(id));
		QueryResult2 result = query.executeQuery();
		assertTrue(result.readRow());
		return result.getValueByName("N");
	}

	@Test
	public void storedProcedureWithInAndOutParameters() throws Exception
	{
		String expected;
		try (CallableStatement call = admin.prepareCall("{call " + DB + ".label(?, ?, ?)}"))
		{
			call.setInt(1, 21);
			call.setString(2, "x-");
			call.registerOutParameter(3, Types.VARCHAR);
			call.execute();
			expected = call.getString(3);
		}
		ConnectionSettings conn = open(PASSWORD);
		try
		{
			StatementRunner call = new StatementRunner("label", StatementRunner.MODE_PREPARED, conn);
			call.sendQuery("n", "21");
			call.sendQuery("prefix", "x-");
			call.sendText("result");
			QueryResult2 result = call.executeQuery();
			assertTrue(result.readRow());
			assertEquals(expected, result.getValueByName("@result"));
			assertEquals("x-42", expected);
		}
		finally
		{
			conn.close();
		}
	}

	@Test
	public void everyCommandAfterACallWithRowsGetsItsOwnAnswer() throws Exception
	{
		ConnectionSettings conn = open(PASSWORD);
		try
		{
			for (int i = 0; i < 40; i++)
			{
				QueryResult2 call = new StatementRunner(i % 2 == 0 ? "list_parts" : "two_sets", StatementRunner.MODE_PREPARED, conn).executeQuery();
				String rows = "";
				while (call.readRow())
					rows += call.getStringAt(0);
				assertEquals(i % 2 == 0 ? "ab" : "a", rows);
				QueryResult2 next = new StatementRunner("SELECT 'next'", 1, conn).executeQuery();
				assertTrue("pair " + i, next.readRow());
				assertEquals("next", next.getStringAt(0));
			}
		}
		finally
		{
			conn.close();
		}
	}

	@Test
	public void aQueryRunInsideTheRowsOfAnotherKeepsBothAnswers() throws Exception
	{
		ConnectionSettings conn = open(PASSWORD);
		try
		{
			QueryResult2 outer = new StatementRunner("SELECT seq FROM seq_1_to_3", 1, conn).executeQuery();
			String rows = "";
			while (outer.readRow())
			{
				rows += outer.getStringAt(0);
				QueryResult2 inner = new StatementRunner("SELECT seq * 10 FROM seq_" + outer.getStringAt(0) + "_to_" + outer.getStringAt(0), 1, conn).executeQuery();
				assertTrue(inner.readRow());
				rows += "=" + inner.getStringAt(0) + ";";
			}
			assertEquals("1=10;2=20;3=30;", rows);

			// an error after the first rows stays with its own answer, not the next command's
			QueryResult2 failing = new StatementRunner("SELECT seq, (SELECT s2.seq FROM seq_1_to_3 s2 WHERE s2.seq >= s.seq - 1 AND s.seq = 3) AS s FROM seq_1_to_3 s", 1, conn).executeQuery();
			QueryResult2 next = new StatementRunner("SELECT 'next'", 1, conn).executeQuery();
			assertTrue(next.readRow());
			assertEquals("next", next.getStringAt(0));
			assertTrue(failing.readRow());
			assertTrue(failing.readRow());
			try
			{
				failing.readRow();
				fail();
			}
			catch (DataException ex)
			{
				assertTrue(ex.getMessage(), ex.getMessage().contains("more than 1 row"));
			}
		}
		finally
		{
			conn.close();
		}
	}

	@Test
	public void badSqlGivesTheServerError() throws Exception
	{
		ConnectionSettings conn = open(PASSWORD);
		try
		{
			QueryResult2 result = new StatementRunner("SELEC 1", 1, conn).executeQuery();
			assertTrue(result.isErrorResult());
			assertEquals("1064", result.getValueByName("ErrorCode"));
			assertEquals("42000", result.getValueByName("SqlState"));
			assertTrue(result.getValueByName("ErrorMessage").contains("SQL syntax"));
			assertEquals(0, new StatementRunner("SELEC 1", 1, conn).executeUpdate());

			StatementRunner call = new StatementRunner("nosuchproc", StatementRunner.MODE_PREPARED, conn);
			call.sendText("x");
			try
			{
				call.executeQuery();
				fail();
			}
			catch (DataException ex)
			{
				assertTrue(ex.getMessage(), ex.getMessage().contains("does not exist"));
			}
			// the session still works after the errors
			QueryResult2 one = new StatementRunner("SELECT 1 + 1", 1, conn).executeQuery();
			assertTrue(one.readRow());
			assertEquals(2, one.getIntAt(0));
		}
		finally
		{
			conn.close();
		}
	}

	@Test
	public void packetsSplitAcrossReadsAreJoined() throws Exception
	{
		byte[] first = { 3, 0, 0, 1, 'a', 'b', 'c' }, second = { 1, 0, 0, 2, 'z' };
		PacketAssembler assembler = new PacketAssembler();
		assembler.append(new byte[] { 3, 0, 0, 1, 'a' });
		assertFalse(assembler.isComplete());
		assembler.append(new byte[] { 'b', 'c', 1, 0, 0 });
		assertFalse(assembler.isComplete());
		assembler.append(new byte[] { 2, 'z' });
		assertTrue(assembler.isComplete());
		Response response = new Response(null);
		assembler.drainTo(response);
		assertArrayEquals(first, response.readPacket(false));
		assertArrayEquals(second, response.readPacket(false));
		assertNull(response.readPacket(false));
	}

	@Test
	public void binaryRowNullBitmap() throws Exception
	{
		// header, 0x00, null bitmap with the column offset of 2 (column 1 is bit 3), then 'ab' and 'c'
		byte[] row = { 7, 0, 0, 1, 0, 8, 2, 'a', 'b', 1, 'c' };
		Vector<ColumnDefinition> fields = new Vector<ColumnDefinition>();
		for (int i = 0; i < 3; i++)
			fields.add(new ColumnDefinition());
		Vector<String> values = new Vector<String>();
		MysqlPackets.parseRow(row, row.length, true, fields, values, null);
		assertEquals(Arrays.asList("ab", null, "c"), values);
	}

	@Test
	public void failedLogin() throws Exception
	{
		try
		{
			open("wrong");
			fail();
		}
		catch (DataException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Access denied for user '" + USER + "'"));
		}
	}
}
