package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The MySQL-wire server as the program starts it, reached by MariaDB Connector/J on loopback. */
public class MySqlServerTest
{
	private static Server http;
	private static String url;

	@BeforeClass
	public static void start() throws Exception
	{
		http = ODataMetadataTest.startProgram();
		url = "jdbc:mariadb://127.0.0.1:" + Main.mysql.getPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		http.stop();
	}

	/** The rows of a query, each its values joined by spaces. */
	private static String rows(Statement st, String sql) throws SQLException
	{
		List<String> rows = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
			{
				StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(' ').append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows.toString();
	}

	@Test
	public void logsInAndAnswersSessionStatements() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url + "data", "admin", "secret"); Statement st = c.createStatement())
		{
			assertEquals("[data]", rows(st, "SELECT DATABASE()"));
			assertEquals("[1]", rows(st, "select @@autocommit limit 1"));
			st.execute("SET sql_mode = 'ANSI'");
			assertEquals("[ANSI]", rows(st, "SELECT @@session.sql_mode AS mode"));
			assertEquals("[information_schema, data]", rows(st, "SHOW DATABASES"));
			st.execute("USE information_schema");
			assertEquals("information_schema", c.getCatalog());
		}
	}

	@Test
	public void selectsTheRowsOfTheDataFolder() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url + "data", "admin", "secret"); Statement st = c.createStatement())
		{
			assertEquals("[Customers]", rows(st, "SHOW TABLES LIKE 'C%'"));
			String sql = "SELECT Id, Name, City FROM Customers ORDER BY Id";
			// the rows the provider connection itself reads from the data folder
			Connection2 provider = new Connection2();
			provider.loadProperties("Location=" + new File("data").getAbsolutePath());
			provider.open();
			List<String> expected = new ArrayList<>();
			for (SchemaRow row : provider.getResultSetFor(ColumnIndex.parse(sql), null).rows)
				expected.add(row.get("Id") + " " + row.get("Name") + " " + row.get("City"));
			provider.closeConnection();
			assertEquals(expected.toString(), rows(st, sql));
			// SQL functions by name (FunctionRegistry) in the select list and in the WHERE
			assertEquals("[10 2024 25, 12 2024 99]", rows(st, "SELECT OrderId, YEAR(Placed), FLOOR(Total) FROM Orders WHERE FLOOR(Total) > 20"));
			// LIKE takes the signs of its pattern other than % and _ as they are
			assertEquals("[1]", rows(st, "SELECT Id FROM Customers WHERE Name LIKE 'Ann%' AND Name NOT LIKE '%(%'"));
			try (ResultSet rs = st.executeQuery("SELECT * FROM Customers"))
			{
				assertEquals("Id Name City", rs.getMetaData().getColumnName(1) + " " + rs.getMetaData().getColumnName(2) + " "
					+ rs.getMetaData().getColumnName(3));
			}
			// a column named in another case than the script's: its values, labelled as the select list writes it
			assertEquals("[Bo Berg Bergen]", rows(st, "SELECT name, city FROM Customers WHERE id = 2"));
			try (ResultSet rs = st.executeQuery("SELECT c.name FROM Customers c WHERE c.Id = 1"))
			{
				assertTrue(rs.next());
				assertEquals("name Ann Lee", rs.getMetaData().getColumnLabel(1) + " " + rs.getString(1));
			}
		}
	}

	@Test
	public void listsColumnsInInformationSchema() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url + "data", "admin", "secret"); Statement st = c.createStatement())
		{
			// the columns, types and key of data/Customers.rsd's rsb:info
			assertEquals("[Id int(11) PRI, Name varchar(100) , City varchar(60) ]", rows(st, "SELECT COLUMN_NAME, COLUMN_TYPE, COLUMN_KEY"
				+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Customers' AND TABLE_SCHEMA = DATABASE() ORDER BY ORDINAL_POSITION"));
			// the select list computed as over the data: functions, COUNT(*), an alias that names a column it reads
			assertEquals("[CUSTOMERS]", rows(st, "SELECT UPPER(TABLE_NAME) AS TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'C%'"));
			assertEquals("[2]", rows(st, "SELECT COUNT(*) AS n FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE()"));
		}
	}

	@Test
	public void callsAProcedureWithAnArgument() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url + "data", "admin", "secret"); Statement st = c.createStatement())
		{
			// data/CustomerOrders.rsb: the orders of customer 1, the latest first; a signed number is one argument
			assertEquals("[11 2024-03-05 16:30:00 12.0, 10 2024-03-01 10:00:00 25.5]", rows(st, "CALL CustomerOrders(1)"));
			assertEquals(rows(st, "CALL CustomerOrders(1)"), rows(st, "CALL CustomerOrders(+1)"));
			// no rows: the columns are the procedure's declared outputs, with their types
			try (ResultSet rs = st.executeQuery("CALL CustomerOrders(-1)"))
			{
				assertFalse(rs.next());
				StringBuilder columns = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					columns.append(rs.getMetaData().getColumnName(i)).append(' ').append(rs.getMetaData().getColumnTypeName(i)).append(';');
				assertEquals("OrderId INTEGER;Placed DATETIME;Total DOUBLE;", columns.toString());
			}
			// NULL passes no value: the script's own error for its required input
			try
			{
				st.executeQuery("CALL CustomerOrders(NULL)");
				fail();
			}
			catch (SQLException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains("The attribute CustomerId is required"));
			}
		}
	}

	@Test
	public void joinsTablesAndKeepsDistinctRows() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url + "data", "admin", "secret"); Statement st = c.createStatement())
		{
			assertEquals("[Ann Lee 25.5, Ann Lee 12.0, Cy Dahl 99.9]", rows(st, "SELECT c.Name, o.Total FROM Customers c JOIN Orders o ON c.Id = o.CustomerId"));
			assertEquals("[Oslo, Bergen, Tromso]", rows(st, "SELECT DISTINCT City FROM Customers"));
			// RIGHT JOIN keeps the customers without orders; ORDER BY an alias of the select list
			assertEquals("[Ann Lee 10, Ann Lee 11, Cy Dahl 12, Bo Berg null, Di Eng null]",
				rows(st, "SELECT c.Name, o.OrderId FROM Orders o RIGHT JOIN Customers c ON c.Id = o.CustomerId WHERE c.Id < 5"));
			assertEquals("[3, 2, 1]", rows(st, "SELECT Id AS k FROM Customers WHERE Id < 4 ORDER BY k DESC"));
			for (String sql : new String[] { "SELECT Nope FROM Customers", "SELECT Id FROM Customers WHERE Nope = 1", "SELECT Id FROM Customers ORDER BY Nope",
				"INSERT INTO Customers (Id, Nope) VALUES (9, 'x')", "UPDATE Customers SET Nope = 'x' WHERE Id = 1" })
			{
				try
				{
					st.execute(sql);
					fail(sql);
				}
				catch (SQLException e)
				{
					assertTrue(e.getMessage(), e.getMessage().contains("The column [Nope] does not exist"));
				}
			}
			assertEquals("[]", rows(st, "SELECT Id FROM Customers WHERE Id = 9"));
		}
	}

	@Test
	public void describesTablesThroughTheColumnAndIndexHooks() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url + "data", "admin", "secret"); Statement st = c.createStatement())
		{
			String columns = rows(st, "SHOW COLUMNS FROM Customers");
			assertTrue(columns, columns.matches("\\[Id int.* PRI .*, Name varchar\\(100\\) .*, City varchar\\(60\\) .*\\]"));
			assertEquals(columns, rows(st, "DESCRIBE Customers"));
			assertTrue(rows(st, "SHOW INDEX FROM Orders").startsWith("[Orders 0 OrderId_UNIQUE 1 OrderId "));
			try (ResultSet rs = c.getMetaData().getTables("data", null, "%", null))
			{
				assertTrue(rs.next());
				assertEquals("Customers TABLE", rs.getString("TABLE_NAME") + " " + rs.getString("TABLE_TYPE"));
			}
			// Connector/J's query over INFORMATION_SCHEMA.COLUMNS (CASE, IF, UCASE, CONCAT, SUBSTRING, LOCATE ...)
			List<String> described = new ArrayList<>();
			try (ResultSet rs = c.getMetaData().getColumns("data", null, "Customers", "%"))
			{
				while (rs.next())
					described.add(rs.getString("COLUMN_NAME") + " " + rs.getInt("DATA_TYPE") + " " + rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE"));
			}
			assertEquals("[Id 4 INT 10, Name 12 VARCHAR 100, City 12 VARCHAR 60]", described.toString());
		}
	}

	@Test
	public void refusesAWrongPassword() throws Exception
	{
		try
		{
			DriverManager.getConnection(url + "data", "admin", "wrong").close();
			fail();
		}
		catch (SQLException e)
		{
			assertEquals(1045, e.getErrorCode());
			assertEquals("28000", e.getSQLState());
		}
	}

	@Test
	public void answersBadSqlWithAnError() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url + "data", "admin", "secret"); Statement st = c.createStatement())
		{
			for (String sql : new String[] { "SELEC 1", "USE nowhere", "SELECT @@no_such_variable" })
			{
				try
				{
					st.executeQuery(sql);
					fail(sql);
				}
				catch (SQLException e)
				{
					assertEquals(1105, e.getErrorCode());
					assertTrue(e.getMessage(), e.getMessage().matches("(?s).*(syntax|Unknown database|Unknown system variable).*"));
				}
			}
			assertEquals("[data]", rows(st, "SELECT DATABASE()"));
		}
	}
}
