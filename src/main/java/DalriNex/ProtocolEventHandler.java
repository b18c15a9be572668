/*
 * A callback interface, extending ValueSource, with one send method for each kind of message a
 * protocol handler emits: errors, status with row counts, parameter lists, column and row
 * descriptors, acks and closes by payload id, key-value pairs, data chunks, warnings, flags and
 * notices.
 */
package DalriNex;

public interface ProtocolEventHandler extends ValueSource
{
	public void sendErrorMessage(int severity, String message);
	public void sendStatus(String message, int rowsAffected, String error);
	public void sendParameterList(String message, String[] parameters);
	public void sendColumnDefinitions(String catalog, String table, String[] names, String[] types);
	public void sendAck(int ackedPayloadId);
	public void sendClose(int payloadId);
	public void sendStatusWithCode(String message, int rowsAffected, String error);
	public void sendKeyValue(String keyName, String value);
	public void sendRowDescriptor(String catalogName, String schemaName, String objectName, String columnName, String controlType, boolean readonly);
	public void sendDataPacket(int payloadId, long offset, int length, byte[] bytes);
	public void sendWarning(int errNo, String message);
	public void sendFlags(String message, boolean[] flags);
	public void sendNotice(int level, String message);
}
