package DalriNex;

import static org.junit.Assert.*;

import org.junit.Test;

/** C8: temp tables ([x#Temp]) of TableManager, run by the statement operations in the temp database of the connection. */
public class CacheTempTableTest
{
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
