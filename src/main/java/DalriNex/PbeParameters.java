package DalriNex;

/** PKCS#12 PBE parameters: salt and iteration count. */
class PbeParameters extends Element
{
	ContentBytes salt = new ContentBytes();
	Version iterations = new Version();

	PbeParameters()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{salt, iterations};
	}
}
