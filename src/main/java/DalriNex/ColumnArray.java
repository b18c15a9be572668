package DalriNex;

/** The columns of a table, as a COM_FIELD_LIST answer lists them. */
class ColumnArray
{
	private final ColumnDefinition[] columns;

	public ColumnArray(ColumnDefinition[] columns)
	{
		this.columns = columns;
	}

	public ColumnDefinition[] getColumns()
	{
		return columns;
	}
}
