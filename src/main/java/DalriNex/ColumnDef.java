package DalriNex;

/** A column of a temp table: its name, engine type (string, int, ...), size, and the SQL type it is created with. */
class ColumnDef
{
	private final String name;
	private final String type;
	private final int size;
	private String sqlType;

	public ColumnDef(String name, String type, int size)
	{
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public int getSize()
	{
		return size;
	}

	public String getSqlType()
	{
		return sqlType;
	}

	public void setSqlType(String sqlType)
	{
		this.sqlType = sqlType;
	}
}
