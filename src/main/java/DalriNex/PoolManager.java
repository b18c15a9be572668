package DalriNex;

import java.util.Hashtable;

/** Shared objects of the script providers, by key (the JDBC connections the scripts open). */
class PoolManager
{
	private final Hashtable<String, Object> objects = new Hashtable<String, Object>();

	public Object get(String key)
	{
		return objects.get(key);
	}

	public void put(String key, Object value)
	{
		objects.put(key, value);
	}
}
