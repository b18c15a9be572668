/*
 * Declares the event callbacks a stream client implements. These cover connection and
 * disconnection, status lines, errors, headers, redirects, cookies, server certificate checks,
 * messages, and transfer start, progress and end. Implementations receive each event as it occurs,
 * along with its codes, text or data chunk.
 */
package DalriNex;

public interface StreamListener {

  void onConnected(int status, String description);

  void onConnectionStatus(String line, int state, String reply);

  void onDisconnected(int state, String text);

  void onEndTransfer(int errorCode);

  void onError(int errorCode, String warning);

  void onHeader(String name, String value);

  void onRedirect(String reserved, boolean keysOnly[]);

  void onSetCookie(String cfIdentifier, String cType, String id
      , String reserved, String format, boolean flag);

  void onSslServerAuthentication(byte[] rowKey, String cfIdentifier, String colIdentifier
      , String name, boolean hasNulls[]);

  void onMessage(String content);

  void onStartTransfer(int itemCount);

  void onStatus(String cfKey, int colCount, String colKey);

  void onTransfer(int state, long value, int rowCount, byte[] chunk);
}
