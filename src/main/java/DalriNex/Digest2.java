package DalriNex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A hash function by name (MD5, SHA1, SHA-256, ...) over the JDK's MessageDigest, fed in blocks
 * (transformBlock, transformFinalBlock, then getHash) or at once (hash). Digest is its SHA-1.
 */
class Digest2
{
	private final MessageDigest md;
	private final byte[] initializer;
	private byte[] hashValue = null;

	public Digest2(String algorithm) throws CryptoException
	{
		this(algorithm, null);
	}

	/** The initializer, when given, is hashed first after every reset. */
	public Digest2(String algorithm, byte[] initializer) throws CryptoException
	{
		String name = algorithm.toUpperCase().replace("-", "");
		try
		{
			md = MessageDigest.getInstance(name.startsWith("SHA") && name.length() > 3 ? "SHA-" + name.substring(3) : name);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptoException("Hash algorithm \"" + algorithm + "\" is not supported.");
		}
		this.initializer = initializer;
		reset();
	}

	public static Digest2 create(String algorithm) throws CryptoException
	{
		return new Digest2(algorithm);
	}

	/** The size of the hash in bytes. */
	public int length()
	{
		return md.getDigestLength();
	}

	public void reset()
	{
		md.reset();
		hashValue = null;
		if (initializer != null)
			md.update(initializer);
	}

	/** Hashes count bytes and copies them to output (when given); returns count. */
	public int transformBlock(byte[] input, int offset, int count, byte[] output, int outOffset)
	{
		md.update(input, offset, count);
		if (output != null && (output != input || outOffset != offset))
			System.arraycopy(input, offset, output, outOffset, count);
		return count;
	}

	/** Hashes the last bytes and completes the hash (getHash); returns a copy of the bytes. */
	public byte[] transformFinalBlock(byte[] input, int offset, int count)
	{
		md.update(input, offset, count);
		hashValue = md.digest();
		return Arrays.copyOfRange(input, offset, offset + count);
	}

	public byte[] getHash()
	{
		return hashValue;
	}

	/** The hash of data alone. */
	public byte[] hash(byte[] data)
	{
		reset();
		transformFinalBlock(data, 0, data.length);
		return hashValue;
	}

	/** The JDK name of the hash (SHA-1, MD5, SHA-256, ...). */
	public String getAlgorithm()
	{
		return md.getAlgorithm();
	}

	/** The hash of data by the algorithm's name; an unknown name is an ExtensionException. */
	public static byte[] hash(String algorithm, byte[] data)
	{
		try
		{
			return new Digest2(algorithm).hash(data);
		}
		catch (CryptoException e)
		{
			throw new ExtensionException(e, 0, e.getMessage());
		}
	}
}
