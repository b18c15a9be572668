/*
 * Static helpers for threading, address lookup, map access and socket queries. Most delegate in
 * one line; resolveAddress filters lookup results by IP family, and the socket getters map a null
 * socket to 0 or an empty string. resolveAddress throws ExtensionException without declaring it,
 * so that type is unchecked.
 */
package DalriNex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

class NetUtil
{
	public static void copyBytes(byte[] src, int pos, byte[] dest, int pos2, int length)
	{
		System.arraycopy(src, pos, dest, pos2, length);
	}

	public static Thread currentThread()
	{
		return Thread.currentThread();
	}

	/**
	 * This and waitFor need the caller to hold locker's monitor, or Java throws
	 * IllegalMonitorStateException.
	 */
	public static void notifyAllWaiters(Object locker)
	{
		locker.notifyAll();
	}

	public static void waitFor(Object locker, int ms)
	{
		try
		{
			locker.wait(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	public static String getLocalHostName() throws ExtensionException
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			throw new ExtensionException(e);
		}
	}

	public static boolean isIPv6(InetAddress address)
	{
		return address instanceof Inet6Address;
	}

	public static InetAddress resolveAddress(String name, boolean awantIPv6)
	{
		InetAddress address = null;
		InetAddress[] aName;

		try
		{
			aName = InetAddress.getAllByName(name);
		}
		catch (Exception ex)
		{
			throw new ExtensionException(ex);
		}

		// Returns the first address of the requested family in lookup order; with awantIPv6 false
		// and results [IPv6, IPv4], the IPv4 one is returned.
		for (int i = 0; i < aName.length; i++)
		{
			if (awantIPv6 && isIPv6(aName[i]))
			{
				return aName[i];
			}
			if (!awantIPv6 && !isIPv6(aName[i]))
			{
				return aName[i];
			}
		}

		// Reached only when no result matches the family; the error code is 0.
		throw new ExtensionException(0, "Could not detect an IPv" + (awantIPv6 ? "6" : "4") + " address for hostname \"" + name + "\".");
	}

	public static String getHostAddressOf(String name, boolean awantIPv6) throws ExtensionException
	{
		return resolveAddress(name, awantIPv6).getHostAddress();
	}

	public static Object mapGet(Map map, Object key)
	{
		return map.get(key);
	}

	public static void mapPut(Map map, Object key, Object value)
	{
		map.put(key, value);
	}

	public static Iterator2 keysEnumeration(Map map)
	{
		// A Hashtable is cloned so iteration walks a snapshot of its keys that later changes to
		// the original don't disturb; other maps are iterated live.
		Map actMap = (map instanceof Hashtable) ? (Map)((Hashtable)map).clone() : map;
		Set keys = actMap.keySet();
		return iteratorOf(keys);
	}

	public static Iterator2 iteratorOf(Collection coll)
	{
		return new IteratorWrapper(coll.iterator());
	}

	public static int mapSize(Map map)
	{
		return map.size();
	}

	public static int getServerPort(ServerSocket server)
	{
		if (server == null)
		{
			return 0;
		}
		return server.getLocalPort();
	}

	public static String getServerAddress(ServerSocket server)
	{
		if (server == null)
		{
			return "";
		}
		return server.getInetAddress().getHostAddress();
	}

	public static String getRemoteAddress(Socket client)
	{
		if (client == null)
		{
			return "";
		}
		return client.getInetAddress().getHostAddress();
	}

	public static int getRemotePort(Socket client)
	{
		if (client == null)
		{
			return 0;
		}
		return client.getPort();
	}

	public static BufferedReader createReader(InputStream in, String encoding)
	{
		InputStreamReader isr = null;
		try
		{
			isr = new InputStreamReader(in, encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown encoding name falls back to the platform default charset instead of
			// failing.
			isr = new InputStreamReader(in);
		}
		BufferedReader reader = new BufferedReader(isr);
		return reader;
	}
}
