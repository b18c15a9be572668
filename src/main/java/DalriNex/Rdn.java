package DalriNex;

/** A relative distinguished name: a SET OF type and value pairs. */
class Rdn extends Element
{
	Rdn()
	{
		tag = 0x31;
	}

	@Override
	protected Element createElement()
	{
		return new AttributeValuePair();
	}
}
