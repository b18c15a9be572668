package DalriNex;

/** Why Connection2 runs a script: its info, the connect/disconnect scripts, schema queries, data, an operation. */
enum RequestType
{
	CALL_INFO, CALL_CONNECT, CALL_DISCONNECT, CALL_TABLE_META, CALL_TABLE_DATA, CALL_OPERATION
}
