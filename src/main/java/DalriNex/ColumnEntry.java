package DalriNex;

/** A column of a statement's schema: the column row (ColumnName, DataType, ColumnSize, IsKey) and the select item it came from. */
class ColumnEntry
{
	private final SchemaRow row;
	public ColumnInfo columnInfo;

	public ColumnEntry(SchemaRow row)
	{
		this.row = row;
	}

	public SchemaRow getRow()
	{
		return row;
	}

	public String getName()
	{
		return row.get("ColumnName");
	}

	/** The name of the column in the cache table. */
	public String getColumnName()
	{
		return getName();
	}

	public String getDataType()
	{
		return StringUtil.orDefault(row.get("DataType"), "string");
	}

	public int getSize()
	{
		return StringUtil.parseInt(row.get("ColumnSize"), 0);
	}

	public boolean isKey()
	{
		return StringUtil.parseBool(row.get("IsKey"), false);
	}

	public boolean isPrimaryKey()
	{
		return isKey();
	}

	public ColumnEntry copy()
	{
		ColumnEntry c = new ColumnEntry(row);
		c.columnInfo = columnInfo;
		return c;
	}
}
