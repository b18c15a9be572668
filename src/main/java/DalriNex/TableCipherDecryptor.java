package DalriNex;

class TableCipherDecryptor extends BlockCipherTransform
{
	private int[] roundKeys = new int[18];
	private int[] sboxA = new int[256];
	private int[] sboxB = new int[256];
	private int[] sboxC = new int[256];
	private int[] sboxD = new int[256];

	TableCipherDecryptor(byte[] key, byte[] vector, int chainMode, int paddingMode)
	{
		super(vector, 8, 8, chainMode, paddingMode);
		BlockCipherCore.expandKey(key, roundKeys, sboxA, sboxB, sboxC, sboxD);
		keyScheduled = true;
		initialized = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		BlockCipherCore.decryptBlock(block, roundKeys, sboxA, sboxB, sboxC, sboxD);
	}
}
