/*
 * Base class for symmetric ciphers that holds the key, IV, sizes, mode and padding. setKey and
 * setIV store copies of the arrays and derive the key size or feedback size from the array length.
 * Key and block sizes are checked against the KeySizes ranges that subclasses fill in.
 * getEncryptor generates a missing key or IV first, then calls the subclass's createEncryptor.
 * createByName maps an algorithm name to an implementation.
 */
package DalriNex;

public abstract class SymmetricAlgorithm {
    protected int keySize;
    protected int blockSize;
    protected int feedbackSize;
    protected byte[] iv = null;
    protected byte[] key = null;
    protected KeySizes[] validBlockSizes;
    protected KeySizes[] validKeySizes;
    protected int mode;
    protected int padding;

    public int getKeySize() {
        return this.keySize;
    }

    public void setKeySize(int keySize) throws CryptoException {
        if (!isValidKeySize(keySize)) {
            throw new CryptoException("Key size is not valid for this algorithm.");
        }

        this.keySize = keySize;
    }

    public int getBlockSize() {
        return this.blockSize;
    }

    public void setBlockSize(int blockSize) throws CryptoException {
        if (!isValidBlockSize(blockSize)) {
            throw new CryptoException("Block size is not valid for this algorithm.");
        }

        this.blockSize = blockSize;
    }

    public int getFeedbackSize() {
        return this.feedbackSize;
    }

    /**
     * Unlike key and block size, the feedback size is not checked against any range.
     */
    public void setFeedbackSize(int feedbackSize) {
        this.feedbackSize = feedbackSize;
    }

    public byte[] getIV() {
        return this.iv;
    }

    public void setIV(byte[] iv) {
        // The IV length sets the feedback size, so a 16-byte IV gives 128.
        this.setFeedbackSize(iv.length * 8);
        this.iv = (byte[]) iv.clone();
    }

    public byte[] getKey() {
        return this.key;
    }

    public void setKey(byte[] key) throws CryptoException {
        // The size is checked before anything is stored, so a rejected length, such as a 24-byte
        // key on a 128-only cipher, throws and leaves the old key in place.
        this.setKeySize(key.length * 8);
        this.key = (byte[]) key.clone();
    }

    public KeySizes[] getValidBlockSizes() {
        return this.validBlockSizes;
    }

    public KeySizes[] getValidKeySizes() {
        return this.validKeySizes;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Missing values are generated here and stored, so later calls reuse the same key and IV.
     */
    public BlockTransform getEncryptor() throws CryptoException {
        if (this.key == null) {
            this.generateKey();
        }

        if (this.iv == null) {
            this.generateIV();
        }

        return this.createEncryptor(this.key, this.iv);
    }

    /**
     * Unlike getEncryptor, nothing is generated here, so the key and IV are passed as they stand,
     * null if never set.
     */
    public BlockTransform getDecryptor() throws CryptoException {
        return this.createDecryptor(this.key, this.iv);
    }

    public void generateKey() throws CryptoException {
        setKey(CryptoHelper.randomBytes(keySize / 8));
    }

    public void generateIV() throws CryptoException {
        setIV(CryptoHelper.randomBytes(feedbackSize / 8));
    }

    public abstract BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    public static SymmetricAlgorithm createDefault() throws CryptoException {
        return createByName("AES");
    }

    /**
     * Names are matched case-sensitively. "3DES" and "TripleDES" both give BlockCipher64, and
     * every other unlisted name throws.
     */
    public static SymmetricAlgorithm createByName(String algName) throws CryptoException {
        if (algName.equals("AES")) {
            return new AesCipherFactory();
        } else if (algName.equals("DES")) {
            return new Des();
        } else if (!algName.equals("3DES") && !algName.equals("TripleDES")) {
            throw new CryptoException("Cryptographic algorithm " + algName + " is not supported.");
        } else {
            return new BlockCipher64();
        }
    }

    /**
     * Walks each range from its minimum by its skip until it meets the size or lands on the
     * maximum. For the range (128,128,0), 128 matches at once and any other size moves on to the
     * next range.
     */
    public boolean isValidKeySize(int size) {
        int ii = 0;
        while (ii < this.validKeySizes.length) {
            KeySizes range = this.validKeySizes[ii];
            int jj = range.getMinSize();
            while (true) {
                if (jj == size) {
                    return true;
                }
                if (jj == range.getMaxSize()) {
                    ii++;
                    break;
                }
                jj += range.getSkipSize();
            }
        }

        return false;
    }

    private boolean isValidBlockSize(int bSize) {
        for (int ii = 0; ii < this.validBlockSizes.length; ++ii) {
            KeySizes range = this.validBlockSizes[ii];

            // The step is at least 1, so a zero skip still advances. For a range starting at 64
            // with skip 32, 96 matches and 100 does not.
            for (int jj = range.getMinSize(); jj <= range.getMaxSize(); jj += Math.max(range.getSkipSize(), 1)) {
                if (jj == bSize) {
                    return true;
                }
            }
        }

        return false;
    }
}
