package DalriNex;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;

/** RSA with PKCS #1 v1.5 signatures: a key pair made once (or imported), its values, and signing. */
class RsaPkcs1Algorithm extends AsymmetricAlgorithm
{
	private RSAPrivateCrtKey key;

	RsaPkcs1Algorithm()
	{
		super("RSA");
		keySize = 2048;
	}

	/** The values of the key pair, made on the first call; the private ones only where includePrivate. */
	public RsaKeyParams generateKeyPair(boolean includePrivate) throws CryptoException
	{
		try
		{
			if (key == null)
			{
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(keySize);
				key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
				init(key);
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not create the RSA key: " + ExtensionException.describe(e));
		}
		RsaKeyParams parameters = new RsaKeyParams();
		parameters.modulus = CryptoHelper.toUnsignedBytes(key.getModulus());
		parameters.publicExponent = CryptoHelper.toUnsignedBytes(key.getPublicExponent());
		if (includePrivate)
		{
			parameters.privateExponent = CryptoHelper.toUnsignedBytes(key.getPrivateExponent());
			parameters.primeP = CryptoHelper.toUnsignedBytes(key.getPrimeP());
			parameters.primeQ = CryptoHelper.toUnsignedBytes(key.getPrimeQ());
			parameters.primeExponentP = CryptoHelper.toUnsignedBytes(key.getPrimeExponentP());
			parameters.primeExponentQ = CryptoHelper.toUnsignedBytes(key.getPrimeExponentQ());
			parameters.crtCoefficient = CryptoHelper.toUnsignedBytes(key.getCrtCoefficient());
		}
		return parameters;
	}

	/** Takes the private key to sign with. */
	public void importParameters(RsaKeyParams parameters) throws CryptoException
	{
		try
		{
			KeyFactory factory = KeyFactory.getInstance("RSA");
			if (parameters.primeP == null)
				init(factory.generatePrivate(new RSAPrivateKeySpec(number(parameters.modulus), number(parameters.privateExponent))));
			else
			{
				key = (RSAPrivateCrtKey) factory.generatePrivate(new RSAPrivateCrtKeySpec(number(parameters.modulus), number(parameters.publicExponent),
					number(parameters.privateExponent), number(parameters.primeP), number(parameters.primeQ),
					number(parameters.primeExponentP), number(parameters.primeExponentQ), number(parameters.crtCoefficient)));
				init(key);
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Invalid RSA key: " + ExtensionException.describe(e));
		}
	}

	/** The signature of the data hashed with the digest. */
	public byte[] sign(byte[] data, Digest2 digest) throws CryptoException
	{
		return sign(digest.hash(data), digest.getAlgorithm());
	}

	private static BigInteger number(byte[] bytes)
	{
		return new BigInteger(1, bytes);
	}
}
