package DalriNex;

/**
 * A DataException raised when a connection or its transport fails.
 */
class ConnectionException extends DataException
{
	public ConnectionException(String message)
	{
		super("ConnectionException", message);
	}

	public ConnectionException(Exception cause)
	{
		this(ExtensionException.describe(cause));
		initCause(cause);
	}
}
