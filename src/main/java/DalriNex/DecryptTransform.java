package DalriNex;

import javax.crypto.Cipher;

/** AES decryption in the modes of BlockCipherMode2; the block function is the JDK's AES. */
class DecryptTransform extends BlockCipherMode2
{
	private final Cipher aes;

	DecryptTransform(byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		super(iv, 16, 16, mode, padding);
		// modes 3 and 4 run the cipher forward in both directions
		aes = CryptoHelper.createBlockCore("AES", key, mode == 3 || mode == 4);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		aes.doFinal(blockBuffer, 0, blockSize, blockBuffer, 0);
	}
}
