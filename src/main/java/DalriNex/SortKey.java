package DalriNex;

/** A CsvParser sort key: a column and its direction. */
class SortKey
{
	private int columnIndex;
	private boolean ascending;

	public SortKey(int columnIndex, boolean ascending)
	{
		this.columnIndex = columnIndex;
		this.ascending = ascending;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public boolean isAscending()
	{
		return ascending;
	}
}
