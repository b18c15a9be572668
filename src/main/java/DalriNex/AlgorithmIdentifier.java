package DalriNex;

/** AlgorithmIdentifier: an OID and its parameters (NULL unless set; left out where not present). */
class AlgorithmIdentifier extends Element
{
	ObjectIdentifier algorithm = new ObjectIdentifier();
	Element parameters = new Element(5);

	AlgorithmIdentifier()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{algorithm, parameters};
	}

	@Override
	protected int decodeContents(byte[] bytes, int pos)
	{
		pos = algorithm.decode(bytes, pos);
		if (!algorithm.decoded)
			return pos;
		parameters.setPresent(pos < end);
		if (parameters.isPresent())
			pos = parameters.decode(bytes, pos);
		return endDecode(bytes, pos);
	}
}
