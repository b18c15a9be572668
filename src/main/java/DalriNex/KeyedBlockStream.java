/*
 * Block cipher transform whose constructor expands the key into 16 key words and a 16-byte counter
 * through KeyedBlockCipher.setupKey. cipherBlock then runs either the encrypt or the decrypt
 * routine over the inherited block buffer.
 */
package DalriNex;

/**
 * Keyed block cipher transform.
 */
class KeyedBlockStream extends BlockCipherMode2 {
    private int[] keyWords;
    private byte[] counter;
    private int rounds;

    KeyedBlockStream(byte[] key, byte[] nonce, int rounds, int streamMode) {
        super(nonce, 8, 8, rounds, streamMode);
        this.keyWords = new int[16];
        this.counter = new byte[16];
        this.rounds = 16;
        // The round count returned by setupKey replaces the placeholder 16, so the rounds
        // constructor argument reaches only the superclass.
        this.rounds = KeyedBlockCipher.setupKey(key, this.keyWords, this.counter);
        this.initialized = true;
    }

    @Override
    protected void cipherBlock() throws Exception {
        // Modes 3 and 4 run the cipher forward in both directions
        if (this.modeId != 4 && this.modeId != 3) {
            // Any mode other than 3 or 4 uses the decrypt routine.
            KeyedBlockCipher.decryptBlock(this.blockBuffer, this.keyWords, this.counter, this.rounds);
        } else {
            KeyedBlockCipher.encryptBlock(this.blockBuffer, this.keyWords, this.counter, this.rounds);
        }

    }
}
