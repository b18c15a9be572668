package DalriNex;

class BlowfishCipher extends BlockCipherBase
{
	private int[]		subkeys = new int[18];
	private int[]		sbox1 = new int[256];
	private int[]		sbox2 = new int[256];
	private int[]		sbox3 = new int[256];
	private int[]		sbox4 = new int[256];

	BlowfishCipher(byte[] key, byte[] iv, int encrypt, int decrypt)
	{
		super(iv, 8, 8, encrypt, decrypt);
		BlowfishEngine.initState(key, subkeys, sbox1, sbox2, sbox3, sbox4);
		initialized = true;
		ready = true;
	}

	@Override
	protected void rekey() throws Exception
	{
		BlowfishEngine.expandKey(key,subkeys,sbox1, sbox2, sbox3, sbox4);
	}
}
