/*
 * Applies XTEA to each block that the inherited mode passes in, using a key expanded once into
 * four words when the stream is built.
 */
package DalriNex;

class CipherStream extends BlockCipherMode2 {
	private int keyWords[] = new int[4];

	CipherStream(byte[] key, byte[] buf, int n, int lt) {
		super(buf, buf.length, buf.length, n, lt);
		Xtea.loadKey(key, keyWords);
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception {
		// modes 3 and 4 encrypt, all others decrypt
		if (modeId == 4 || modeId == 3)
			Xtea.encrypt(blockBuffer, keyWords);
		else
			Xtea.decrypt(blockBuffer, keyWords);
	}
}
