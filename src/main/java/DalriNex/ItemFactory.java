package DalriNex;

/** Makes empty rows. */
class ItemFactory
{
	static SchemaRow createItem()
	{
		return new ResultRowImpl(new RsbItem());
	}
}
