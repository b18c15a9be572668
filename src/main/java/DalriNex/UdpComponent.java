package DalriNex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * The UDP base of the datagram clients (NtpClient): a socket that is opened with setActive(true), datagrams sent to
 * the remote host and port, and replies received on the calling thread by waitForEvents, which hands each to
 * parseResponse. Settings: "Timeout" in seconds (default 60).
 */
abstract class UdpComponent
{
	protected final Object syncLock = new Object();
	private DatagramSocket socket;
	private String remoteHost = "";
	private int remotePort;
	private int timeout = 60;

	UdpComponent(Object debugStream, Object errorStream)
	{
	}

	public void setRemoteHost(String host)
	{
		remoteHost = host;
	}

	public void setRemotePort(int port)
	{
		remotePort = port;
	}

	/** Opens (true) or closes (false) the socket. */
	public void setActive(boolean active) throws ExtensionException
	{
		synchronized (syncLock)
		{
			try
			{
				if (active && socket == null)
				{
					socket = new DatagramSocket();
					socket.setSoTimeout(timeout * 1000);
				}
				else if (!active && socket != null)
				{
					socket.close();
					socket = null;
				}
			}
			catch (IOException e)
			{
				throw new ExtensionException(e, 300, ExtensionException.describe(e));
			}
		}
	}

	public void send(byte[] data) throws ExtensionException
	{
		try
		{
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(remoteHost), remotePort));
		}
		catch (IOException e)
		{
			throw new ExtensionException(e, 301, "Cannot send to " + remoteHost + ": " + ExtensionException.describe(e));
		}
	}

	/** Receives one datagram and hands it to parseResponse; throws on timeout. */
	void waitForEvents() throws ExtensionException
	{
		DatagramSocket active = socket;
		if (active == null)
			throw new ExtensionException(302, "The component is not active.");
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		try
		{
			active.receive(packet);
		}
		catch (SocketTimeoutException e)
		{
			notifyError(303, "Timeout");
			throw new ExtensionException(303, "Timeout: no reply from " + remoteHost + ":" + remotePort + ".");
		}
		catch (IOException e)
		{
			notifyError(304, ExtensionException.describe(e));
			throw new ExtensionException(e, 304, ExtensionException.describe(e));
		}
		byte[] data = new byte[packet.getLength()];
		System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
		parseResponse(data, packet.getAddress().getHostAddress(), packet.getPort());
	}

	void reset()
	{
	}

	void stop()
	{
		setActive(false);
	}

	/** Runs a setting request: "Name" reads the setting, "Name=Value" sets it. */
	public String config(String request) throws ExtensionException
	{
		return handleSetting(new SettingRequest(request));
	}

	protected String handleSetting(SettingRequest setting) throws ExtensionException
	{
		if (!setting.is("Timeout"))
			throw new ExtensionException(201, "Unknown setting.");
		if (setting.isGet())
			return String.valueOf(timeout);
		timeout = setting.getInt();
		return "";
	}

	public void notifyError(int code, String message)
	{
	}

	public abstract void parseResponse(byte[] data, String host, int port);
}
