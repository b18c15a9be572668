package DalriNex;

/**
 * A MySQL error as the server sends it in an ERR packet: error number, SQL state and message.
 */
class ExceptionUtil
{
	public static final ExceptionUtil ACCESS_DENIED = new ExceptionUtil(1045, "28000", "Access denied.");
	public static final ExceptionUtil PROTOCOL_ERROR = new ExceptionUtil(1043, "08S01", "Bad handshake.");
	public static final ExceptionUtil INTERNAL_ERROR = new ExceptionUtil(1105, "HY000", "Unknown error.");

	private final int code;
	private final String sqlState;
	private final String message;

	ExceptionUtil(int code, String sqlState, String message)
	{
		this.code = code;
		this.sqlState = sqlState;
		this.message = message;
	}

	/** The same error with another message. */
	public ExceptionUtil withMessage(String message)
	{
		return new ExceptionUtil(code, sqlState, message);
	}

	public int getCode()
	{
		return code;
	}

	public String getSqlState()
	{
		return sqlState;
	}

	public String getMessage()
	{
		return message;
	}
}
