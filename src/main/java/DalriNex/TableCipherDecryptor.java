/*
 * Decrypts 8-byte blocks with tables from BlowfishEngine: the key is expanded once in the
 * constructor into 18 round keys and four 256-entry tables. The base class calls cipherBlock on
 * each block in blockBuffer, following the chain and padding modes given.
 */
package DalriNex;

class TableCipherDecryptor extends BlockCipherMode2
{
	private int[] roundKeys = new int[18];
	private int[] sboxA = new int[256];
	private int[] sboxB = new int[256];
	private int[] sboxC = new int[256];
	private int[] sboxD = new int[256];

	TableCipherDecryptor(byte[] key, byte[] vector, int chainMode, int paddingMode)
	{
		super(vector, 8, 8, chainMode, paddingMode);
		BlowfishEngine.expandKey(key, roundKeys, sboxA, sboxB, sboxC, sboxD);
		// Set only after expandKey has filled the tables, so blocks are never processed with empty
		// tables.
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		BlowfishEngine.decryptBlock(blockBuffer, roundKeys, sboxA, sboxB, sboxC, sboxD);
	}
}
