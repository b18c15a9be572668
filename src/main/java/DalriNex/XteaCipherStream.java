package DalriNex;

/** XTEA (XteaBlockCipher, 32 rounds, the standard form) in the modes of BlockCipherMode2. */
class XteaCipherStream extends BlockCipherMode2
{
	private int[] keyWords = new int[4];

	XteaCipherStream(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, mode, padding);
		XteaBlockCipher.toIntArray(key, keyWords);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		// modes 3 and 4 run the cipher forward in both directions
		if (modeId == 4 || modeId == 3)
			XteaBlockCipher.xteaProcess(blockBuffer, keyWords, 32, 1);
		else
			XteaBlockCipher.xteaInverse(blockBuffer, keyWords, 32, 1);
	}
}
