package DalriNex;

/**
 * A message of the language service: text with placeholders that format replaces by values.
 */
class Evaluable
{
	private final String text;

	public Evaluable(String text)
	{
		this.text = text;
	}

	/** The text with each placeholder replaced by the value at the same index. */
	public String format(String[] placeholders, String[] values)
	{
		String message = text;
		for (int i = 0; placeholders != null && i < placeholders.length; i++)
		{
			message = message.replace(placeholders[i], values != null && i < values.length && values[i] != null ? values[i] : "");
		}
		return message;
	}
}
