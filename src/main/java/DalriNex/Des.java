package DalriNex;

import javax.crypto.Cipher;

/**
 * DES: the algorithm (createByName("DES")) and the block core the 3DES and DES transforms call. The rounds are the
 * JDK's DES; a key schedule here holds the 8 key bytes as two words (expandKey), not round keys.
 */
class Des extends SymmetricAlgorithm
{
	public Des()
	{
		validKeySizes = new KeySizes[] { new KeySizes(64, 64, 0) };
		validBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 64;
		mode = 1;
		padding = 2;
	}

	@Override
	public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new CipherEncryptTransform(key, iv, mode, padding);
	}

	@Override
	public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new KeyedCipherStream(key, iv, mode, padding);
	}

	static void expandKey(byte[] key, int offset, int[] schedule)
	{
		for (int i = 0; i < 8; i++)
			schedule[i / 4] = schedule[i / 4] << 8 | key[offset + i] & 0xFF;
	}

	static void encryptBlock(byte[] block, int[] schedule)
	{
		crypt(block, schedule, true);
	}

	static void decryptBlock(byte[] block, int[] schedule)
	{
		crypt(block, schedule, false);
	}

	/** One DES pass over a block held as two little-endian words (BlockCipher64). */
	static void encryptPass(int[] words, int[] schedule)
	{
		pass(words, schedule, true);
	}

	static void decryptPass(int[] words, int[] schedule)
	{
		pass(words, schedule, false);
	}

	private static void pass(int[] words, int[] schedule, boolean encrypt)
	{
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++)
			block[i] = (byte)(words[i / 4] >>> (8 * (i % 4)));
		crypt(block, schedule, encrypt);
		for (int i = 0; i < 8; i++)
			words[i / 4] = i % 4 == 0 ? block[i] & 0xFF : words[i / 4] | (block[i] & 0xFF) << (8 * (i % 4));
	}

	private static void crypt(byte[] block, int[] schedule, boolean encrypt)
	{
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++)
			key[i] = (byte)(schedule[i / 4] >>> (24 - 8 * (i % 4)));
		try
		{
			Cipher des = CryptoHelper.createBlockCore("DES", key, encrypt);
			des.doFinal(block, 0, 8, block, 0);
		}
		catch (Exception e)
		{
			throw new ExtensionException(e);
		}
	}
}
