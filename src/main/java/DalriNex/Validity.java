package DalriNex;

/** X.509 Validity. */
class Validity extends Element
{
	UtcTime notBefore = new UtcTime();
	UtcTime notAfter = new UtcTime();

	Validity()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{notBefore, notAfter};
	}
}
