package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The schema rowsets over a Connection2 on a data folder of one table script and one view script. */
public class MySqlRowsetsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection2 con;
	private RequestInfo info = new RequestInfo();

	@Before
	public void open() throws Exception
	{
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		File data = tmp.newFolder("data");
		Files.write(new File(data, "people.rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
			+ "  <rsb:info title=\"people\" desc=\"People.\" methods=\"GET,POST\">\n"
			+ "    <attr name=\"Id\" xs:type=\"int\" key=\"true\"/>\n"
			+ "    <attr name=\"Name\" xs:type=\"string\" columnsize=\"100\"/>\n"
			+ "  </rsb:info>\n</rsb:script>\n").getBytes("UTF-8"));
		Files.write(new File(data, "names.rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
			+ "  <rsb:info title=\"names\" desc=\"Names only.\">\n"
			+ "    <attr name=\"Name\" xs:type=\"string\"/>\n"
			+ "  </rsb:info>\n</rsb:script>\n").getBytes("UTF-8"));
		con = new Connection2();
		con.setProperty("Location", data.getPath());
		con.setProperty("CacheLocation", new File(tmp.getRoot(), "cache").getPath());
		con.open();
		info.catalogName = "db";
	}

	@After
	public void close() throws Exception
	{
		con.closeConnection();
	}

	private static RestrictionValue restriction(String name, String value)
	{
		RestrictionValue r = new RestrictionValue();
		r.name = name;
		r.value = value;
		return r;
	}

	/** The rows, the named columns of each joined by ',', the rows by ';'. */
	private static String read(RowsetResult rowset, String... names) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		FieldInfo2 field = new FieldInfo2();
		while (rowset.next())
		{
			for (int n = 0; n < names.length; n++)
				for (int i = 0; i < rowset.getColumnCount(); i++)
				{
					rowset.fillColumnInfo(i, field);
					if (field.name.equals(names[n])) sb.append(n > 0 ? "," : "").append(rowset.getValue(i));
				}
			sb.append(';');
		}
		return sb.toString();
	}

	@Test
	public void columnsOfOneTable() throws Exception
	{
		RowsetResult rowset = SchemaRowsets.getColumns(con, new ColumnContext(0, 1033, 52),
			new RestrictionValue[] {restriction("@table_name", "people")}, info);
		assertEquals("db,people,Id,0,3,null;db,people,Name,1,130,100;",
			read(rowset, "TABLE_CATALOG", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH"));

		// the provider types restricted to one OLE DB type code (3: int)
		assertEquals("int,10;", read(SchemaRowsets.getDataTypeNames(new RestrictionValue[] {restriction("@data_type", "3")}),
			"TYPE_NAME", "COLUMN_SIZE"));
	}

	@Test
	public void tablesAndViewsWithoutRestriction() throws Exception
	{
		Date created = new Date(0);
		String rows = read(SchemaRowsets.getTablesByCatalog(con, new RestrictionValue[0], created, info),
			"TABLE_NAME", "TABLE_TYPE", "DATE_CREATED");
		assertEquals(2, rows.split(";").length);
		assertTrue(rows, rows.contains("people,TABLE," + created + ";"));
		assertTrue(rows, rows.contains("names,VIEW," + created + ";"));
	}

	@Test
	public void errors() throws Exception
	{
		// the columns rowset needs its table; an unknown table is an error too
		try
		{
			SchemaRowsets.getColumns(con, null, new RestrictionValue[0], info);
			fail();
		}
		catch (SqlException x)
		{
			assertTrue(x.getMessage(), x.getMessage().contains("@table_name"));
		}
		try
		{
			SchemaRowsets.getColumns(con, null, new RestrictionValue[] {restriction(null, "nosuch")}, info);
			fail();
		}
		catch (SqlException x)
		{
			assertTrue(x.getMessage(), x.getMessage().contains("nosuch"));
		}
	}
}
