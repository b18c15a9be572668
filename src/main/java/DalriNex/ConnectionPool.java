/*
 * Keeps one process-wide table of open connections keyed by string, reached through the single
 * instance from getInstance. Removals and additions take the same lock, so the size check and the
 * insert happen as one step, and the cap applies to all callers together.
 */
package DalriNex;

import java.util.Hashtable;

public class ConnectionPool
{
	private final static Hashtable<String, Connection2> connections = new Hashtable<String, Connection2>();
	private final static Object lock = new Object();
	private static int maxConnections = 255;
	private final static ConnectionPool instance = new ConnectionPool();

	private ConnectionPool()
	{
	}

	public Connection2 getConnection(String key)
	{
		return connections.get(key);
	}

	public void removeConnection(String key)
	{
		synchronized (lock)
		{
			connections.remove(key);
		}
	}

	public void addConnection(String key, Connection2 obj_) throws Exception
	{
		synchronized (lock)
		{
			// The cap is checked before put, so with the default 255 the 256th add fails even when
			// its key is already present; lowering the cap later removes nothing and only blocks
			// further adds.
			if (connections.size() >= maxConnections)
			{
				throw ErrorFactory.create("ConnectionException", "Too many open connections. You have configured the provider to " + "have no more than {0} connections open at a time. Ensure that connections are closed after use.", new Object[] { Integer.valueOf(maxConnections) });
			}

			connections.put(key, obj_);
		}
	}

	public static ConnectionPool getInstance()
	{
		return instance;
	}

	public static void setMaxConnections(int obj_)
	{
		synchronized (lock)
		{
			ConnectionPool.maxConnections = obj_;
		}
	}
}
