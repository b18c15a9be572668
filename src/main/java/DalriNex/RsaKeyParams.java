package DalriNex;

/** The values of an RSA key as unsigned big-endian bytes; the private ones are null for a public key. */
class RsaKeyParams
{
	byte[] modulus;
	byte[] publicExponent;
	byte[] privateExponent;
	byte[] primeP;
	byte[] primeQ;
	byte[] primeExponentP;
	byte[] primeExponentQ;
	byte[] crtCoefficient;
}
