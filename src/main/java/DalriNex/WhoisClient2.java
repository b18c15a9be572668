package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * The WHOIS (RFC 3912) client behind WhoisClient: a query is one line sent over TCP to the whois server (port 43, or
 * the "ServerPort" setting), and the reply is all the server writes until it closes. A "Whois Server:" referral in
 * the reply is kept as the registrar server. The connection may go through the firewall (SOCKS, or an HTTP tunnel).
 */
class WhoisClient2
{
	boolean initializing;
	private final ClientEvents events;
	private final FirewallSettings proxy = new FirewallSettings();
	private String whoisServer = "";
	private String registrarServer = "";
	private int serverPort = 43;
	private int maxLength;
	private int timeout = 60;
	private String charset = "UTF-8";
	private String response = "";
	private String lastQuery;
	private Socket socket;
	private boolean busy;

	WhoisClient2(ClientEvents events, Object owner)
	{
		this.events = events;
	}

	String getWhoisServer() { return whoisServer; }
	void setWhoisServer(String value) { whoisServer = value; }
	String getRegistrarServer() { return registrarServer; }
	void setRegistrarServer(String value) { registrarServer = value; }
	int getMaxLength() { return maxLength; }
	void setMaxLength(int value) { maxLength = value; }
	int getTimeout() { return timeout; }
	void setTimeout(int value) { timeout = value; }
	String getCharset() { return charset; }
	void setCharset(String value) { charset = value; }
	String getResponse() { return response; }
	FirewallSettings getProxy() { return proxy; }
	void setAutoDetect(boolean value) { proxy.setAutoDetect(value); }
	boolean isIdle() { return !busy; }

	/** "ServerPort" reads the port; "ServerPort=N" sets it. */
	String config(String request) throws ExtensionException
	{
		SettingRequest setting = new SettingRequest(request);
		if (!setting.is("ServerPort"))
			throw new ExtensionException(201, "Unknown setting: " + request);
		if (setting.isGet())
			return String.valueOf(serverPort);
		serverPort = setting.getInt();
		return "";
	}

	void connect() throws ExtensionException
	{
		if (socket != null)
			return;
		try
		{
			int type = proxy.getType();
			Socket s = type >= 2 ? new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy.getHost(), proxy.getPort())))
				: new Socket();
			s.setSoTimeout(timeout * 1000);
			if (type == 1)
			{
				s.connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()), timeout * 1000);
				openTunnel(s);
			}
			else
				s.connect(new InetSocketAddress(whoisServer, serverPort), timeout * 1000);
			socket = s;
			proxy.setConnected(true);
			events.onStatus(0, "Connected to " + whoisServer + ".");
		}
		catch (IOException e)
		{
			events.onError(301, ExtensionException.describe(e));
			throw new ExtensionException(e, 301, "Cannot connect to " + whoisServer + ": " + ExtensionException.describe(e));
		}
	}

	// HTTP CONNECT through the firewall host to the whois server.
	private void openTunnel(Socket s) throws IOException
	{
		String target = whoisServer + ":" + serverPort;
		String auth = proxy.getAuthorization().length() > 0 ? "Proxy-Authorization: Basic " + proxy.getAuthorization() + "\r\n" : "";
		s.getOutputStream().write(Encoding.toBytes("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n" + auth + "\r\n"));
		String head = readLine(s.getInputStream());
		for (String line = head; line.length() > 0; line = readLine(s.getInputStream())) ;
		if (!head.matches("HTTP/1\\.[01] 2\\d\\d.*"))
			throw new IOException("Firewall refused the tunnel: " + head);
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n'; )
			if (c != '\r') line.append((char)c);
		return line.toString();
	}

	void disconnect() throws ExtensionException
	{
		if (socket == null)
			return;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
		socket = null;
		proxy.setConnected(false);
		events.onStatus(0, "Disconnected.");
	}

	void shutdown() throws ExtensionException
	{
		disconnect();
	}

	/** Sends the query and reads the reply until the server closes the connection. */
	void query(String domain) throws ExtensionException
	{
		lastQuery = domain;
		busy = true;
		try
		{
			connect();
			OutputStream out = socket.getOutputStream();
			out.write((domain + "\r\n").getBytes(charset));
			out.flush();
			events.onTrace(domain, 1, "Sent query.");
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			InputStream in = socket.getInputStream();
			for (int n; (n = in.read(buffer)) > 0; )
				reply.write(buffer, 0, n);
			response = new String(reply.toByteArray(), charset);
			registrarServer = "";
			for (String line : response.split("\r?\n"))
			{
				String trimmed = line.trim();
				if (trimmed.regionMatches(true, 0, "Whois Server:", 0, 13) || trimmed.regionMatches(true, 0, "Registrar WHOIS Server:", 0, 23))
					registrarServer = trimmed.substring(trimmed.indexOf(':') + 1).trim();
			}
		}
		catch (IOException e)
		{
			events.onError(302, ExtensionException.describe(e));
			throw new ExtensionException(e, 302, "Whois query failed: " + ExtensionException.describe(e));
		}
		finally
		{
			disconnect();
			busy = false;
		}
	}

	void run(WhoisRequest request) throws ExtensionException
	{
		if (lastQuery == null)
			throw new ExtensionException(303, "No query to repeat.");
		query(lastQuery);
	}
}
