/*
 * Runs one SQL statement or stored-procedure call over a ConnectionSettings target. Callers add
 * parameters and text through the send… methods, then call executeQuery, executeWith or
 * executeUpdate; for procedures, executeNext fetches what follows. The executor is created on the
 * first send or execute: a StoredProcedureCommand for MODE_PREPARED, a StatementExecutor
 * otherwise. Mode and call text only matter until that moment.
 */
package DalriNex;

public class StatementRunner
{
	public static final int MODE_SIMPLE = 1;
	public static final int MODE_PREPARED = 4;
	/**
	 * Holds the call text passed to the constructor, which is handed to the executor when it is
	 * created.
	 */
	private ConfigValue properties = new ConfigValue();
	private int mode;
	private ConnectionSettings connection;
	private TraceLogger settings;
	private QueryResult2 result;
	private StatementExecutor handler;
	private StatementExecutor simpleHandler;
	private StoredProcedureCommand preparedHandler;

	/**
	 * A null conn is allowed here, but creating the executor later reads conn.getTarget().
	 */
	public StatementRunner(String callSyntax, int type, ConnectionSettings conn)
	{
		properties.setValue(callSyntax);
		mode = type;
		connection = conn;
		settings = (conn == null) ? null : conn.getActiveLog();
	}

	public ConnectionSettings getConnection()
	{
		return connection;
	}

	public QueryResult2 executeQuery() throws DataException
	{
		return executeWith(false);
	}

	/**
	 * Each call replaces result with a fresh QueryResult2 that the executor fills; the object
	 * returned by an earlier call is no longer updated.
	 */
	public QueryResult2 executeWith(boolean dupCursor) throws DataException
	{
		result = new QueryResult2();
		run(false, dupCursor);
		return result;
	}

	/** After an answer with a procedure's own rows, runs the rest of the call: the OUT values read back; null when nothing is left. */
	public QueryResult2 executeNext() throws DataException
	{
		return handler.executeNext(result) ? result : null;
	}

	/**
	 * Returns the "AffectedRows" value only for an OK result; any other result gives 0.
	 */
	public int executeUpdate() throws DataException
	{
		QueryResult2 res = executeQuery();

		if (res.isOkResult())
			return res.getIntByName("AffectedRows");

		return 0;
	}

	/**
	 * Packet type 1 with field type 254; sendTyped uses the same packet type with a field type
	 * chosen by the caller.
	 */
	public void sendQuery(String paramName, String paramValue) throws DataException
	{
		dispatch(1, 254, paramName, paramValue);
	}

	public void sendTyped(String paramName, int paramType, String paramValue) throws DataException
	{
		dispatch(1, paramType, paramName, paramValue);
	}

	/**
	 * Text and commands carry no name/value pair: the text goes in the name slot with field type
	 * -1 and a null value.
	 */
	public void sendText(String text) throws DataException
	{
		dispatch(2, -1, text, null);
	}

	/** An INOUT parameter of a stored procedure: its value goes in the variable that the call reads and sets. */
	public void sendInOut(String paramName, String paramValue) throws DataException
	{
		dispatch(3, 254, paramName, paramValue);
	}

	public void sendCommand(String commandText) throws DataException
	{
		dispatch(6, -1, commandText, null);
	}

	/**
	 * Parameters go to the executor in call order, so send calls must be made in the order the
	 * statement expects.
	 */
	private void dispatch(int packetType, int fieldType, String paramName, String paramValue) throws DataException
	{
		ensureHandler();
		handler.addParameter(packetType, fieldType, paramName, paramValue);
	}

	// Creates the executor lazily, picking the prepared one for MODE_PREPARED
	private void ensureHandler()
	{
		if (handler == null)
		{
			if (mode == MODE_PREPARED)
			{
				preparedHandler = new StoredProcedureCommand();
				preparedHandler.initialize(connection.getTarget(), properties.getValue(), settings);
				handler = preparedHandler;
			}
			else
			{
				simpleHandler = new StatementExecutor();
				simpleHandler.initialize(connection.getTarget(), properties.getValue(), settings);
				handler = simpleHandler;
			}
		}
	}

	/**
	 * Every caller here passes doFinish false, so executeAndFinish runs; the result is reset first
	 * so no state from a previous run remains.
	 */
	private void run(boolean doFinish, boolean duplicateCursor) throws DataException
	{
		ensureHandler();
		result.resetState();

		if (doFinish)
			handler.finishResult(result);
		else
			handler.executeAndFinish(result, duplicateCursor);
	}
}
