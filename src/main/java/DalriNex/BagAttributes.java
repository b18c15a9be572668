package DalriNex;

/** The attributes of a PKCS#12 SafeBag: a SET OF attributes, written only when it holds one. */
class BagAttributes extends Element
{
	BagAttributes()
	{
		tag = 0x31;
		present = false;
	}

	@Override
	protected Element createElement()
	{
		return new Pkcs12Attribute();
	}

	@Override
	public void add(Element item)
	{
		super.add(item);
		present = true;
	}
}
