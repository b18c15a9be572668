package DalriNex;

/**
 * Builds the errors of the engine from a title and a message with {0}, {1}... placeholders.
 */
final class ErrorFactory
{
	private ErrorFactory() {}

	public static DataException create(String title, String message, Object... args)
	{
		return new DataException(title, format(message, args));
	}

	/** The text of an error message (the messages are kept in English). */
	public static String message(String text)
	{
		return text;
	}

	public static String format(String message, Object[] args)
	{
		for (int i = 0; args != null && i < args.length; i++)
		{
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return message;
	}
}
