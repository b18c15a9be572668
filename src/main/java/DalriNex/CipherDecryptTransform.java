package DalriNex;

/** Triple-DES (EDE, BlockCipher64) decryption in the modes of BlockCipherMode2 (encryption: CipherEncryptTransform runs it forward); an 8-byte key is plain DES. */
class CipherDecryptTransform extends BlockCipherMode2
{
	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];

	CipherDecryptTransform(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, mode, padding);
		// two-key 3DES reuses the first key last
		Des.expandKey(key, 0, key1);
		Des.expandKey(key, 8 % key.length, key2);
		Des.expandKey(key, 16 % key.length, key3);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		if (modeId == 4 || modeId == 3)
			BlockCipher64.encryptBlock(blockBuffer, key1, key2, key3);
		else
			BlockCipher64.decryptBlock(blockBuffer, key1, key2, key3);
	}
}
