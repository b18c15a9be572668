package DalriNex;

/** An X.509 certificate. */
class Certificate2 extends Element
{
	TbsCertificate tbsCertificate = new TbsCertificate();
	AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
	BitStringElement signatureValue = new BitStringElement();

	Certificate2()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{tbsCertificate, signatureAlgorithm, signatureValue};
	}
}
