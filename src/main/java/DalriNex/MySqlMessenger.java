/*
 * Sends command bytes over a socket and gathers reply bytes in a packet assembler until it reports
 * a complete reply, then hands them over as a Response. onData appends incoming bytes and sets the
 * state to complete or error. receive polls doEvents until the state leaves waiting or a timeout
 * passes, then drains the assembler. A static lock guards the assembler and state. The other
 * callbacks only log, except certificate checking, which accepts any certificate in trust mode.
 */
package DalriNex;

import java.util.ArrayList;

class MySqlMessenger extends SocketComponent {    
	/**
	 * Static, so every instance shares one lock.
	 */
	private static Object LOCK = new Object();
	
	private static final short SSL_NONE = 0;
	private static final short SSL_AUTHENTICATE = 2;
	private static final short SSL_TRUST = 4;
	
	/**
	 * state moves from idle to waiting in receive, then to complete or error from onData, and back
	 * to idle once a complete reply is drained.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_COMPLETE = 1;
	private static final int STATE_WAITING = 2;
	private static final int STATE_ERROR = 3;
	
	private int state;
	private short sslMode;
	private PacketAssembler buffer;
	private Response response;
	private TraceLogger logger;
	
	/**
	 * Sets daemon threads, no linger, and the target host and port, with no SSL mode and no
	 * response yet.
	 */
	public MySqlMessenger(String server, int port) {
		this.config("UseDaemonThreads=true");
		this.setLinger(false);
		this.setRemoteHost(server);
		this.setRemotePort(port);
    	this.buffer = new PacketAssembler();
    	this.response = null;
    	this.sslMode = SSL_NONE;
	}
	
	public void setSslMode(short value) {
		this.sslMode = value;
	}

	public void setLogger(TraceLogger logger) {
		this.logger = logger;
	}
	
	@Override
	public void onConnected(int statusCode, String description) {
		if (this.logger != null) {
			this.logger.log(4, "MySqlMessenger", "Connected"); //$NON-NLS-1$
			this.logger.logInt(5, "MySqlMessenger", "StatusCode: ", statusCode); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logString(5, "MySqlMessenger", "Description: ", description); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
		if (this.logger != null) {
			this.logger.log(4, "MySqlMessenger", "SSLServerAuthentication"); //$NON-NLS-1$
			this.logger.log(5, "MySqlMessenger", "CertEncoded: "); //$NON-NLS-1$
			this.logger.logBytes(5, "MySqlMessenger", certEncoded, -1); //$NON-NLS-1$
			this.logger.logString(5, "MySqlMessenger", "Subject: ", certSubject); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logString(5, "MySqlMessenger", "Issuer: ", certIssuer); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logString(5, "MySqlMessenger", "Status: ", status); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logInt(5, "MySqlMessenger", "Accept: ", accept[0] ? 1 : 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
	
		// accept is a one-element array the caller reads back; in SSL_TRUST mode the certificate
		// is accepted whatever its status, and other modes leave it unchanged.
		if (this.sslMode == SSL_TRUST) {
			if (!accept[0])
				accept[0] = true;
		} 
	}
	
	@Override
	public void onData(byte[] text, boolean eol) {
		if (this.logger != null) {
			this.logger.log(4, "MySqlMessenger", "DataIn"); //$NON-NLS-1$
			this.logger.log(5, "MySqlMessenger", "Length: " + (text == null ? 0 : text.length)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// An assembler DataException sets the error state and is logged rather than thrown.
		synchronized(LOCK) {
			try { 
				if (this.logger != null)
					this.logger.logBytes(100, "MySqlMessenger.FireDataIn", text, -1);	 //$NON-NLS-1$
				this.buffer.append(text);
				if (this.buffer.isComplete())
					this.state = STATE_COMPLETE;
				else if (this.logger != null)
					this.logger.log(100, "MySqlMessenger.FireDataIn", "Waiting for more"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (DataException e) {
				this.state = STATE_ERROR;
				if (this.logger != null)
					this.logger.log(3, "Error: MySqlMessenger.FireDataIn", ExtensionException.describe(e)); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void onConnectionStatus(String connectionEvent, int statusCode, String description) {
		if (this.logger != null) {
			this.logger.log(4, "MySqlMessenger", "ConnectionStatus"); //$NON-NLS-1$
			this.logger.logString(5, "MySqlMessenger", "ConnectionEvent: ", connectionEvent); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logInt(5, "MySqlMessenger", "StatusCode: ", statusCode); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logString(5, "MySqlMessenger", "Description: ", description); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void onDisconnected(int statusCode, String description) {
		if (this.logger != null) {
			this.logger.log(4, "MySqlMessenger", "Disconnected"); //$NON-NLS-1$
			this.logger.logInt(5, "MySqlMessenger", "StatusCode: ", statusCode); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logString(5, "MySqlMessenger", "Description: ", description); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void onError(int errorCode, String description) {
		if (this.logger != null) {
			this.logger.log(4, "MySqlMessenger", "Error"); //$NON-NLS-1$
			this.logger.logInt(5, "MySqlMessenger", "ErrorCode: ", errorCode); //$NON-NLS-1$ //$NON-NLS-2$
			this.logger.logString(5, "MySqlMessenger", "Description: ", description); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void onIdle(int elapsed) {
	}

	@Override
	public void onSslStatus(String message) {
		if (this.logger != null) {
			this.logger.log(4, "MySqlMessenger", "SSLStatus"); //$NON-NLS-1$
			this.logger.log(5, "MySqlMessenger", "Message: " + message); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}		

	public Response receive() throws DataException {
		if (this.logger != null)
			this.logger.log(5, "MySqlMessenger", "Receive Timeout: " + this.getTimeout()); //$NON-NLS-1$ //$NON-NLS-2$

		// checked and set under the lock: a completion onData reports in between is not lost
		synchronized (LOCK) {
			if (this.state != STATE_COMPLETE)
				this.state = STATE_WAITING;
		}

		// An already complete reply skips waiting. A timeout of zero or less sets no deadline, so
		// it waits without limit; 30 sets a deadline 30 seconds after entry, checked before each
		// doEvents call.
		if (this.state == STATE_WAITING) {
			DateUtil timer = null;
			int timeout = this.getTimeout();
			
			if (timeout > 0) {
				timer = DateUtil.now();
				timer.addSeconds(timeout);
			}
			
			// The loop ends only when another path, such as onData, changes the state.
			while (this.state == STATE_WAITING) {
				if (timer != null && timer.compareWith(DateUtil.now()) < 0)
					throw ErrorFactory.create("Receiving", "The operation is timeout.", new Object[0]); //$NON-NLS-1$ //$NON-NLS-2$
				this.doEvents();
			}
		}

		// This is replaced on every call, so getResponse returns it even when nothing was drained,
		// as after an error.
		this.response = new Response(this);

		if (this.state == STATE_COMPLETE)
		{
			if (this.logger != null) 
				this.logger.log(5, "MySqlMessenger", "Receive Begin.");
			
            synchronized (LOCK)
            {
            	// Drains under LOCK so onData cannot append mid-transfer; packet dumps happen only
            	// at logger level 5 or above.
            	this.buffer.drainTo(this.response);
            	if (this.logger != null && this.logger.getLevel() >= 5) {
            		ArrayList lines = response.getPackets();
            		for (int i = 0; i < lines.size(); i++)
            			this.logger.logBytes(5, "MySqlMessenger", (byte[]) lines.get(i), -1);
            	}
            	this.state = STATE_IDLE;
            }
			
			if (this.logger != null)
				this.logger.log(5, "MySqlMessenger", "Receive End.");
		}
		
		return this.response;
	}
	
	/**
	 * Clears leftover assembler bytes before sending so an earlier reply cannot merge into this
	 * one; with getReply it blocks in receive, otherwise it returns null.
	 */
	public Response send(byte[] command, boolean getReply) throws DataException {
		synchronized (LOCK) {
			this.buffer.reset();
		}
		
		if (this.logger != null) {
			this.logger.log(5, "MySqlMessenger", "Send Begin."); //$NON-NLS-1$
			this.logger.log(5, "MySqlMessenger", "Send Data Length: " + command.length); //$NON-NLS-1$
			this.logger.logBytes(5, "MySqlMessenger", command, -1); //$NON-NLS-1$
		}
		
		if (this.logger != null) 
			this.logger.log(5, "MySqlMessenger", "Send Timeout: " + this.getTimeout()); //$NON-NLS-1$ //$NON-NLS-2$

		this.sendBytes(command);

		if (this.logger != null)
			this.logger.log(5, "MySqlMessenger", "Sent Length: " + this.getBytesSent());
		
		if (getReply) {
			if (this.logger != null)
				this.logger.log(5, "MySqlMessenger", "Sent Wait Single Reply.");
		
			return this.receive();
		}
		
		if (this.logger != null)
			this.logger.log(5, "MySqlMessenger", "Send End."); //$NON-NLS-1$
		return null;
	}

	/**
	 * Last Response built by receive, or null before the first one.
	 */
	public Response getResponse() {
		return this.response;
	}
}
