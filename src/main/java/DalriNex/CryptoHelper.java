package DalriNex;

import java.math.BigInteger;

public class CryptoHelper
{
	private static Regex SYMMETRIC_CIPHER_PATTERN = new Regex("((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)[128|256])?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", 4);

	public static void setMode(CipherInstance engine, int mode)
	{
		engine.setMode(mode);
	}

	public static void setPadding(CipherInstance engine, int padding)
	{
		engine.setPadding(padding);
	}

	public static void setKey(CipherInstance engine, byte[] rawKey) throws CryptoException
	{
		engine.setKey(rawKey);
	}

	public static void setKeyLength(CipherInstance engine, int keyLength) throws CryptoException
	{
		engine.setKeyLength(keyLength);
	}

	public static int getSignatureLength(SignatureEngine engine)
	{
		return engine.length();
	}

	public static byte[] getSignatureBytes(SignatureEngine engine)
	{
		return engine.bytes();
	}

	public static void setInitVector(BlockCipher cryptoEngine, byte[] bytes) throws CryptoException
	{
		cryptoEngine.setIv(bytes);
	}

	public static CipherInstance createSymmetricCipher(String algorithm) throws CryptoException
	{
		RegexMatch match = SYMMETRIC_CIPHER_PATTERN.match(algorithm);

		if (match.matches())
		{
			String encAlgorithm = match.group(1);

			return CryptoProvider.getInstance().createCipher(encAlgorithm);
		}

		throw new CryptoException("Symmetric algorithm \"" + algorithm + "\" is not supported.");
	}

	public static RandomGenerator createRandomOrNull(String algorithm)
	{
		RandomGenerator random = null;

		try
		{
			random = CryptoProvider.getInstance().createRandom(algorithm);
		}
		catch (CryptoException cryptoException)
		{
			// unsupported algorithm: null is returned
		}

		return random;
	}

	public static SignatureEngine createSignature(String algorithm) throws CryptoException
	{
		return CryptoProvider.getInstance().createSignature(algorithm);
	}

	public static BlockCipher createKeyGenerator(String algorithm) throws CryptoException
	{
		return CryptoProvider.getInstance().createKeyGenerator(algorithm);
	}

	public static KeyFactory createKeyFactory(String algorithm) throws CryptoException
	{
		return CryptoProvider.getInstance().createKeyFactory(algorithm);
	}

	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];

		fillRandomRange(bytes, 0, count);

		return bytes;
	}

	public static void fillRandom(byte[] bytes)
	{
		fillRandomRange(bytes, 0, bytes.length);
	}

	public static void fillRandomRange(byte[] bytes, int offset, int length)
	{
		fillFromGenerator(createRandomOrNull("RNG"), bytes, offset, length);
	}

	public static void fillFromGenerator(RandomGenerator random, byte[] bytes, int offset, int count)
	{
		count = Math.min(count, bytes.length - offset);
		byte[] tmp = new byte[count];

		random.fill(tmp);
		System.arraycopy(tmp, 0, bytes, offset, count);
	}

	public static byte[] sign(Object key, byte[] bytes, String algorithm) throws CryptoException
	{
		SignatureEngine signature = createSignature(algorithm);

		byte[] hash = signature.hash(bytes);

		// now we use the appropriate signer
		return signWithKey(key, hash, algorithm);
	}

	public static byte[] signWithKey(Object key, byte[] hash, String algorithm) throws CryptoException
	{
		if (key instanceof RsaPublicKey)
		{
			RsaSigner signer = (RsaSigner)createKeyFactory("RSA");
			signer.init((RsaPublicKey)key);
			byte[] sig = signer.sign(hash, algorithm);

			return sig;
		}
		else if (key instanceof DsaPublicKey)
		{
			DsaSigner signer = (DsaSigner)createKeyFactory("DSA");
			signer.init((DsaPublicKey)key);
			byte[] sig = signer.sign(hash, algorithm);

			return sig;
		}
		else
		{
			throw new CryptoException("Cannot use \"" + key.toString() + "\" algorithm for data signing.");
		}
	}

	/**
	 * Returns the bytes of a number without a leading zero sign byte.
	 * @param number  The number to encode.
	 * @return Byte array without the leading zero sign byte.
	 */
	public static byte[] toUnsignedBytes(BigInteger number)
	{
		byte[] encoded = number.toByteArray();

		return stripLeadingZero(encoded);
	}

	/**
	 * Removes a leading zero byte, if there is one.
	 */
	public static byte[] stripLeadingZero(byte[] bytes)
	{
		if (bytes[0] == 0)
		{
			byte[] result = new byte[bytes.length - 1];

			System.arraycopy(bytes, 1, result, 0, result.length);

			return result;
		}
		else
		{
			return bytes;
		}
	}

	public static int getMinSize(KeySizeRange range)
	{
		return range.minimum();
	}

	public static int getMaxSize(KeySizeRange range)
	{
		return range.maximum();
	}

	public static int getIncrement(KeySizeRange range)
	{
		return range.increment();
	}

	public static boolean isValidKeySize(KeySizeRange[] keySizes, int keySize)
	{
		for (int i = 0; i < keySizes.length; ++i)
		{
			KeySizeRange range = keySizes[i];

			if (keySize >= getMinSize(range) &&
					keySize <= getMaxSize(range) &&
					(keySize - getMinSize(range)) % getIncrement(range) == 0)
			{
				return true;
			}
		}

		return false;
	}

	public static void throwInvalidKeySize(KeySizeRange[] keySizes) throws CryptoException
	{
		int minKeySize = 0;
		int maxKeySize = 0;
		int increment = 0;

		for (int i = 0; i < keySizes.length; ++i)
		{
			KeySizeRange range = keySizes[i];

			if (minKeySize == 0 || getMinSize(range) < minKeySize)
			{
				minKeySize = getMinSize(range);
			}

			if (maxKeySize == 0 || getMaxSize(range) > maxKeySize)
			{
				maxKeySize = getMaxSize(range);
			}

			if (increment == 0)
			{
				increment = getIncrement(range);
			}
		}

		throw new CryptoException("Invalid key size: must be a multiple of " + increment + " bits between " + minKeySize + " and " + maxKeySize + ".");
	}
}
