package DalriNex;

/** PKCS#8 PrivateKeyInfo: version, key algorithm, the key, and [0] attributes. */
class KeyInfo extends Element
{
	Version version = new Version();
	AlgorithmIdentifier privateKeyAlgorithm = new AlgorithmIdentifier();
	ContentBytes privateKey = new ContentBytes();
	Element attributes = optional(new Element(), 0xa0);

	KeyInfo()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{version, privateKeyAlgorithm, privateKey, attributes};
	}
}
