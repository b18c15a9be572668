package DalriNex;

/** What the session tells of its string columns: the values the columns rowset gives them (size, precision, scale). */
class ColumnContext
{
	private int columnSize;
	private int precision;
	private int scale;

	public ColumnContext(int columnSize, int precision, int scale)
	{
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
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
}
