package DalriNex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One client connection of the wire server: its socket, the host it comes from and the key the server reports
 * it under. Subclasses answer the connection's events; send writes to the client.
 */
abstract class SessionBase
{
	private static final AtomicInteger CONNECTIONS = new AtomicInteger();

	protected final Object ioLock = new Object();
	protected final int connectionId = CONNECTIONS.incrementAndGet();
	private final Socket socket;
	private final String clientHost;
	private final String sessionKey;

	public SessionBase(ServerConnection server, Socket socket, String clientHost, String sessionKey)
	{
		this.socket = socket;
		this.clientHost = clientHost;
		this.sessionKey = sessionKey + ":" + connectionId;
	}

	public abstract void onConnect();

	public abstract void onData(byte[] buffer, boolean reply);

	public abstract void onFailure(int code, String message);

	public abstract void onHandshakeMessage(int type, String message);

	public String getSessionKey()
	{
		return sessionKey;
	}

	public String getClientHost()
	{
		return clientHost;
	}

	/** Writes bytes to the client. */
	public void send(byte[] data) throws IOException
	{
		OutputStream out = socket.getOutputStream();
		out.write(data);
		out.flush();
	}

	/** Closes the connection to the client. */
	public void terminate()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/** The server has no certificate, so it offers no SSL. */
	public void startSslHandshake() throws IOException
	{
		throw new IOException("SSL is not available on this server.");
	}
}
