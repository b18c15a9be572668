package DalriNex;

/**
 * The checked error of the data engine: a code (the source or title of the error), a message and an optional detail.
 */
class DataException extends Exception
{
	private final String code;
	private final String detail;

	public DataException(String code, String message)
	{
		this(code, message, null);
	}

	public DataException(String code, String message, String detail)
	{
		super(message);
		this.code = code;
		this.detail = detail;
	}

	/** An error whose message is pattern with each {n} replaced by args[n]. */
	static DataException newException(String code, String pattern, Object[] args)
	{
		for (int i = 0; i < args.length; i++) pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		return new DataException(code, pattern);
	}

	public String getCode()
	{
		return code;
	}

	public String getDetail()
	{
		return detail;
	}
}
