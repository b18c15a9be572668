/*
 * Holds firewall or proxy connection settings. Every setter except setConnected, setProxyScheme
 * and setProxyToken refuses changes while connected, with error 211. The guarded string setters
 * turn null into an empty string. Setting the user or the password recomputes authorization, so a
 * value given directly through setAuthorization is replaced by the next such call. setConnected is
 * what switches the lock on and off.
 */
package DalriNex;

public class FirewallSettings extends NodeBase {
  private boolean connected = false;
  private String authorization = "";
  private String host = "";
  private String password = "";
  private int port = 0;
  private int type = 0;
  private String user = "";
  private boolean autoDetect = false;
  private String proxyScheme = "";
  private String proxyToken = "";

  public String getAuthorization() {
    return authorization;
  }
  public String getHost() {
    return host;
  }
  public String getPassword() {
    return password;
  }
  public int getPort() {
    return port;
  }
  public int getType() {
    return type;
  }
  public String getUser() {
    return user;
  }
  public boolean isConnected() {
    return connected;
  }
  public boolean isAutoDetect() {
    return autoDetect;
  }
  public String getProxyScheme() {
    return proxyScheme;
  }
  public String getProxyToken() {
    return proxyToken;
  }

  public void setAuthorization(String value) throws ExtensionException {
    if (connected) throw new ExtensionException(211,
        "Cannot change Firewall Authorization while connected.");
    // Changing user or password later overwrites this value through encodeCredentials.
    authorization = value != null? value: "";
  }

  public void setHost(String value) {
    if (connected) throw new ExtensionException(211,
        "Cannot change Firewall Host while connected.");
    host = value != null? value: "";
  }

  public void setPassword(String value) {
    if (connected) throw new ExtensionException(211,
        "Cannot change Firewall Password while connected.");
    password = value != null? value: "";
    encodeCredentials();
  }

  public void setPort(int value) {
    if (connected) throw new ExtensionException(211,
        "Cannot change Firewall Port while connected.");
		port = value;
  }

  public void setType(int value) {
    if (connected) throw new ExtensionException(211,
        "Cannot change Firewall Type while connected.");
	type = value;
	// A port already set is kept; otherwise type 1 defaults to 80 and any other type to 1080.
	if (port == 0) port = (value == 1) ? 80 : 1080;
  }

  public void setUser(String value) {
    if (connected) throw new ExtensionException(211,
        "Cannot change Firewall User while connected.");
    user = value != null? value: "";
    encodeCredentials();
  }

  public void setAutoDetect(boolean value) {
    // True is rejected with error 702 before the connected check runs, so false is the only value
    // that can be stored.
    if (value) throw new ExtensionException(702,
        "Automatic firewall detection functionality is not available in Java.");
    if (connected) throw new ExtensionException(211,
        "Cannot change Firewall AutoDetect while connected.");
	autoDetect = value;
  }

  public void setProxyScheme(String value) {
    // Unlike the other setters, there is no connected check here and null is stored as given.
    proxyScheme = value;
  }

  public void setProxyToken(String value) {
    proxyToken = value;
  }

  /**
   * Builds the text user:password and runs it through HexCodec with format 1 and conversion 2. The
   * result becomes the authorization string.
   */
  private void encodeCredentials() {
    // Both parts must be empty to clear authorization; with only a user bob, the text bob: is
    // still encoded.
    if (user.length() == 0 && password.length() == 0) {
	authorization = "";
      } else {
		HexCodec encoder = new HexCodec(null, new Object());
		encoder.format = 1;
        encoder.setInput(Encoding.toBytes((user + ":" + password)));
		try {
          encoder.convert(2);
        } catch (ExtensionException ex) {
          // Encoding errors are ignored.
	}
	authorization = Encoding.toText(encoder.getOutput());
	}
  }

	public void setConnected(boolean value)
	{
		connected = value;
	}

}
