/*
 * Fetches the current time from a server over UDP using either the TIME protocol, the default on
 * port 37, or NTP on port 123. performAction claims the client under syncLock, sends the request
 * packet and waits until the parseResponse callback has set the GMT and local time strings. The
 * finally block returns the client to idle whether or not a reply arrived. setProtocol also resets
 * the port, and the ReturnSecondsFraction setting adds four digits of fractional seconds to the
 * GMT string.
 */
package DalriNex;

import java.text.DecimalFormat;
import java.util.Date;

public class NtpClient extends UdpComponent
{
	//Protocol types
	private static final int PROTOCOL_TIME	= 0;
	private static final int PROTOCOL_NTP	= 1;	
	protected int protocol = PROTOCOL_TIME;		

	//Actions
	private static final int ACTION_STOP						= 0;
	private static final int ACTION_FETCHTIME				= 1;
	private static final int ACTION_FETCHTIMEFRAC		= 2;

	/**
	 * ACTION_STOP doubles as the idle marker that isIdle and the busy check read.
	 */
	private int activeAction = ACTION_STOP;

	private String gmtTime = "";
	private String localTime = "";  

	private int port = 37;
	private String host = "clock.nist.gov";
	private boolean returnSecondsFraction = false;
	private ErrorListener listener = null;

	public NtpClient(Object debugStream, Object errorStream)
	{
		super(debugStream, errorStream);		
		// The debug stream also receives error callbacks when it implements ErrorListener.
		if (debugStream instanceof ErrorListener)
			listener = (ErrorListener)debugStream;
	}

	/**
	 * Both fetch methods take the same path in performAction; the fraction appears only when
	 * ReturnSecondsFraction is set.
	 */
	public void fetchTimeFrac() throws ExtensionException
	{
		execute(ACTION_FETCHTIMEFRAC);
	}

	public void fetchTime() throws ExtensionException
	{
		execute(ACTION_FETCHTIME);
	}

	/**
		Internal setting handler.
		@return the Setting value in a string.

		@param setting structure containing the setting ID.
	*/
	@Override
	protected String handleSetting(SettingRequest setting)
		throws ExtensionException
	{
		// A set of ReturnSecondsFraction returns an empty string; every other setting goes to the
		// superclass.
		if (setting.is("ReturnSecondsFraction"))
		{
			if (setting.isGet())
				return String.valueOf(this.returnSecondsFraction);
			else
				this.returnSecondsFraction = setting.getBoolean();
		}
		else
		{
			return super.handleSetting(setting);
		}
		return "";
	}

	@Override
	void reset()
	{
		this.localTime ="";
		this.gmtTime = "";

		super.reset();
	}

	@Override
	void stop() 
	{
		// Clearing the times and notifying under the lock wakes any thread blocked in
		// performAction's wait.
		synchronized(syncLock)
		{
			super.stop();
			this.localTime="";
			this.gmtTime="";
			NetUtil.notifyAllWaiters(syncLock);
		}
	}

	//
	// Public methods
	//	
	public boolean isIdle() 
	{
		return (activeAction == ACTION_STOP);
	}

	public void execute(int action) throws ExtensionException 
	{
		performAction(action);
	}

	private void performAction(int action) throws ExtensionException 
	{
		// Stopping needs no idle check and is handled before the busy test.
		if (action == ACTION_STOP) 
		{
			stop();
			return;
		}

		synchronized(syncLock)
		{
			// Only one action may run at a time; the check and the claim happen under the same
			// lock so two callers cannot both start.
			if (this.activeAction != ACTION_STOP)
				throw new ExtensionException(1000, "Control is busy performing current action.");
			
			reset();
			this.activeAction = action;
		}			
		setRemotePort(port);
		setRemoteHost(host);

		ByteBuilder p = new ByteBuilder();
		try
		{
			String str = "time?";

			if (protocol == PROTOCOL_NTP)
			{
				// 0x1b sets leap indicator 0, version 3 and mode 3 (client) in the first byte of
				// the 48-byte NTP request; the other bytes stay zero.
				p.appendByte((byte) 0x1b);
				for (int i = 1; i < 48; i++)
					p.appendByte((byte) 0);
			}
			else
			{
				p.appendBytes(Encoding.toBytes(str));
			}

			setActive(true);

			send(p.toByteArray());

			// wait for response
			synchronized(syncLock)
			{
				// The wait ends once parseResponse stores a non-empty GMT string.
				while (this.gmtTime.length() == 0)
					waitForEvents();
			}				
		}
		finally
		{
			// Runs even when sending or waiting throws, so the client does not stay busy.
			this.activeAction = ACTION_STOP;
			setActive(false);
		}
	}

	public String getLocalTime() 
	{
		return localTime;
	}

	public String getGmtTime() 
	{
		return gmtTime;
	}

	public int getPort() 
	{
		return port;
	}	

	public void setPort(int newValue) throws ExtensionException
	{
		port = newValue;
	}		

	public String getHost() 
	{
		return host;
	}

	public void setHost(String newValue) throws ExtensionException
	{
		host = newValue;
	}	

	public int getProtocol() 
	{
		return protocol;
	}

	public void setProtocol(int newValue) throws ExtensionException 
	{
		// Choosing a protocol overwrites the port, so a custom port must be set after the
		// protocol.
		if (newValue >= PROTOCOL_TIME && newValue <= PROTOCOL_NTP)
		{
			protocol = newValue;

			if (protocol == PROTOCOL_NTP)
				setPort(123);
			else // fallback is TIME
				setPort(37);
		}
		else
			throw new ExtensionException(202, "Invalid Protocol.");
	}	

	//
	// callbacks
	//
	@Override
	public void notifyError(int code, String msg)
	{
		if (listener != null)
			listener.onError(code, msg);
	}

	@Override
	public void parseResponse(byte[] rpacket, String hostaddr, int rportnum)
	{
		try
		{
			// Deactivates on the first reply; a failure to deactivate is ignored so the reply is
			// still parsed.
			setActive(false);	
		}
		catch (ExtensionException ex)
		{
			// ignored
		}
		int tindex = 0;
		int findex = -1;

		if (protocol == PROTOCOL_NTP) 
		{
			// NTP replies carry the transmit timestamp at byte 40 as seconds and byte 44 as
			// fraction; TIME replies carry only seconds at byte 0, so no fraction is read.
			tindex = 40;
			findex = 44;
		}

		// The mask keeps the 32-bit seconds count unsigned.
		long time = Encoding.readUnsigned(rpacket, tindex, 4) & 0xFFFFFFFFL;

		// compute time fraction if needed
		long seconds = 0;
		if (findex > 0 && rpacket.length >= findex + 4)
		{
			long frac = (Encoding.readUnsigned(rpacket, findex, 4) & 0xFFFFFFFFL);
			// round the value to 4 decimal places and convert it to float in range [0,1]
			double fraction = (double)(frac/4.294967296E9 + 0.00005);
			seconds  = (long)(fraction * 10000);
		}

		// Seconds between the 1900 epoch used by both protocols and the 1970 epoch used by Date.
		long baseTime = 2208988800L;
		time = (time * 1000) - baseTime * 1000;

		Date d = new Date(time);
		gmtTime = d.toGMTString();
		localTime = d.toString();

		if (returnSecondsFraction)
		{
			// The trailing " GMT" is cut off and added back after the fraction, so 12:00:00 GMT
			// becomes 12:00:00.5000 GMT.
			gmtTime = gmtTime.substring(0, gmtTime.length() - 4);
			DecimalFormat pf = new DecimalFormat("0000");
			gmtTime += "." + pf.format(new Long(seconds)) + " GMT";
		}
	}
}
