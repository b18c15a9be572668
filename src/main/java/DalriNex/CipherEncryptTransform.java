package DalriNex;

/** Triple-DES (EDE, BlockCipher64) encryption in the modes of BlockEncryptMode; an 8-byte key is plain DES. */
class CipherEncryptTransform extends BlockEncryptMode
{
	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];

	CipherEncryptTransform(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, mode, padding);
		Des.expandKey(key, 0, key1);
		Des.expandKey(key, 8 % key.length, key2);
		Des.expandKey(key, 16 % key.length, key3);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		BlockCipher64.encryptBlock(blockBuffer, key1, key2, key3);
	}
}
