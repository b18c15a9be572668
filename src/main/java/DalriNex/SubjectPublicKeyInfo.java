package DalriNex;

/** X.509 SubjectPublicKeyInfo: the key algorithm and the key as a BIT STRING. */
class SubjectPublicKeyInfo extends Element
{
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	BitStringElement subjectPublicKey = new BitStringElement();

	SubjectPublicKeyInfo()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{algorithm, subjectPublicKey};
	}
}
