package DalriNex;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The provider connection's last result, a JDBC result set the factory builds from its column and row lists. */
public class MySqlDriverResultSetTest
{
	private static SchemaRow row(String... nameValues)
	{
		SchemaRow row = ItemFactory.createItem();
		for (int i = 0; i < nameValues.length; i += 2) row.put(nameValues[i], nameValues[i + 1]);
		return row;
	}

	@Test
	public void lastResultSetFromLists() throws Exception
	{
		List<SchemaRow> columns = new ArrayList<>();
		columns.add(SchemaUtils.createColumn("c", "s", "People", "Id", "10", 0, "int", true, false, null, null, null, null, false, null, false));
		columns.add(SchemaUtils.createColumn("c", "s", "People", "Name", "50", 1, "string", false, false, null, null, null, null, false, null, false));
		columns.add(SchemaUtils.createColumn("c", "s", "People", "Born", null, 2, "datetime", false, false, null, null, null, null, false, null, false));
		columns.add(SchemaUtils.createColumn("c", "s", "People", "Balance", "12", 3, "decimal", false, false, null, null, null, "2", false, null, false));
		List<SchemaRow> rows = new ArrayList<>();
		rows.add(row("Id", "1", "Name", "Ann", "Born", "2001-02-03 04:05:06", "Balance", "12.50"));
		rows.add(row("Id", "", "Name", "Bob"));

		Connection2 connection = new Connection2();
		connection.setLastResultSet(rows, columns);
		ResultSet rs = connection.getLastResultSet();

		ResultSetMetaData meta = rs.getMetaData();
		assertEquals(4, meta.getColumnCount());
		assertEquals("Id", meta.getColumnName(1));
		assertEquals(Types.INTEGER, meta.getColumnType(1));
		assertEquals(Types.VARCHAR, meta.getColumnType(2));
		assertEquals(50, meta.getPrecision(2));
		assertEquals(Types.TIMESTAMP, meta.getColumnType(3));
		assertEquals(Types.DECIMAL, meta.getColumnType(4));
		assertEquals(2, meta.getScale(4));

		assertTrue(rs.next());
		assertEquals(1, rs.getInt("Id"));
		assertEquals("Ann", rs.getString(2));
		assertEquals(Timestamp.valueOf("2001-02-03 04:05:06"), rs.getTimestamp("Born"));
		assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("Balance"));
		// an empty or missing value is SQL NULL
		assertTrue(rs.next());
		assertEquals(0, rs.getInt("Id"));
		assertTrue(rs.wasNull());
		assertNull(rs.getTimestamp("Born"));
		assertFalse(rs.next());
		// in memory, so it can be read again (SCOPE_IDENTITY reads the key result so)
		rs.beforeFirst();
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString("Name"));
	}
}
