package DalriNex;

/** AttributeTypeAndValue of a distinguished name: an OID and a string value. */
class AttributeValuePair extends Element
{
	ObjectIdentifier type = new ObjectIdentifier();
	Element value = new Element(19);

	AttributeValuePair()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{type, value};
	}
}
