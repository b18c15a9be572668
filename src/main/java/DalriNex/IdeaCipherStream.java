package DalriNex;

/// Stream that applies the IDEA block cipher to 8-byte blocks.
class IdeaCipherStream extends BlockCipherStream {
    // The 52 expanded subkeys.
    //
    private short[] encryptionKeys;

    /// Expands the key and enables reading and writing.
    ///<param name='k'>the cipher key</param>
    ///<param name='iv'>the initialization vector</param>
    IdeaCipherStream(byte[] k, byte[] iv, int offset, int length) {
        super(iv, 8, 8, offset, length);
        encryptionKeys = new short[52];

        IdeaCipher.expandKey(k, encryptionKeys);
        readable = true;
        writable = true;
    } // IdeaCipherStream

    // Processes the current block.
    @Override
    protected void transformBlock() throws Exception {
        IdeaCipher.processBlock(buffer, encryptionKeys);
    } // transformBlock

} // IdeaCipherStream
