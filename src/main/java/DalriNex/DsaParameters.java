package DalriNex;

/** DSA domain parameters p, q, g. */
class DsaParameters extends Element
{
	IntegerElement p = new IntegerElement();
	IntegerElement q = new IntegerElement();
	IntegerElement g = new IntegerElement();

	DsaParameters()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{p, q, g};
	}
}
