package DalriNex;

/** PKCS#1 RSAPrivateKey. */
class RsaPrivateKey extends Element
{
	Version version = new Version();
	IntegerElement modulus = new IntegerElement();
	IntegerElement publicExponent = new IntegerElement();
	IntegerElement privateExponent = new IntegerElement();
	IntegerElement prime1 = new IntegerElement();
	IntegerElement prime2 = new IntegerElement();
	IntegerElement exponent1 = new IntegerElement();
	IntegerElement exponent2 = new IntegerElement();
	IntegerElement coefficient = new IntegerElement();
	Element otherPrimeInfos = optional(new Element(), 0x30);

	RsaPrivateKey()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{version, modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2,
			coefficient, otherPrimeInfos};
	}
}
