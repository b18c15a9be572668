package DalriNex;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.HexFormat;

/**
 * A public-key algorithm (RSA, DSA): its key size, and the signing of a hash already computed, with a private key
 * (RSA: PKCS #1 v1.5 over the DigestInfo of the hash; DSA: the hash itself). The JDK does the arithmetic.
 */
class AsymmetricAlgorithm
{
	// the DER prefix of the DigestInfo of each hash (RFC 8017, 9.2)
	private static final String[] DIGEST_INFO = {
		"MD2", "3020300c06082a864886f70d020205000410",
		"MD5", "3020300c06082a864886f70d020505000410",
		"SHA1", "3021300906052b0e03021a05000414",
		"SHA224", "302d300d06096086480165030402040500041c",
		"SHA256", "3031300d060960864801650304020105000420",
		"SHA384", "3041300d060960864801650304020205000430",
		"SHA512", "3051300d060960864801650304020305000440" };

	protected int keySize;
	private String algorithm;
	private PrivateKey key;

	protected AsymmetricAlgorithm()
	{
	}

	public AsymmetricAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	public void setKeySize(int keySize)
	{
		this.keySize = keySize;
	}

	public void init(PrivateKey key)
	{
		this.key = key;
	}

	public byte[] sign(byte[] hash, String hashAlgorithm) throws CryptoException
	{
		try
		{
			Signature signer = Signature.getInstance("NONEwith" + algorithm);
			signer.initSign(key);
			signer.update(algorithm.equals("RSA") ? digestInfo(hash, hashAlgorithm) : hash);
			return signer.sign();
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not sign data: " + ExtensionException.describe(e));
		}
	}

	private static byte[] digestInfo(byte[] hash, String hashAlgorithm) throws CryptoException
	{
		String name = hashAlgorithm.toUpperCase().replace("-", "");
		for (int i = 0; i < DIGEST_INFO.length; i += 2)
		{
			if (DIGEST_INFO[i].equals(name))
			{
				byte[] prefix = HexFormat.of().parseHex(DIGEST_INFO[i + 1]);
				byte[] info = java.util.Arrays.copyOf(prefix, prefix.length + hash.length);
				System.arraycopy(hash, 0, info, prefix.length, hash.length);
				return info;
			}
		}
		throw new CryptoException("Hash algorithm \"" + hashAlgorithm + "\" is not supported for signing.");
	}
}
