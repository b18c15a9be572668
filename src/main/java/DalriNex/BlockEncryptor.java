package DalriNex;

/** XXTEA encryption (Xtea) in the modes of BlockEncryptMode; the block is as long as the IV. */
class BlockEncryptor extends BlockEncryptMode
{
	private int[] keyWords = new int[4];

	BlockEncryptor(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, iv.length, iv.length, mode, padding);
		Xtea.loadKey(key, keyWords);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		Xtea.encrypt(blockBuffer, keyWords);
	}
}
