package DalriNex;

import java.util.Hashtable;
import java.util.List;

/** Columns, tables and views of a connection by upper-case name, each with the time it was cached. */
class MetadataCache
{
	private final Hashtable<String, Object[]> columns = new Hashtable<String, Object[]>();
	private final Hashtable<String, Object[]> tables = new Hashtable<String, Object[]>();
	private final Hashtable<String, Object[]> views = new Hashtable<String, Object[]>();

	private static Object find(Hashtable<String, Object[]> map, String key, int seconds)
	{
		Object[] entry = map.get(key);
		if (entry == null) return null;
		if (seconds > 0 && System.currentTimeMillis() - (Long)entry[0] > seconds * 1000L)
		{
			map.remove(key);
			return null;
		}
		return entry[1];
	}

	public List<SchemaRow> getColumns(String table, int seconds)
	{
		return (List<SchemaRow>)find(columns, table, seconds);
	}

	public SchemaRow getTable(String table, int seconds)
	{
		return (SchemaRow)find(tables, table, seconds);
	}

	public SchemaRow getView(String view, int seconds)
	{
		return (SchemaRow)find(views, view.toUpperCase(), seconds);
	}

	public void putColumns(String table, List<SchemaRow> value)
	{
		columns.put(table, new Object[] { System.currentTimeMillis(), value });
	}

	public void putTable(String table, SchemaRow value)
	{
		tables.put(table, new Object[] { System.currentTimeMillis(), value });
	}

	public void putView(String view, SchemaRow value)
	{
		views.put(view, new Object[] { System.currentTimeMillis(), value });
	}

	/** Drops what is older than the given seconds. */
	public void expire(int seconds)
	{
		for (Hashtable<String, Object[]> map : new Hashtable[] { columns, tables, views })
			for (String key : new java.util.ArrayList<String>(map.keySet())) find(map, key, seconds);
	}

	public String dump()
	{
		return "\n  Columns: " + columns.keySet() + "\n  Tables: " + tables.keySet() + "\n  Views: " + views.keySet() + "\n";
	}
}
