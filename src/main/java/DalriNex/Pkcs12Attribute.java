package DalriNex;

/** A PKCS#9 attribute (as in PKCS#12 bag attributes): its type and a SET OF values. */
class Pkcs12Attribute extends Element
{
	ObjectIdentifier type = new ObjectIdentifier();
	Element values = new Element(0x31)
	{
		@Override
		protected Element createElement()
		{
			return new Element();
		}
	};

	Pkcs12Attribute()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{type, values};
	}
}
