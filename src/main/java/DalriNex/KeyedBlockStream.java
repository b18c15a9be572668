package DalriNex;

/**
 * Keyed block cipher transform.
 */
class KeyedBlockStream extends CipherTransform {
    private int[] keyWords;
    private byte[] counter;
    private int rounds;

    KeyedBlockStream(byte[] key, byte[] nonce, int rounds, int streamMode) {
        super(nonce, 8, 8, rounds, streamMode);
        this.keyWords = new int[16];
        this.counter = new byte[16];
        this.rounds = 16;
        this.rounds = KeyedBlockCipher.setupKey(key, this.keyWords, this.counter);
        this.canReuseTransform = true;
        this.canTransformMultipleBlocks = true;
    }

    @Override
    protected void transformBlock() throws Exception {
        // Modes 3 and 4 run the cipher forward in both directions
        if (this.mode != 4 && this.mode != 3) {
            KeyedBlockCipher.decryptBlock(this.block, this.keyWords, this.counter, this.rounds);
        } else {
            KeyedBlockCipher.encryptBlock(this.block, this.keyWords, this.counter, this.rounds);
        }

    }
}
