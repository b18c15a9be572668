/*
 * Callbacks for connection events; every one except the incoming connection request names a
 * connection id. The boolean[] accept parameters give the listener an array it can set, so a
 * decision can reach the caller.
 */
package DalriNex;

public interface ConnectionEventListener {
    void fireConnected(String connectionId, int statusCode, String description);

    void fireDisconnected(String connectionId, int statusCode, String description);

    void fireError(String connectionId, int errorCode, String description);

    void fireLogs(int logLevel, String message, int logType, String connectionId, String[] details, byte[] data);

    void fireSSLClientAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

    void fireVariableChanged(String connectionId, String name, String value);

    void fireReceived(String connectionId, byte[] data);

    void fireSent(String connectionId, byte[] data);

    void fireConnectionRequest(String address, int port, boolean[] accept);
}
