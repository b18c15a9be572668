package DalriNex;

/** PKCS#1 RSAPrivateKey. */
class RsaPrivateKey extends Element
{
	Version version = new Version();
	ODataListOptions modulus = new ODataListOptions();
	ODataListOptions publicExponent = new ODataListOptions();
	ODataListOptions privateExponent = new ODataListOptions();
	ODataListOptions prime1 = new ODataListOptions();
	ODataListOptions prime2 = new ODataListOptions();
	ODataListOptions exponent1 = new ODataListOptions();
	ODataListOptions exponent2 = new ODataListOptions();
	ODataListOptions coefficient = new ODataListOptions();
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
