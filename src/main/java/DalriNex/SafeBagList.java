package DalriNex;

/** PKCS#12 SafeContents: a SEQUENCE OF SafeBag. */
class SafeBagList extends Element
{
	SafeBagList()
	{
		tag = 0x30;
	}

	@Override
	protected Element createElement()
	{
		return new Pkcs12SafeBag();
	}
}
