package DalriNex;

/** Keeps the value of one column of the first row written to it. */
class ResultValue implements ProfileSource
{
	public String column = null;
	public String value = null;

	public void addRow(SchemaRow row) throws DataException
	{
		if (value == null) value = row.getValue(column);
	}
}
