package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SQLite item cache (CacheLoader over QueryResult) stores rows and reads them back into a request. */
public class CacheSqliteItemTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static RsbItem item(String... nameValues) throws Exception
	{
		RsbItem row = new RsbItem();
		for (int i = 0; i < nameValues.length; i += 2) row.setAttrChecked(nameValues[i], nameValues[i + 1]);
		return row;
	}

	@Test
	public void storeThenLoad() throws Exception
	{
		File db = new File(tmp.getRoot(), "items.db");
		RsbItem meta = item("title", "People");
		meta.addNamespace("x", "http://example.com/x");
		Vector rows = new Vector();
		rows.add(meta);
		rows.add(item("id", "1", "name", "Ann"));
		((RsbItem)rows.get(1)).addNamespace("p", "http://example.com/p");
		rows.add(item("id", "2", "name", "Bob"));

		Connection3 session = new Connection3(tmp.getRoot(), new RsbItem(), null, null);
		CacheLoader.store(new RssSession(session), rows, db.getPath(), null);

		// the file read through the SQLite driver itself
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
			ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM data ORDER BY id"))
		{
			assertTrue(rs.next());
			assertEquals("Ann", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("Bob", rs.getString(2));
			assertFalse(rs.next());
		}

		Vector out = new Vector();
		QueryRunner writer = (c, row) -> out.add(row);
		Connection3 reader = new Connection3(tmp.getRoot(), new RsbItem(), writer, null);
		RssSession ctx = new RssSession(reader, new ResultRowImpl(new RsbItem()), new ResultRowImpl(new RsbItem()),
			new ResultRowImpl(new RsbItem()), writer);
		CacheLoader.load(ctx, db.getPath(), null);

		assertEquals(2, out.size());
		assertEquals("2", ((RsbItem)out.get(1)).getAttrValue("id"));
		assertEquals("Bob", ((RsbItem)out.get(1)).getAttrValue("name"));
		assertEquals("http://example.com/p", ((RsbItem)out.get(0)).getNamespaces().get("p"));
		// each row is handed on as it was read: the namespaces stay on the first
		assertEquals("1", ((RsbItem)out.get(0)).getAttrValue("id"));
		assertTrue(((RsbItem)out.get(1)).getNamespaces().isEmpty());
		RsbItem loadedMeta = reader.getItem("_meta");
		assertEquals("People", loadedMeta.getAttrValue("title"));
		assertNotNull(loadedMeta.getAttrValue("rsb:cached_date"));
		assertEquals("http://example.com/x", loadedMeta.getNamespaces().get("x"));
	}

	@Test
	public void tablePrefixKeepsItsOwnTable() throws Exception
	{
		File db = new File(tmp.getRoot(), "prefixed.db");
		Vector rows = new Vector();
		rows.add(item("title", "ignored"));
		rows.add(item("k", "v"));
		Connection3 session = new Connection3(tmp.getRoot(), new RsbItem(), null, null);
		CacheLoader.store(new RssSession(session), rows, db.getPath(), "orders");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
			ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] { "TABLE" }))
		{
			Vector names = new Vector();
			while (rs.next()) names.add(rs.getString("TABLE_NAME"));
			assertEquals("[orders]", names.toString());
		}
	}
}
