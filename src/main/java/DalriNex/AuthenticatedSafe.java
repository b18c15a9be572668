package DalriNex;

/** PKCS#12 AuthenticatedSafe: a SEQUENCE OF ContentInfo. */
class AuthenticatedSafe extends Element
{
	AuthenticatedSafe()
	{
		tag = 0x30;
	}

	@Override
	protected Element createElement()
	{
		return new ContentInfo();
	}
}
