package DalriNex;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The JDK's Mac by name (HMACSHA1, HmacSHA256, ...), with its errors as CryptoException. */
final class MacUtil
{
	private MacUtil() {}

	static Mac createMac(String algorithm) throws CryptoException
	{
		try
		{
			return Mac.getInstance(algorithm);
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("MAC algorithm \"" + algorithm + "\" is not supported.");
		}
	}

	static void initMac(Mac mac, byte[] key) throws CryptoException
	{
		try
		{
			mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new CryptoException("Invalid MAC key: " + ExtensionException.describe(e));
		}
	}
}
