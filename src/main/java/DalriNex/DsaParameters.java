package DalriNex;

/** DSA domain parameters p, q, g. */
class DsaParameters extends Element
{
	ODataListOptions p = new ODataListOptions();
	ODataListOptions q = new ODataListOptions();
	ODataListOptions g = new ODataListOptions();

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
