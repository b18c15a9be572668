package DalriNex;

/** A DSA signature: the SEQUENCE of r and s. */
class DsaSignature extends Element
{
	ODataListOptions r = new ODataListOptions();
	ODataListOptions s = new ODataListOptions();

	DsaSignature()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{r, s};
	}
}
