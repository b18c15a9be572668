package DalriNex;

/** A PKCS#9 attribute (as in PKCS#12 bag attributes): its type and a SET OF values. */
class StandardBase extends Element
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

	StandardBase()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{type, values};
	}
}
