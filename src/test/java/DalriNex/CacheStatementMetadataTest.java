package DalriNex;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The columns of parsed statements (ColumnCollection, SchemaBuilder), their rowset (DataSetResult) and parser parts. */
public class CacheStatementMetadataTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection2 provider;

	@Before
	public void open() throws Exception
	{
		provider = CacheDerbyTest.openProvider(tmp);
	}

	@After
	public void close() throws Exception
	{
		provider.closeConnection();
	}

	private static List<String> names(ColumnCollection columns)
	{
		List<String> names = new ArrayList<String>();
		for (ColumnEntry c : columns.columns) names.add(c.getName());
		return names;
	}

	@Test
	public void columnsOfStatements() throws Exception
	{
		assertEquals("[Name, Id]", names(new ColumnCollection(ColumnIndex.parse("SELECT p.Name, Id FROM people p"), provider)).toString());
		ColumnIndex deleted = ColumnIndex.parse("GETDELETED FROM people WHERE Id = 1");
		assertEquals("GETDELETED FROM [people] WHERE [Id] = 1", deleted.rewriteSql());
		assertEquals("[Id]", names(new ColumnCollection(deleted, provider)).toString());
		assertTrue(ColumnIndex.parse("CALL").statement instanceof TokenQuery);
		try
		{
			new ColumnCollection(ColumnIndex.parse("SELECT Age FROM people"), provider);
			fail("no such column");
		}
		catch (DataException ex)
		{
			assertEquals("The column [Age] does not exist", ex.getMessage());
		}

		Hashtable<String, List<SchemaRow>> tables = new Hashtable<String, List<SchemaRow>>();
		tables.put("people", provider.getColumns("people", SchemaType.Kind.ADO_NET_SCHEMA));
		ColumnDefinition2[] defs = { new ColumnDefinition2("COLUMN_NAME"), new ColumnDefinition2("DataType") };
		SchemaBuilder keys = new SchemaBuilder(defs, tables, deleted.statement, provider);
		assertEquals(1, keys.rows.size());
		assertEquals("Id int", keys.rows.get(0).get("COLUMN_NAME") + " " + keys.rows.get(0).get("DATATYPE"));
		SchemaBuilder named = new SchemaBuilder(defs, tables, ColumnIndex.parse("SELECT Name FROM people").statement, provider);
		assertEquals(1, named.rows.size());
		assertEquals("Name string", named.rows.get(0).get("COLUMN_NAME") + " " + named.rows.get(0).get("DATATYPE"));
	}

	@Test
	public void rowsetOfColumnRows() throws Exception
	{
		FieldInfo2 field = new FieldInfo2();
		field.name = "Name";
		field.type = (byte)253;
		field.length = 100;
		field.nullable = true;
		Vector meta = new Vector();
		meta.add(DataSetResult.fromColumnInfo(field));
		Vector row = new Vector();
		row.add("Ann");
		Vector data = new Vector();
		data.add(row);
		DataSetResult rowset = new DataSetResult(meta, data);
		FieldInfo2 read = new FieldInfo2();
		rowset.fillColumnInfo(0, read);
		assertEquals("Name", read.name);
		assertEquals((byte)253, read.type);
		assertEquals(100, read.length);
		assertTrue(read.nullable);
		assertTrue(rowset.next());
		assertEquals("Ann", rowset.getValue(0));
		assertFalse(rowset.next());

		ParamList list = new ParamList();
		list.addItem(new Term("1", false, TokenType.Number));
		list.addItem(new Term("O'Neil", true, TokenType.QuotedStr));
		assertEquals("(1,'O'Neil')", new ParamList(list).toString());
	}
}
