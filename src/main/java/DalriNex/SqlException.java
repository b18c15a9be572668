package DalriNex;

/**
 * The error of the MySQL protocol and SQL layers: a numeric code and a message; a DataException whose code is
 * the number as text.
 */
class SqlException extends DataException
{
	public SqlException(int number, String message)
	{
		super(String.valueOf(number), message);
	}
}
