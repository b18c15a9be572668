package DalriNex;

/// Stream that applies the IDEA block cipher to 8-byte blocks.
class IdeaCipherStream extends BlockCipherMode2 {
    // The 52 expanded subkeys.
    //
    private short[] encryptionKeys;

    /// Expands the key and enables reading and writing.
    ///<param name='k'>the cipher key</param>
    ///<param name='iv'>the initialization vector</param>
    IdeaCipherStream(byte[] k, byte[] iv, int offset, int length) {
        // IDEA works on 64-bit blocks, hence the block size of 8.
        super(iv, 8, 8, offset, length);
        // IDEA uses 52 subkeys: 6 for each of 8 rounds plus 4 for the output transform.
        encryptionKeys = new short[52];

        // modes 3 and 4 run the cipher forward in both directions
        if (modeId == 3 || modeId == 4)
            IdeaCipher.expandKey(k, encryptionKeys);
        else
            IdeaCipher.buildDecryptionKey(k, encryptionKeys);
        // Set only after the subkeys are filled, so no block is processed with an empty key table.
        initialized = true;
    } // IdeaCipherStream

    // Processes the current block.
    @Override
    protected void cipherBlock() throws Exception {
        // The same routine serves both directions; the direction depends only on which subkey set
        // the constructor built.
        IdeaCipher.cipherBlock(blockBuffer, encryptionKeys);
    } // transformBlock

} // IdeaCipherStream
