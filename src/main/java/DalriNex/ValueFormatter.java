package DalriNex;

/**
 * Formats a value as a SQL literal of a type: NULL, or the type's prefix and its quoted, escaped value.
 */
final class ValueFormatter
{
	private ValueFormatter() {}

	static String format(String name, String value, SqlTypeInfo type)
	{
		if (value == null)
			return "NULL";
		return type.getPrefix() + String.format(type.getQuoteFormat(), value.replace("\\", "\\\\").replace("\"", "\\\""));
	}
}
