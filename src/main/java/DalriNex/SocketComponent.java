package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TCP component: connects to a remote host (or listens and accepts one connection), reads on a worker thread
 * and hands the data to onData (whole lines in single line mode), sends bytes, and reports its events through
 * the overridable on* callbacks. Callers name it also SocketBase and BaseStreamHandler.
 */
class SocketComponent
{
	protected byte[] emptyBytes = new byte[0];
	protected byte[] lineBreak = new byte[] { 13, 10 };
	protected int sslState = 0;

	private final Object ioLock = new Object();
	private Socket socket;
	private ServerSocket listener;
	private Thread reader;
	private String remoteHost = "";
	private int remotePort;
	private String localHost = "";
	private int localPort;
	private int timeout = 60;
	private int connectTimeout = 0;
	private boolean linger = true;
	private boolean daemonThreads = false;
	private volatile boolean connected;
	private volatile boolean acceptData = true;
	private boolean singleLineMode;
	private byte[] eol = lineBreak;
	private int maxLineLength = 2048;
	private int sslStartMode = 0;
	private boolean sslEnabled;
	private long bytesSent;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	SocketComponent()
	{
		this(null);
	}

	/** ssl: the TLS settings of the caller; the JDK defaults are used. */
	SocketComponent(Object ssl)
	{
	}

	/** Applies a "name=value" setting; returns the current value of a known name, else "". */
	public String config(String setting)
	{
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		if (name.equalsIgnoreCase("UseDaemonThreads"))
		{
			if (eq >= 0)
				daemonThreads = Boolean.parseBoolean(setting.substring(eq + 1).trim());
			return String.valueOf(daemonThreads);
		}
		return "";
	}

	public void setRemoteHost(String value) { remoteHost = value == null ? "" : value; }
	public String getRemoteHost() { return remoteHost; }
	public void setRemotePort(int value) { remotePort = value; }
	public int getRemotePort() { return remotePort; }
	public void setLocalHost(String value) { localHost = value == null ? "" : value; }
	public int getTimeout() { return timeout; }
	public void setConnectTimeout(int seconds) { connectTimeout = seconds; }
	public void setLinger(boolean value) { linger = value; }
	public void setAcceptData(boolean value) { acceptData = value; }
	public void setSingleLineMode(boolean value) { singleLineMode = value; }
	public void setEol(byte[] value) { eol = value == null ? emptyBytes : value; }
	public void setMaxLineLength(int value) { maxLineLength = value; }
	public void setSslEnabled(boolean value) { sslEnabled = value; }
	public int getSslStartMode() { return sslStartMode; }
	public int getOutBufferSize() { return 0; }
	public long getBytesSent() { return bytesSent; }
	public boolean isConnected() { return connected; }

	/**
	 * Connects (value true) or disconnects (false). Without a remote host it listens on the local host and port
	 * and accepts one connection on a worker thread, handing it to onConnect.
	 */
	public void setConnected(boolean value, boolean wait) throws ExtensionException
	{
		if (!value)
		{
			finish(wait);
			return;
		}
		if (socket != null && !socket.isClosed())
		{
			startReading();
			return;
		}
		try
		{
			if (remoteHost.length() == 0)
			{
				listener = new ServerSocket();
				listener.bind(new InetSocketAddress(localHost.length() == 0 ? "0.0.0.0" : localHost, localPort));
				localPort = listener.getLocalPort();
				startThread(() -> {
					try (ServerSocket s = listener)
					{
						onConnect(s.accept());
					}
					catch (IOException ex)
					{
						onError(ex);
					}
				});
				return;
			}
			Socket s = new Socket();
			if (localHost.length() > 0)
				s.bind(new InetSocketAddress(localHost, 0));
			s.connect(new InetSocketAddress(remoteHost, remotePort), (connectTimeout > 0 ? connectTimeout : timeout) * 1000);
			if (!linger)
				s.setSoLinger(false, 0);
			attachSocket(s);
			if (sslEnabled || sslStartMode == 1)
				startSsl(0);
			startReading();
		}
		catch (IOException ex)
		{
			onConnected(1, ExtensionException.describe(ex));
			throw new ExtensionException(ex, 1, ExtensionException.describe(ex));
		}
	}

	/** Called with an accepted socket; returns whether it was taken. */
	protected boolean onConnect(Socket accepted)
	{
		setRemoteHost(accepted.getInetAddress().getHostAddress());
		setRemotePort(accepted.getPort());
		attachSocket(accepted);
		setConnected(true, false);
		return true;
	}

	protected void attachSocket(Socket s)
	{
		socket = s;
		localPort = s.getLocalPort();
	}

	private void startReading()
	{
		connected = true;
		onConnectionStatus("Connected", 0, "OK");
		reader = startThread(this::readLoop);
		onConnected(0, "OK");
	}

	private Thread startThread(Runnable body)
	{
		Thread t = new Thread(body, getClass().getSimpleName());
		t.setDaemon(daemonThreads);
		t.start();
		return t;
	}

	private void readLoop()
	{
		byte[] buffer = new byte[65536];
		int code = 0;
		String reason = "Closed";
		try
		{
			InputStream in = socket.getInputStream();
			while (connected)
			{
				if (!acceptData)
				{
					pause(20);
					continue;
				}
				int n = in.read(buffer);
				if (n < 0)
					break;
				deliver(buffer, n);
				synchronized (ioLock) { NetUtil.notifyAllWaiters(ioLock); }
			}
		}
		catch (Exception ex)
		{
			if (connected)
			{
				code = 1;
				reason = ExtensionException.describe(ex);
				onError(ex);
			}
		}
		closeSocket();
		onDisconnected(code, reason);
		synchronized (ioLock) { NetUtil.notifyAllWaiters(ioLock); }
	}

	private void deliver(byte[] buffer, int n)
	{
		if (!singleLineMode || eol.length == 0)
		{
			onData(java.util.Arrays.copyOf(buffer, n), false);
			return;
		}
		pending.write(buffer, 0, n);
		byte[] data = pending.toByteArray();
		int start = 0, at;
		while ((at = ByteBuilder.searchRange(data, eol, start, data.length)) >= 0)
		{
			onData(java.util.Arrays.copyOfRange(data, start, at), true);
			start = at + eol.length;
		}
		if (data.length - start >= maxLineLength)
		{
			onData(java.util.Arrays.copyOfRange(data, start, data.length), false);
			start = data.length;
		}
		pending.reset();
		pending.write(data, start, data.length - start);
	}

	public void sendBytes(byte[] data) throws ExtensionException
	{
		sendBytes(data, 0, data.length, 0);
	}

	public void sendBytes(byte[] data, int offset, int length, int flags) throws ExtensionException
	{
		if (socket == null)
			throw new ExtensionException(107, "Not connected.");
		try
		{
			OutputStream out = socket.getOutputStream();
			out.write(data, offset, length);
			out.flush();
			bytesSent += length;
		}
		catch (IOException ex)
		{
			throw new ExtensionException(ex, 1, ExtensionException.describe(ex));
		}
	}

	/** Runs pending events: waits briefly for the worker thread. */
	public void doEvents()
	{
		pause(10);
		onIdle(10);
	}

	/** Switches the connection to TLS; fires onSslServerAuthentication with the server certificate. */
	public void startSsl(int mode) throws ExtensionException
	{
		try
		{
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, remoteHost, remotePort, true);
			ssl.setUseClientMode(listener == null);
			ssl.startHandshake();
			X509Certificate cert = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
			boolean[] accept = new boolean[] { true };
			onSslServerAuthentication(cert.getEncoded(), cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(), "OK", accept);
			if (!accept[0])
				throw new ExtensionException(273, "The server certificate was rejected.");
			socket = ssl;
			sslState = 1;
			onSslStatus("SSL handshake complete");
		}
		catch (Exception ex)
		{
			throw ex instanceof ExtensionException ? (ExtensionException) ex : new ExtensionException(ex, 273, ExtensionException.describe(ex));
		}
	}

	/** Closes the connection; with wait, until the worker thread has reported the disconnect. */
	public void finish(boolean wait) throws ExtensionException
	{
		connected = false;
		closeSocket();
		try
		{
			if (wait && reader != null && reader != Thread.currentThread())
				reader.join(timeout * 1000L);
		}
		catch (InterruptedException ex)
		{
		}
	}

	private void pause(int ms)
	{
		synchronized (ioLock)
		{
			NetUtil.waitFor(ioLock, ms);
		}
	}

	private void closeSocket()
	{
		try
		{
			if (socket != null)
				socket.close();
			if (listener != null)
				listener.close();
		}
		catch (IOException ex)
		{
		}
	}

	protected boolean isFinished() { return !connected; }

	public void onConnected(int statusCode, String description) {}
	public void onConnectionStatus(String connectionEvent, int statusCode, String description) {}
	public void onDisconnected(int statusCode, String description) {}
	public void onData(byte[] data, boolean eol) {}
	public void onError(int errorCode, String description) {}
	public void onError(Exception ex) { onError(ex instanceof ExtensionException ? ((ExtensionException) ex).getCode() : 1, ExtensionException.describe(ex)); }
	public void onIdle(int elapsed) {}
	public void onInfo(int code, String info) {}
	public void onProgress(int progress) {}
	public void onMessage(String info) {}
	public void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {}
	public void onSslStatus(String message) {}
}
