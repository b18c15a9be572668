/*
 * Static helpers over CryptoProvider and the JDK: thin setters for a SymmetricAlgorithm, factories
 * for ciphers, hashes, key factories and random generators, signing, raw single-block ciphers,
 * unsigned BigInteger encoding, and key-size checks. create parses a cipher name such as
 * "aes256-cbc" into a base algorithm, key size and chaining mode. Random filling flows from
 * randomBytes through fillRandomRange, which asks the provider for an "RNG" generator, and then
 * into fillFromGenerator. sign hashes the data first and then hands the hash to signWithKey, which
 * picks RSA or DSA from the key's type.
 */
package DalriNex;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper
{
	/**
	 * Group 1 is the base algorithm. Group 2 is an AES size, allowed only right after "aes"
	 * through the lookbehind, and group 3 is an arcfour size. An optional "-ede" after 3des or
	 * tripledes is accepted but not captured, and group 4 is cbc or ecb; for example "aes256-cbc"
	 * gives "aes", "256" and "cbc".
	 */
	private static Regex SYMMETRIC_CIPHER_PATTERN = new Regex("((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)(?:128|192|256))?((?<=arcfour)(?:128|256))?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", 4);

	public static void setMode(SymmetricAlgorithm engine, int mode)
	{
		engine.setMode(mode);
	}

	public static void setPadding(SymmetricAlgorithm engine, int padding)
	{
		engine.setPadding(padding);
	}

	public static void setKey(SymmetricAlgorithm engine, byte[] rawKey) throws CryptoException
	{
		engine.setKey(rawKey);
	}

	public static void setKeySize(SymmetricAlgorithm engine, int keyLength) throws CryptoException
	{
		engine.setKeySize(keyLength);
	}

	public static int getSignatureLength(Digest2 engine)
	{
		return engine.length();
	}

	public static byte[] getSignatureBytes(Digest2 engine)
	{
		return engine.getHash();
	}

	public static void setInitVector(SymmetricAlgorithm cryptoEngine, byte[] bytes) throws CryptoException
	{
		cryptoEngine.setIV(bytes);
	}

	public static SymmetricAlgorithm create(String algorithm) throws CryptoException
	{
		RegexMatch match = SYMMETRIC_CIPHER_PATTERN.match(algorithm);

		if (match.matches())
		{
			String encAlgorithm = match.group(1);

			// Only the base name is passed to the provider, so the size and mode taken from the
			// rest of the string are applied afterwards.
			SymmetricAlgorithm cipher = CryptoProvider.getInstance().getSymmetricAlgorithm(encAlgorithm);
			// key size (aes128, arcfour256) and chaining mode (-cbc, -ecb) from the name
			if (match.group(2) != null || match.group(3) != null)
				cipher.setKeySize(Integer.parseInt(match.group(2) != null ? match.group(2) : match.group(3)));
			// A suffix of "ecb" in any case sets mode 2 and "cbc" sets 1; with no suffix the
			// cipher keeps the provider's default mode.
			if (match.group(4) != null)
				cipher.setMode(match.group(4).equalsIgnoreCase("ecb") ? 2 : 1);

			return cipher;
		}

		throw new CryptoException("Symmetric algorithm \"" + algorithm + "\" is not supported.");
	}

	/**
	 * A CryptoException from the provider is swallowed, so an unsupported algorithm yields null
	 * instead of an exception.
	 */
	public static SecureRandom createRandomOrNull(String algorithm)
	{
		SecureRandom random = null;

		try
		{
			random = CryptoProvider.getInstance().getRandomNumberGenerator(algorithm);
		}
		catch (CryptoException cryptoException)
		{
			// unsupported algorithm: null is returned
		}

		return random;
	}

	public static Digest2 createSignature(String algorithm) throws CryptoException
	{
		return CryptoProvider.getInstance().getHashAlgorithm(algorithm);
	}

	public static SymmetricAlgorithm createKeyGenerator(String algorithm) throws CryptoException
	{
		return CryptoProvider.getInstance().getSymmetricAlgorithm(algorithm);
	}

	public static AsymmetricAlgorithm createKeyFactory(String algorithm) throws CryptoException
	{
		return CryptoProvider.getInstance().getAsymmetricAlgorithm(algorithm);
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
		// Each call asks the provider for a new "RNG" generator instead of reusing one.
		fillFromGenerator(createRandomOrNull("RNG"), bytes, offset, length);
	}

	public static void fillFromGenerator(SecureRandom random, byte[] bytes, int offset, int count)
	{
		// The count is clipped to the room after the offset. For a 10-byte array, offset 4 and
		// count 8, six bytes are written, and the bytes outside that range are left unchanged.
		count = Math.min(count, bytes.length - offset);
		byte[] tmp = new byte[count];

		random.nextBytes(tmp);
		System.arraycopy(tmp, 0, bytes, offset, count);
	}

	public static byte[] sign(Object key, byte[] bytes, String algorithm) throws CryptoException
	{
		// The same algorithm name both picks the digest and is passed on to the signer along with
		// the hash.
		Digest2 signature = createSignature(algorithm);

		byte[] hash = signature.hash(bytes);

		// now we use the appropriate signer
		return signWithKey(key, hash, algorithm);
	}

	public static byte[] signWithKey(Object key, byte[] hash, String algorithm) throws CryptoException
	{
		// The key's runtime type alone picks RSA or DSA; any other object throws, with its
		// toString in the message.
		if (key instanceof RSAPrivateKey)
		{
			AsymmetricAlgorithm signer = createKeyFactory("RSA");
			signer.init((RSAPrivateKey)key);
			byte[] sig = signer.sign(hash, algorithm);

			return sig;
		}
		else if (key instanceof DSAPrivateKey)
		{
			AsymmetricAlgorithm signer = createKeyFactory("DSA");
			signer.init((DSAPrivateKey)key);
			byte[] sig = signer.sign(hash, algorithm);

			return sig;
		}
		else
		{
			throw new CryptoException("Cannot use \"" + key.toString() + "\" algorithm for data signing.");
		}
	}

	/** A JDK cipher of the named algorithm over single blocks (ECB, no padding), keyed for one direction. */
	static Cipher createBlockCore(String algorithm, byte[] key, boolean encrypt) throws CryptoException
	{
		try
		{
			// With ECB and NoPadding each call works on whole blocks only, and the raw key bytes
			// are wrapped in a SecretKeySpec under the same algorithm name.
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
			return cipher;
		}
		catch (GeneralSecurityException e)
		{
			// A GeneralSecurityException, such as an unknown algorithm or an unusable key, is
			// rethrown as a CryptoException prefixed with the algorithm name.
			throw new CryptoException(algorithm + ": " + ExtensionException.describe(e));
		}
	}

	/**
	 * Returns the bytes of a number without a leading zero sign byte.
	 * @param number  The number to encode.
	 * @return Byte array without the leading zero sign byte.
	 */
	public static byte[] toUnsignedBytes(BigInteger number)
	{
		// toByteArray is two's complement and adds a zero sign byte when the top bit is set; for
		// example, 255 encodes as {0x00, 0xFF} and comes back as {0xFF}.
		byte[] encoded = number.toByteArray();

		return stripLeadingZero(encoded);
	}

	/**
	 * Removes a leading zero byte, if there is one.
	 */
	public static byte[] stripLeadingZero(byte[] bytes)
	{
		// At most one leading zero is removed, and an empty array throws here because index 0 does
		// not exist.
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

	public static int getMinSize(KeySizes range)
	{
		return range.getMinSize();
	}

	public static int getMaxSize(KeySizes range)
	{
		return range.getMaxSize();
	}

	public static int getIncrement(KeySizes range)
	{
		return range.getSkipSize();
	}

	/**
	 * A size passes if any range holds it and it lies on that range's step, where a step of 0
	 * allows any size in the range. With min 128, max 256 and step 64, 192 passes because (192 -
	 * 128) % 64 == 0, but 160 fails.
	 */
	public static boolean isValidKeySize(KeySizes[] keySizes, int keySize)
	{
		for (int i = 0; i < keySizes.length; ++i)
		{
			KeySizes range = keySizes[i];

			if (keySize >= getMinSize(range) &&
					keySize <= getMaxSize(range) &&
					(getIncrement(range) == 0 || (keySize - getMinSize(range)) % getIncrement(range) == 0))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Always throws. The message gives the smallest minimum and the largest maximum across all
	 * ranges, plus the first non-zero step; a value of 0 counts as not yet set.
	 */
	public static void throwInvalidKeySize(KeySizes[] keySizes) throws CryptoException
	{
		int minKeySize = 0;
		int maxKeySize = 0;
		int increment = 0;

		for (int i = 0; i < keySizes.length; ++i)
		{
			KeySizes range = keySizes[i];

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
