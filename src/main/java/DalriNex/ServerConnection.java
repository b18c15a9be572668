package DalriNex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.jetty.util.component.AbstractLifeCycle;

/**
 * The MySQL-wire server: listens on a TCP port and runs a MySqlMetadata session over the data folder for each
 * client; holds the users (name:password[:roles]) and the server's variables, and takes the sessions' reports.
 * It starts and stops with the program's HTTP server, as one of its beans.
 */
class ServerConnection extends AbstractLifeCycle implements Runnable
{
	private final Hashtable<String, UserPrivilege> users = new Hashtable<>();
	private final SessionVariables config;
	private final String host;
	private final int port;
	private ServerSocket listener;

	/**
	 * A server on host:port (0 = any free port) over the data folder (its cache in cacheFolder) for the users
	 * "name:password[:roles],...", each of whom may use the folder's database.
	 */
	public ServerConnection(File dataFolder, File cacheFolder, String userList, String host, int port) throws Exception
	{
		this.host = host;
		this.port = port;
		config = new SessionVariables("Location=" + dataFolder.getAbsolutePath() + ";CacheLocation=" + cacheFolder.getAbsolutePath()
			+ ";SupportEnhancedSQL=true");
		for (String pair : Encoding.split(userList == null ? "" : userList, ",", true, false))
		{
			String[] fields = pair.split(":");
			UserPrivilege user = new UserPrivilege(fields[0], SchemaConstants.ANY_USER, "",
				fields.length < 2 ? null : UserPrivilege.hashPassword(fields[1]));
			user.addDatabase(new SchemaDatabase(dataFolder.getAbsoluteFile().getName()));
			users.put(fields[0], user);
		}
	}

	@Override
	protected void doStart() throws IOException
	{
		listener = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread t = new Thread(this, "mysql-wire " + listener.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	@Override
	protected void doStop() throws IOException
	{
		listener.close();
	}

	/** Accepts clients until the listener is closed. */
	public void run()
	{
		while (!listener.isClosed())
		{
			try
			{
				Socket socket = listener.accept();
				Thread t = new Thread(() -> serve(socket), "mysql-session");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (!listener.isClosed())
					sendError("listener", 0, ExtensionException.describe(e));
			}
		}
	}

	/** Greets the client, then feeds what it sends to its session until it leaves. */
	private void serve(Socket socket)
	{
		MySqlMetadata session = new MySqlMetadata(this, socket, socket.getInetAddress().getHostAddress());
		try (Socket s = socket)
		{
			if (!session.init(false))
				return;
			session.onConnect();
			InputStream in = s.getInputStream();
			byte[] buffer = new byte[65536];
			for (int n; (n = in.read(buffer)) > 0; )
				session.handleInput(Arrays.copyOf(buffer, n));
		}
		catch (IOException e)
		{
			// the client went away
		}
		finally
		{
			session.close();
		}
	}

	public SessionVariables getServerConfig()
	{
		return config;
	}

	public boolean isSslAvailable()
	{
		return false;
	}

	public UserPrivilege findUser(String name)
	{
		return name == null ? null : users.get(name);
	}

	/** The columns kept for the users of a host: the server keeps none. */
	public ColumnInfo[] getColumnsFor(String host)
	{
		return new ColumnInfo[0];
	}

	/** The hash of a session's column list: the server checks none. */
	public void registerColumnsHash(int connectionId, int hash)
	{
	}

	public void sendMessage(String key, int type, String message)
	{
	}

	public void sendInfo(String key, int code, String message)
	{
	}

	public void sendError(String key, int code, String message)
	{
		System.err.println("mysql-wire " + key + ": error " + code + ": " + message);
	}

	public void sendFailure(String key, int code, String message)
	{
		sendError(key, code, message);
	}

	/** Traffic reports: the server does not trace it. */
	public void sendBytes(String key, byte[] data)
	{
	}

	public void sendPacket(String key, byte[] packet)
	{
	}

	public void sendObject(String key, Object result)
	{
	}

	public void notifySessionEvent(Object sessionId, int code, String message)
	{
		sendError("session " + sessionId, code, message);
	}
}
