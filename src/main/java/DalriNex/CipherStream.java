package DalriNex;

class CipherStream extends BlockCipherMode2 {
	private int keyWords[] = new int[4];

	CipherStream(byte[] key, byte[] buf, int n, int lt) {
		super(buf, buf.length, buf.length, n, lt);
		Xtea.loadKey(key, keyWords);
		initialized = true;
		active = true;
	}

	@Override
	protected void cipherBlock() throws Exception {
		// modes 3 and 4 encrypt, all others decrypt
		if (mode == 4 || mode == 3)
			Xtea.encrypt(block, keyWords);
		else
			Xtea.decrypt(block, keyWords);
	}
}
