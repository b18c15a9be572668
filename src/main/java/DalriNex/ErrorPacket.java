package DalriNex;

/**
 * The ERR packet of a MySQL server: error number, SQL state and message.
 */
class ErrorPacket extends AbstractValue
{
	private short errorCode;
	private String sqlState;
	private String message;

	public void setValues(short errorCode, String sqlStateMarker, String sqlState, String message)
	{
		this.errorCode = errorCode;
		this.sqlState = sqlState;
		this.message = message;
	}

	public short getErrorCode()
	{
		return errorCode;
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
