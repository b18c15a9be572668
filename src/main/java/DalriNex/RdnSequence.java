package DalriNex;

/** An X.501 Name: a SEQUENCE OF relative distinguished names. */
class RdnSequence extends Element
{
	RdnSequence()
	{
		tag = 0x30;
	}

	@Override
	protected Element createElement()
	{
		return new Rdn();
	}
}
