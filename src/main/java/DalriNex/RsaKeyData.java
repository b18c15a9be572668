package DalriNex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * A base class for RSA key data. Subclasses fill in the key
 * values, from which the keys are then built.
 */
abstract class RsaKeyData extends KeyHolder
{
	/** The RSA modulus of the key. */
	protected BigInteger modulus         = null;
	/** The public value of the key. */
	protected BigInteger publicExponent  = null;
	/** The private value of the key. */
	protected BigInteger privateExponent = null;

	/** The first prime number of the key. */
	protected BigInteger primeP  = null;
	/** The second prime number of the key. */
	protected BigInteger primeQ  = null;

	/** Optional private value for the first prime. */
	protected BigInteger primeExponentP  = null;
	/** Optional private value for the second prime. */
	protected BigInteger primeExponentQ  = null;
	
	/** The inverse of the second prime modulo the first. */
	protected BigInteger crtCoefficient  = null;

	/** Creates a new RSA key. */
	protected RsaKeyData()
	{
		// Every RSA key holder sets keyType to 1.
		this.keyType = 1;
	}

	/**
	 * At least the modulus and one of the two exponents must
	 * be specified by the factory object. This method validates
	 * the key data and computes the appropriate secondary values
	 * (the CRT coefficients).
	 * 
	 * @param providerName The name of the crypto provider to use.
	 * @throws ExtensionException
	 *                   If the key is invalid or unsupported.
	 */
	protected void buildKeys(String providerName)
		throws ExtensionException
	{
		// An RSA is defined by at least a modulus

		if (modulus == null)
		{
			// Both checks run before any factory lookup, so incomplete data fails fast with code
			// 280.
			throw new ExtensionException(280,
				"RSA key data contained no modulus.");
		}
		// Either the public or private values must be included
		if (publicExponent == null && privateExponent == null)
		{
			throw new ExtensionException(280,
				"RSA key data contained no public or private values.");
		}

		try
		{
			KeyFactory factory = getKeyFactory("RSA", providerName);

			// build the public key, if the exponent was provided
			if (publicExponent != null)
			{
				// A public key is built only when the public exponent is present. Private-only
				// data leaves publicKey unset.
				publicKey = factory.generatePublic(
					new RSAPublicKeySpec(modulus, publicExponent));
			}
			// build the private key

			if (privateExponent != null)
			{
				// depending in which capabilities are available, one of
				// two private key format may be generated

				if (publicExponent != null && primeP != null && primeQ != null)
				{
					// the extended key format with CRT components

					if (primeExponentP == null)
						primeExponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
					if (primeExponentQ == null)
						primeExponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
					if (crtCoefficient == null)
						crtCoefficient = primeQ.modInverse(primeP);

					// The CRT form needs both primes and the public exponent. Missing parts were
					// derived just above: dP = d mod (p-1), dQ = d mod (q-1), qInv = q^-1 mod p.
					// Example: p=61, q=53, d=2753 give dP=53, dQ=49, qInv=38.
					privateKey = factory.generatePrivate(
						new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ,
						primeExponentP, primeExponentQ, crtCoefficient));
				}
				else
				{
					// simpler private key format
					privateKey = factory.generatePrivate(
						new RSAPrivateKeySpec(modulus, privateExponent));
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a q with no inverse mod p, ends here. The cause is not
			// attached, so only code 280 and the fixed message reach the caller.
			throw new ExtensionException(280,
				"Could not validate RSA key data.");
		}
	}

}
