package DalriNex;

import javax.crypto.Cipher;

/** AES encryption in the modes of BlockEncryptMode; the block function is the JDK's AES. */
class EncryptTransform extends BlockEncryptMode
{
	private final Cipher aes;

	EncryptTransform(byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		super(iv, 16, 16, mode, padding);
		aes = CryptoHelper.createBlockCore("AES", key, true);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		aes.doFinal(blockBuffer, 0, blockSize, blockBuffer, 0);
	}
}
