package DalriNex;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Mac;

/**
 * Where CryptoHelper gets its crypto objects by name (getInstance()): the built-in algorithms, over the JDK.
 * ReflectiveCryptoProvider hands the same questions to a provider class loaded by name.
 */
class CryptoProvider
{
	private static final CryptoProvider INSTANCE = new CryptoProvider();

	public static CryptoProvider getInstance()
	{
		return INSTANCE;
	}

	public String getName()
	{
		return "DalriNex";
	}

	public List getAsymmetricAlgorithms() throws CryptoException
	{
		return Arrays.asList("RSA", "DSA");
	}

	public List getHashAlgorithms() throws CryptoException
	{
		return Arrays.asList("MD2", "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512");
	}

	public List getKeyedHashAlgorithms() throws CryptoException
	{
		return Arrays.asList("HMACMD5", "HMACSHA1", "HMACSHA224", "HMACSHA256", "HMACSHA384", "HMACSHA512");
	}

	public List getRandomNumberGenerators() throws CryptoException
	{
		return Arrays.asList("RNG");
	}

	public List getSymmetricAlgorithms() throws CryptoException
	{
		return Arrays.asList("AES", "DES", "3DES", "XXTEA", "RC2", "RC4", "BLOWFISH", "IDEA", "CAST5", "TWOFISH", "XTEA", "TEA");
	}

	public AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException
	{
		if (!name.equalsIgnoreCase("RSA") && !name.equalsIgnoreCase("DSA"))
			throw new CryptoException("Asymmetric algorithm \"" + name + "\" is not supported.");
		return new AsymmetricAlgorithm(name.toUpperCase());
	}

	public Digest2 getHashAlgorithm(String name) throws CryptoException
	{
		return Digest2.create(name);
	}

	public Mac getKeyedHashAlgorithm(String name) throws CryptoException
	{
		return MacUtil.createMac(name);
	}

	public SecureRandom getRandomNumberGenerator(String name) throws CryptoException
	{
		try
		{
			return name.equalsIgnoreCase("RNG") ? new SecureRandom() : SecureRandom.getInstance(name);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptoException("Random number generator \"" + name + "\" is not supported.");
		}
	}

	public SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException
	{
		String upper = name.toUpperCase();
		if (upper.equals("TRIPLEDES"))
			upper = "3DES";
		if (upper.equals("AES") || upper.equals("DES") || upper.equals("3DES"))
			return SymmetricAlgorithm.createByName(upper);
		if (upper.equals("XXTEA"))
			return new XteaCipher();
		if (EngineSymmetricAlgorithm.NAMES.contains(upper))
			return new EngineSymmetricAlgorithm(upper);
		return new JcaSymmetricAlgorithm(upper);
	}

	protected Object instantiateProvider(Class providerClass) throws Exception
	{
		return providerClass.getDeclaredConstructor().newInstance();
	}
}
