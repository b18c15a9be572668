package DalriNex;

/** A result set with no columns or rows; sized: the count of the records a statement affected. */
class MemoryResultSet extends ResultSetBase
{
	public MemoryResultSet()
	{
	}

	public MemoryResultSet(int rowCount)
	{
		recordsAffected = rowCount;
	}
}
