package DalriNex;

/** A receiver of the rows an operation writes. */
interface ProfileSource
{
	void addRow(SchemaRow row) throws DataException;
}
