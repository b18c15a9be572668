package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MySQL operations as a user runs them: by name through Connection3.invoke, on a connection that the Connect
 * operation registers, against the MariaDB server that .ci/run starts; MariaDB Connector/J checks the results.
 */
public class MySqlOpsTest
{
	static final String PORT = MySqlClientTest.env("MYSQL_PORT", "3306");
	static final String USER = MySqlClientTest.env("MYSQL_ADMIN_USER", "ci_admin");
	static final String PASSWORD = MySqlClientTest.env("MYSQL_ADMIN_PASSWORD", "ci_admin");
	static final String DB = "dalri_s3_" + System.nanoTime() % 100000;
	static final String ID = "ops-" + DB;
	static Connection admin;

	@BeforeClass
	public static void createDatabaseAndConnect() throws Exception
	{
		admin = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + PORT + "/", USER, PASSWORD);
		try (Statement st = admin.createStatement())
		{
			st.execute("CREATE DATABASE " + DB);
			st.execute("CREATE TABLE " + DB + ".items (id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(40) NOT NULL, price DECIMAL(8,2), made DATETIME)");
			st.execute("INSERT INTO " + DB + ".items (name, price, made) VALUES ('bolt', 0.25, '2024-01-02 03:04:05'), ('nut', 0.10, NULL), ('gear', 12.50, NULL)");
			st.execute("CREATE VIEW " + DB + ".dear AS SELECT name FROM " + DB + ".items WHERE price > 1");
			st.execute("CREATE PROCEDURE " + DB + ".label(IN n INT, IN prefix VARCHAR(20), OUT result VARCHAR(60)) SET result = CONCAT(prefix, n * 2)");
			st.execute("CREATE PROCEDURE " + DB + ".tally(IN lo DECIMAL(8,2), INOUT c INT, OUT cheapest VARCHAR(40), OUT dearest VARCHAR(40)) BEGIN"
				+ " SET c = c + (SELECT COUNT(*) FROM " + DB + ".items WHERE price > lo); SELECT (SELECT name FROM " + DB + ".items ORDER BY price LIMIT 1),"
				+ " (SELECT name FROM " + DB + ".items ORDER BY price DESC LIMIT 1) INTO cheapest, dearest; END");
			st.execute("CREATE PROCEDURE " + DB + ".listed(OUT n INT) BEGIN SELECT name FROM " + DB + ".items ORDER BY id; SELECT COUNT(*) INTO n FROM " + DB + ".items; END");
			st.execute("CREATE PROCEDURE " + DB + ".total(OUT s DECIMAL(10,2), IN lo DECIMAL(8,2)) SELECT SUM(price) INTO s FROM " + DB + ".items WHERE price >= lo");
		}
		run("Connect", "connectionid", ID, "host", "127.0.0.1", "port", PORT, "user", USER, "password", PASSWORD, "database", DB);
	}

	@AfterClass
	public static void disconnectAndDrop() throws Exception
	{
		run("Disconnect", "connectionid", ID);
		try (Statement st = admin.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS " + DB);
		}
		admin.close();
	}

	/** Runs an operation by name with the given input name/value pairs; the rows it writes. */
	static List<RsbItem> run(String operation, String... input) throws DataException
	{
		List<RsbItem> rows = new ArrayList<RsbItem>();
		RsbItem in = new RsbItem();
		for (int i = 0; i < input.length; i += 2)
			in.putAttr(input[i], input[i + 1]);
		Connection3 session = new Connection3(new File(System.getProperty("java.io.tmpdir")), new RsbItem(),
			(c, item) -> rows.add(RsbItem.cloneItem(item, true)), null);
		session.invoke(operation, in, null, null, null);
		return rows;
	}

	static List<String> values(List<RsbItem> rows, String name)
	{
		List<String> result = new ArrayList<String>();
		for (RsbItem row : rows)
			if (row.getAttrValue("@isschema") == null)
				result.add(row.getAttrValue(name));
		return result;
	}

	static List<String> jdbc(String sql) throws Exception
	{
		List<String> result = new ArrayList<String>();
		try (Statement st = admin.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
				result.add(rs.getString(1));
		}
		return result;
	}

	@Test
	public void queryWithParametersThenUpdate() throws Exception
	{
		List<RsbItem> rows = run("Query", "connectionid", ID, "query", "SELECT id, name, made FROM items WHERE price > ? AND made < ? ORDER BY id",
			"paramvalues", "0.2,01/02/2024 15:00:00", "paramtypes", "string,datetime");
		assertEquals("true", rows.get(0).getAttrValue("@isschema"));
		assertEquals("id", rows.get(0).getAttrValue("ColumnName"));
		assertEquals("true", rows.get(0).getAttrValue("IsKey"));
		assertEquals("int", rows.get(0).getAttrValue("SystemDataType"));
		assertEquals("datetime", rows.get(2).getAttrValue("SystemDataType"));
		assertEquals(jdbc("SELECT name FROM " + DB + ".items WHERE price > 0.2 AND made < '2024-01-02 15:00:00' ORDER BY id"), values(rows, "name"));
		assertEquals("2024-01-02 03:04:05", values(rows, "made").get(0));

		rows = run("Query", "connectionid", ID, "query", "UPDATE items SET price = price * 2 WHERE name <> ?", "paramnames", "n", "paramvalues", "gear");
		assertEquals("true", rows.get(0).getAttrValue("@isnonquery"));
		assertEquals("2", rows.get(0).getAttrValue("AffectedRows"));
		assertEquals("0.20", jdbc("SELECT price FROM " + DB + ".items WHERE name = 'nut'").get(0));
		run("Query", "connectionid", ID, "query", "UPDATE items SET price = price / 2 WHERE name <> 'gear'");
	}

	@Test
	public void storedProcedureWithInAndOutParameters() throws Exception
	{
		List<RsbItem> rows = run("Call", "connectionid", ID, "sp", "label", "paramnames", "prefix,n", "paramvalues", "no-,21");
		try (CallableStatement cs = admin.prepareCall("{call " + DB + ".label(?, ?, ?)}"))
		{
			cs.setInt(1, 21);
			cs.setString(2, "no-");
			cs.registerOutParameter(3, Types.VARCHAR);
			cs.execute();
			assertEquals(cs.getString(3), values(rows, "@result").get(0));
		}
		// by position, with the OUT parameter first: the values are those of the IN parameters
		rows = run("Call", "connectionid", ID, "sp", "{CALL total(?, ?)}", "paramvalues", "0.2");
		assertEquals(jdbc("SELECT SUM(price) FROM " + DB + ".items WHERE price >= 0.2").get(0), values(rows, "@s").get(0));
	}

	@Test
	public void storedProcedureWithInOutAndTwoOutParameters() throws Exception
	{
		List<RsbItem> rows = run("Call", "connectionid", ID, "sp", "tally", "paramvalues", "0.2,10");
		assertEquals(String.valueOf(10 + jdbc("SELECT id FROM " + DB + ".items WHERE price > 0.2").size()), values(rows, "@c").get(0));
		assertEquals("[nut]", values(rows, "@cheapest").toString());
		assertEquals("[gear]", values(rows, "@dearest").toString());
		assertEquals("[INPUT, INPUTOUTPUT, OUTPUT, OUTPUT]", values(run("ProcedureMetaData", "connectionid", ID, "sp", "tally"), "Direction").toString());
	}

	@Test
	public void storedProcedureRowsThenItsOutParameter() throws Exception
	{
		List<RsbItem> rows = run("Call", "connectionid", ID, "sp", "listed");
		List<String> names = jdbc("SELECT name FROM " + DB + ".items ORDER BY id");
		assertEquals(names, values(rows, "name").subList(0, names.size()));
		assertEquals("@n", rows.get(names.size() + 1).getAttrValue("ColumnName"));
		assertEquals(String.valueOf(names.size()), values(rows, "@n").get(names.size()));
	}

	@Test
	public void columnsNamedAlikeKeepTheirOwnValues() throws Exception
	{
		List<RsbItem> rows = run("Query", "connectionid", ID, "query", "SELECT i.name, d.name AS NAME FROM items i JOIN dear d ORDER BY i.id");
		assertEquals(jdbc("SELECT i.name FROM " + DB + ".items i JOIN " + DB + ".dear d ORDER BY i.id"), values(rows, "name"));
		assertEquals(jdbc("SELECT d.name FROM " + DB + ".items i JOIN " + DB + ".dear d ORDER BY i.id"), values(rows, "NAME"));
	}

	@Test
	public void listColumnsAndTheColumnsSchema() throws Exception
	{
		List<RsbItem> rows = run("ListColumns", "connectionid", ID, "table", "items");
		assertEquals(jdbc("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = '" + DB + "' AND TABLE_NAME = 'items' ORDER BY ORDINAL_POSITION"),
			values(rows, "columnname"));
		assertEquals("[int, varchar, decimal, datetime]", values(rows, "datatype").toString());
		assertEquals("[true, false, false, false]", values(rows, "iskey").toString());
		assertEquals("[false, false, true, true]", values(rows, "nullable").toString());
		assertEquals("40", values(rows, "columnsize").get(1));

		rows = run("ColumnsSchema", "connectionid", ID, "TableName", DB + ".items");
		assertEquals("[id, name, price, made]", values(rows, "ColumnName").toString());
		assertEquals("[int, string, decimal, datetime]", values(rows, "SystemDataType").toString());
		assertEquals("[false, true, true, true]", values(rows, "IsNullable").toString());
	}

	@Test
	public void viewsDatabasesAndTableInfo() throws Exception
	{
		List<RsbItem> rows = run("ListViews", "connectionid", ID);
		assertEquals("[dear]", values(rows, "name").toString());
		assertEquals("[" + DB + "]", values(rows, "schema").toString());
		assertTrue(values(rows, "definition").get(0).contains("price"));
		assertEquals("[dear]", values(run("TableInfo", "connectionid", ID), "TableName").toString());

		assertEquals(jdbc("SHOW DATABASES"), values(run("ListDatabases", "connectionid", ID), "name"));
	}

	@Test
	public void procedureMetadata() throws Exception
	{
		List<RsbItem> rows = run("ListSPParameters", "connectionid", ID, "sp", "label");
		assertEquals("[n, prefix, result]", values(rows, "spname").toString());
		assertEquals("[IN, IN, OUT]", values(rows, "spdirection").toString());
		assertEquals("[3, 15, 15]", values(rows, "sptype").toString());

		rows = run("ProcedureMetaData", "connectionid", ID, "sp", "label");
		assertEquals("[n, prefix, result]", values(rows, "ParameterName").toString());
		assertEquals("[INPUT, INPUT, OUTPUT]", values(rows, "Direction").toString());
		assertEquals("[int, string, string]", values(rows, "SystemDataType").toString());

		assertEquals(jdbc("SELECT ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = '" + DB + "' ORDER BY 1"),
			values(run("ProcedureMetaData", "connectionid", ID), "ProcedureName"));
	}

	@Test
	public void errors() throws Exception
	{
		// bad SQL: a row with the server's error
		RsbItem row = run("Query", "connectionid", ID, "query", "SELEKT 1").get(0);
		assertEquals("true", row.getAttrValue("@iserror"));
		assertEquals("1064", row.getAttrValue("ErrorCode"));
		// an unknown connection id, and none
		try
		{
			run("ListViews", "connectionid", "no-such-id");
			fail();
		}
		catch (DataException ex)
		{
			assertEquals("The connection id 'no-such-id' doesn't exist.", ex.getMessage());
		}
		try
		{
			run("ListDatabases");
			fail();
		}
		catch (DataException ex)
		{
			assertEquals("Connect", ex.getCode());
		}
		// a failed login registers nothing: the same id connects once the password is right
		try
		{
			run("Connect", "connectionid", ID + "b", "port", PORT, "user", USER, "password", "wrong", "database", DB);
			fail();
		}
		catch (DataException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("Access denied"));
		}
		run("Connect", "connectionid", ID + "b", "port", PORT, "user", USER, "password", PASSWORD, "database", DB);
		assertEquals("[1]", values(run("Query", "connectionid", ID + "b", "query", "SELECT 1 AS one"), "one").toString());
		run("Disconnect", "connectionid", ID + "b");
	}
}
