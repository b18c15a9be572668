package DalriNex;

/**
 * A parameter of a MySQL client statement: its kind (1 input, 2 output, 3 input and output, 6 return value), its MySQL type code,
 * its name and its value.
 */
class ParameterInfo
{
	private final int kind;
	private final int dataType;
	private final String name;
	private final String value;
	private int columnSize = -1;
	private int precision = -1;
	private int scale = -1;

	ParameterInfo(int kind, int dataType, String name, String value)
	{
		this.kind = kind;
		this.dataType = dataType;
		this.name = name;
		this.value = value;
	}

	/** A parameter as a procedure declares it (kind 1 IN, 2 OUT, 3 INOUT, 6 return value); -1 for a size it lacks. */
	ParameterInfo(int kind, int dataType, String name, int columnSize, int precision, int scale)
	{
		this(kind, dataType, name, null);
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
	}

	public int getDirection()
	{
		return kind;
	}

	public int getType()
	{
		return dataType;
	}

	public int getColumnSize()
	{
		return columnSize;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}

	public String getName()
	{
		return name;
	}

	/** The value as SQL text: NULL, or the value with quotes and backslashes escaped. */
	public String getValue()
	{
		return value == null ? "NULL" : value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/** Whether the parameter is OUT or INOUT: the call passes it as a variable and reads it back. */
	public boolean isOutput()
	{
		return kind == 2 || kind == 3;
	}

	/**
	 * Whether the value goes in quotes: a non-null value that is not a number, decimal or bit, or whose text is not
	 * a plain number or boolean.
	 */
	public boolean isQuoted()
	{
		return value != null && (MysqlPackets.getScale(dataType) != 0 && dataType != 4 && dataType != 5
			&& dataType != 16 && dataType != 246 || !value.matches("(?i)[-+]?[0-9.]+(e[-+]?[0-9]+)?|true|false"));
	}

	public boolean matches(String other)
	{
		return name != null && name.equalsIgnoreCase(other);
	}
}
