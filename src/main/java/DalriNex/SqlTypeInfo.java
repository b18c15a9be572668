package DalriNex;

/**
 * A SQL type as a driver writes it: its name with a size, the quoting of its values, and a new instance of it.
 */
abstract class SqlTypeInfo
{
	public abstract String getPrefix();

	public abstract String getTypeName(int size);

	/** The format (for String.format) that quotes a value of the type. */
	public abstract String getQuoteFormat();

	public abstract String formatValue(String name, String value) throws Exception;

	protected abstract SqlTypeInfo newInstance();

	/** The settings the values of this type are formatted with: the type itself. */
	public SqlTypeInfo getSettings()
	{
		return this;
	}
}
