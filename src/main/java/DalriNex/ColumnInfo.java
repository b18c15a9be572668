package DalriNex;

/**
 * A column of a parsed SELECT list: its output name, the column it reads (table; "*" for all columns), whether it
 * is a column, a constant or a formula, and the constant's value as a term.
 */
class ColumnInfo
{
	public String name;
	public String table;
	public ExpressionType type = ExpressionType.Column;
	public Term sqlType;

	public ColumnInfo(String name, String table)
	{
		this.name = name;
		this.table = table;
	}

	public String getName()
	{
		return name;
	}
}
