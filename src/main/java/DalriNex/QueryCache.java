package DalriNex;

import java.util.Hashtable;
import java.util.List;

/** The results of queries of the connections with one connection string, by SQL text. */
class QueryCache
{
	private static final Hashtable<String, QueryCache> caches = new Hashtable<String, QueryCache>();
	private final Hashtable<String, List<SchemaRow>> results = new Hashtable<String, List<SchemaRow>>();

	static QueryCache get(String key)
	{
		return caches.get(key);
	}

	static QueryCache create(String key)
	{
		QueryCache cache = new QueryCache();
		caches.put(key, cache);
		return cache;
	}

	public List<SchemaRow> getResults(String sql)
	{
		return results.get(sql);
	}

	public void putResults(String sql, List<SchemaRow> rows)
	{
		results.put(sql, rows);
	}
}
