package DalriNex;

/**
 * The unchecked error of the component libraries: a numeric code and a message.
 */
class ExtensionException extends RuntimeException
{
	private final int code;

	public ExtensionException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ExtensionException(String message)
	{
		this(0, message);
	}

	public ExtensionException(Throwable cause)
	{
		this(cause, 0, describe(cause));
	}

	public ExtensionException(Throwable cause, String message)
	{
		this(cause, 0, message);
	}

	public ExtensionException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/** The text of an error: its message, or its class name where it has none. */
	public static String describe(Throwable t)
	{
		if (t == null) return "";
		String message = t.getMessage();
		return message == null || message.length() == 0 ? t.getClass().getName() : message;
	}
}
