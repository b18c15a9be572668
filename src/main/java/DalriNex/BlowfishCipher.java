/*
 * Runs blocks through BlowfishEngine using tables derived from the key. The constructor expands
 * the key into eighteen subkeys and four 256-entry boxes. cipherBlock then applies them to
 * blockBuffer, with modeId choosing the direction.
 */
package DalriNex;

class BlowfishCipher extends BlockCipherMode2
{
	private byte[]		key;
	private int[]		subkeys = new int[18];
	private int[]		sbox1 = new int[256];
	private int[]		sbox2 = new int[256];
	private int[]		sbox3 = new int[256];
	private int[]		sbox4 = new int[256];

	BlowfishCipher(byte[] key, byte[] iv, int encrypt, int decrypt)
	{
		super(iv, 8, 8, encrypt, decrypt);
		this.key = key;
		BlowfishEngine.expandKey(key, subkeys, sbox1, sbox2, sbox3, sbox4);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		// modes 3 and 4 run the cipher forward in both directions
		if (modeId == 4 || modeId == 3)
			BlowfishEngine.encryptBlock(blockBuffer, subkeys, sbox1, sbox2, sbox3, sbox4);
		else
			BlowfishEngine.decryptBlock(blockBuffer, subkeys, sbox1, sbox2, sbox3, sbox4);
	}

	/**
	 * Refills the subkey and box tables from the stored key.
	 */
	protected void rekey() throws Exception
	{
		BlowfishEngine.expandKey(key,subkeys,sbox1, sbox2, sbox3, sbox4);
	}
}
