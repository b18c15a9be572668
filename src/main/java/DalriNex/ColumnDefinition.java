package DalriNex;

/**
 * A column of a MySQL result set, as sent in its column definition packet.
 */
class ColumnDefinition
{
	private String catalog;
	private String schema;
	private String table;
	private String originalTable;
	private String name;
	private String originalName;
	private int charsetIndex;
	private CharsetInfo charset;
	private short type;
	private short flags;
	private int length;
	private byte decimals;
	private String defaultValue;

	public ColumnDefinition()
	{
	}

	/** A column the wire server sends: names, charset, display length, type code, flags and decimals. */
	public ColumnDefinition(String name, String table, String originalTable, String columnName, String originalName,
		int charsetIndex, int length, int type, int flags, int decimals)
	{
		setNames("def", null, table, originalTable, name, originalName, charsetIndex);
		setTypeInfo((byte) type, (short) flags, length, (byte) decimals);
	}

	static ColumnDefinition copyOf(ColumnDefinition c)
	{
		return withAlias(c, c.name, c.name);
	}

	/** A copy under another name. */
	static ColumnDefinition withAlias(ColumnDefinition c, String name, String columnName)
	{
		return new ColumnDefinition(name, c.table, c.originalTable, columnName, c.originalName, c.charsetIndex, c.length,
			c.type, c.flags, c.decimals);
	}

	public void setNames(String catalog, String schema, String table, String originalTable, String name,
		String originalName, int charsetIndex)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.originalTable = originalTable;
		this.name = name;
		this.originalName = originalName;
		this.charsetIndex = charsetIndex;
	}

	/** Type code, column flags (2 = primary key, 512 = auto increment), display length and decimals. */
	public void setTypeInfo(byte type, short flags, int length, byte decimals)
	{
		this.type = (short) (type & 0xff);
		this.flags = flags;
		this.length = length;
		this.decimals = decimals;
	}

	public void setDefaultValue(String value, int length)
	{
		this.defaultValue = value;
	}

	public boolean hasName(String value)
	{
		return name != null && name.equalsIgnoreCase(value);
	}

	public String getCatalog() { return catalog; }
	public String getTable() { return table; }
	public String getOriginalTable() { return originalTable; }
	public String getName() { return name; }
	public String getOriginalName() { return originalName; }
	public int getCharsetIndex() { return charsetIndex; }
	public CharsetInfo getCharset() { return charset; }
	public void setCharset(CharsetInfo value) { charset = value; }
	public short getType() { return type; }
	public int getFlags() { return flags & 0xffff; }
	public int getDisplayLength() { return length; }
	public int getDecimals() { return decimals; }
	/** The default value the server sent with the column (COM_FIELD_LIST), else the name of the column's type. */
	public String getDefaultValue() { return defaultValue == null || defaultValue.isEmpty() ? ProcedureMetaData.mapTypeName(type) : defaultValue; }
	public boolean isPrimaryKey() { return (flags & 2) != 0; }
	public boolean isAutoIncrement() { return (flags & 512) != 0; }
}
