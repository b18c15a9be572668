package DalriNex;

/** PKCS#12 MacData: the MAC, its salt and the iteration count (default 1). */
class MacData extends Element
{
	DigestInfo mac = new DigestInfo();
	ContentBytes macSalt = new ContentBytes();
	Version iterations = optional(new Version(), 2);

	MacData()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{mac, macSalt, iterations};
	}
}
