package DalriNex;

/** A column of an ORDER BY list. */
class SortItem
{
	public String columnName;
	public boolean descending;

	public SortItem(String columnName, boolean descending)
	{
		this.columnName = columnName;
		this.descending = descending;
	}
}
