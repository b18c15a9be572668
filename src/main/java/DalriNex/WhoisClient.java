/*
 * Wraps a WhoisClient2, forwarding property reads, writes and actions to it, and relays the
 * client's status, trace, warning and error events to an optional listener. Setters catch
 * ExtensionException and rethrow a new ExtensionException built from it. Several names map to
 * other client members: the host name is the whois server, the domain is the response, the buffer
 * is the registrar server, and setUserName runs a query.
 */
package DalriNex;

public class WhoisClient implements ClientEvents {

	// the actual client
	private WhoisClient2 client = null;

	// the listener that handles output from the client (may be null)
	private ClientEvents listener = null;

	public WhoisClient() {
		this(null);
	}

	public WhoisClient(ClientEvents listener) {
		this.listener = listener;
		try {

			// The wrapper passes itself as both arguments, so the client's events arrive at the
			// handlers below.
			client = new WhoisClient2(this, this);
			// initializing is true only while the defaults are applied. The catch swallows any
			// setter failure, so the flag is still cleared afterwards.
			client.initializing = true;

			// set default values for class properties
			client.setAutoDetect(false);
			client.setWhoisServer("whois.internic.net");
			client.setRegistrarServer("");
			client.setMaxLength(60);
		} catch(ExtensionException ex) {}
		client.initializing = false;
	}

	// listener

	public void setListener(ClientEvents listener) {
		// The new listener, or null, applies from the next event on.
		this.listener = listener;
	}

	// client-specific methods

	public String getHostName() {
		return client.getWhoisServer();
	}
	public void setHostName(String value) {
		try {
			client.setWhoisServer(value);
		} catch(ExtensionException ex) {
			// ExtensionException is unchecked here, since this method declares no throws, so
			// callers see the same type rewrapped.
			throw new ExtensionException(ex);
		}
	}

	public String getDomain() {
		return client.getResponse();
	}

	public void setProxyType(int value) {
		try {
			client.getProxy().setType(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public int getProxyType() {
		return client.getProxy().getType();
	}

	public String getProxyTypeName() {
		try {
			// Codes 0 to 3 map to NONE, TUNNEL, SOCKS4 and SOCKS5. Any other code throws, and the
			// catch wraps that exception again.
			int type = getProxyType();
			switch(type) {
				case (0):
					return "NONE";
				case (1):
					return "TUNNEL";
				case (2):
					return "SOCKS4";
				case (3):
					return "SOCKS5";
			}
			throw new ExtensionException("The Enum value '" + type + "' is invalid.");
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public void setProxyTypeName(String value) {
		try {
			// Matching is case-insensitive. A null or unknown name throws, and the proxy is left
			// unchanged.
			if(value == null) throw new ExtensionException("The Enum string value can't be null.");
			if(value.equalsIgnoreCase("NONE")) setProxyType(0);
			else
			if(value.equalsIgnoreCase("TUNNEL")) setProxyType(1);
			else
			if(value.equalsIgnoreCase("SOCKS4")) setProxyType(2);
			else
			if(value.equalsIgnoreCase("SOCKS5")) setProxyType(3);
			else
			throw new ExtensionException("The Enum string value '" + value + "' is invalid.");
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public String getProxyServer() {
		return client.getProxy().getHost();
	}
	public void setProxyServer(String value) {
		try {
			client.getProxy().setHost(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	public String getProxyPassword() {
		return client.getProxy().getPassword();
	}
	public void setProxyPassword(String value) {
		try {
			client.getProxy().setPassword(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public int getProxyPort() {
		return client.getProxy().getPort();
	}
	public void setProxyPort(int value) {
		try {
			client.getProxy().setPort(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public String getProxyUser() {
		return client.getProxy().getUser();
	}
	public void setProxyUser(String value) {
		try {
			client.getProxy().setUser(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	public boolean isConnected() {
		// Returns the client's isIdle result directly.
		return client.isIdle();
	}

	public String getCharset() {
		return client.getCharset();
	}
	public void setCharset(String value) {
		try {
			client.setCharset(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	/**
	 * Reads and writes the registrar server, which the constructor sets to an empty string.
	 */
	public String getBuffer() {
		return client.getRegistrarServer();
	}
	public void setBuffer(String value) {
		try {
			client.setRegistrarServer(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	public String getProperty(String name) {
		try {
			// Returns the client's config result for the given name.
			return client.config(name);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	public void setUserName(String name) {
		try {
			// Runs a client query with the given name; nothing is stored.
			client.query(name);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	public int getTimeout() {
		return client.getTimeout();
	}
	public void setTimeout(int value) {
		try {
			client.setTimeout(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	public int getMaxLength() {
		return client.getMaxLength();
	}
	public void setMaxLength(int value) {
		try {
			client.setMaxLength(value);
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	public void open() {
		try {
			client.connect();
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public void close() {
		try {
			client.disconnect();
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public void shutdown() {
		try {
			// This is the only method here that tolerates a null client.
			if(client != null)  client.shutdown();
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}
	public void start() {
		try {
			// Each call runs the client with a new WhoisRequest.
			client.run(new WhoisRequest());
		} catch(ExtensionException ex) {
			throw new ExtensionException(ex);
		}
	}

	// ClientEvents implementations
	public void onStatus(int code, String message) {
		// Events are dropped when no listener is set.
		if(listener != null) listener.onStatus(code, message);
	}
	public void onTrace(String line, int lineType, String message) {
		if(listener != null) listener.onTrace(line, lineType, message);
	}
	public void onWarning(int code, String message) {
		if(listener != null) listener.onWarning(code, message);
	}
	public void onError(int code, String message) {
		if(listener != null) listener.onError(code, message);
	}
}
