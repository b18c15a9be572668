package DalriNex;

import java.security.GeneralSecurityException;
import java.security.Provider;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * A symmetric algorithm with no engine of its own here (RC2, RC4, Twofish, TEA):
 * its transforms are JCA ciphers, the JDK's, or BouncyCastle's where the JDK has none.
 * For RC2 the key size is the effective key size.
 */
class JcaSymmetricAlgorithm extends SymmetricAlgorithm
{
	private static final String[] NAMES = { "RC2", "RC4", "ARCFOUR", "TWOFISH", "TEA" };
	private static final String[] JCA_NAMES = { "RC2", "ARCFOUR", "ARCFOUR", "Twofish", "TEA" };
	// block bits (0: stream cipher), smallest and largest key bits, key step, default key bits
	private static final int[][] SIZES = { { 64, 40, 1024, 8, 128 }, { 0, 40, 1024, 8, 128 }, { 0, 40, 1024, 8, 128 },
		{ 128, 128, 256, 64, 256 }, { 64, 128, 128, 0, 128 } };
	private static final String[] MODES = { "CBC", "ECB", "OFB", "CFB", "CTS" };
	private static final String[] PADDINGS = { "NoPadding", "PKCS5Padding", "ZeroBytePadding", "X923Padding", "ISO10126Padding" };
	private static Provider bouncyCastle = null;

	private final String jcaName;

	public JcaSymmetricAlgorithm(String name) throws CryptoException
	{
		int i = java.util.Arrays.asList(NAMES).indexOf(name.toUpperCase());
		if (i < 0)
			throw new CryptoException("Cryptographic algorithm " + name + " is not supported.");
		jcaName = JCA_NAMES[i];
		blockSize = SIZES[i][0];
		feedbackSize = blockSize;
		validBlockSizes = new KeySizes[] { new KeySizes(blockSize, blockSize, 0) };
		validKeySizes = new KeySizes[] { new KeySizes(SIZES[i][1], SIZES[i][2], SIZES[i][3]) };
		keySize = SIZES[i][4];
		mode = 1;
		padding = 2;
	}

	@Override
	public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return createTransform(key, iv, Cipher.ENCRYPT_MODE);
	}

	@Override
	public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return createTransform(key, iv, Cipher.DECRYPT_MODE);
	}

	private BlockTransform createTransform(byte[] key, byte[] iv, int direction) throws CryptoException
	{
		String transformation = blockSize == 0 ? jcaName : jcaName + "/" + MODES[mode - 1] + "/" + PADDINGS[padding - 1];
		try
		{
			Cipher cipher;
			try
			{
				cipher = Cipher.getInstance(transformation);
			}
			catch (GeneralSecurityException e)
			{
				if (bouncyCastle == null)
					bouncyCastle = new BouncyCastleProvider();
				cipher = Cipher.getInstance(transformation, bouncyCastle);
			}
			SecretKeySpec spec = new SecretKeySpec(key, jcaName);
			if (blockSize == 0 || mode == 2)
				cipher.init(direction, spec);
			else if (jcaName.equals("RC2"))
				cipher.init(direction, spec, new RC2ParameterSpec(keySize, iv));
			else
				cipher.init(direction, spec, new IvParameterSpec(iv));
			final Cipher core = cipher;
			return new BlockTransform()
			{
				public int processBlock(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
				{
					return core.update(input, inOff, len, output, outOff);
				}

				public byte[] transform(byte[] input, int inOff, int len) throws Exception
				{
					return core.doFinal(input, inOff, len);
				}
			};
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(jcaName + ": " + ExtensionException.describe(e));
		}
	}
}
