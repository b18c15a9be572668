package DalriNex;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

/** The driver's connection property docs, sorted by category then name, its features and its operators. */
public class MySqlDriverMetadataTest
{
	@Test
	public void connectionProperties() throws Exception
	{
		ResultSet rs = MySqlDriverMetadata.getConnectionProperties();
		assertEquals(6, rs.getMetaData().getColumnCount());
		assertEquals("VALUES", rs.getMetaData().getColumnName(4));
		assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(6));
		String last = null;
		int count = 0;
		String port = null;
		while (rs.next())
		{
			String key = rs.getString("Category") + "\u0000" + rs.getString("NAME");
			assertTrue(key, last == null || last.compareTo(key) <= 0);
			last = key;
			if (rs.getString(1).equals("Port"))
				port = rs.getString("DEFAULT") + "/" + rs.getString("Category");
			count++;
		}
		assertEquals(28, count);
		assertEquals("3306/Authentication", port);
	}

	@Test
	public void featuresAndOperators()
	{
		assertTrue(MySqlDriverMetadata.supportsFeature("UnionAll"));
		assertFalse(MySqlDriverMetadata.supportsFeature("pivot"));
		String[] ops = MySqlDriverMetadata.getOperators();
		assertEquals(17, ops.length);
		assertTrue(Arrays.asList(ops).containsAll(Arrays.asList("NOT LIKE", "IS NOT NULL", "EXISTS")));
	}
}
