package DalriNex;

/**
 * Base of the values parsed from a MySQL packet; keeps the reader they were parsed with.
 */
class AbstractValue
{
	protected PacketReader reader;

	public void setReader(PacketReader reader)
	{
		this.reader = reader;
	}
}
