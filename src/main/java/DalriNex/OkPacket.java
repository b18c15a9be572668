package DalriNex;

/**
 * The OK packet of a MySQL server: affected rows, last insert id, status, warnings and info text.
 */
class OkPacket extends AbstractValue
{
	private int affectedRows;
	private int lastInsertId;

	public void setValues(int affectedRows, int lastInsertId, short status, short warnings, String info)
	{
		this.affectedRows = affectedRows;
		this.lastInsertId = lastInsertId;
	}

	public int getAffectedRows()
	{
		return affectedRows;
	}

	public int getLastInsertId()
	{
		return lastInsertId;
	}
}
