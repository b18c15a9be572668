package DalriNex;

/** Keeps the first value of the first row written to it. */
class ResultHolder implements ProfileSource
{
	public String value = null;

	public void addRow(SchemaRow row) throws DataException
	{
		if (value != null) return;
		String[] keys = row.getKeys("*");
		if (keys.length > 0) value = row.getValue(keys[0]);
	}
}
