package DalriNex;

/** DigestInfo: a digest algorithm and the digest. */
class DigestInfo extends Element
{
	AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
	ContentBytes digest = new ContentBytes();

	DigestInfo()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{digestAlgorithm, digest};
	}
}
