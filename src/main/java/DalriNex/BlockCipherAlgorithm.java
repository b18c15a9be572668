/*
 * Configures a symmetric cipher that accepts only 128-bit keys and block sizes from 64 bits upward
 * in steps of 32, starting with a 64-bit block, 64-bit feedback, mode 1 and padding 1. It hands
 * the key, IV, mode and padding to CipherStream for decryption and to BlockEncryptor for
 * encryption.
 */
package DalriNex;

public class BlockCipherAlgorithm extends SymmetricAlgorithm {
    public BlockCipherAlgorithm() {
        this.validKeySizes = new KeySizes[1];
        // Only 128 is valid, so setKey rejects any key that is not 16 bytes long.
        this.validKeySizes[0] = new KeySizes(128, 128, 0);
        this.validBlockSizes = new KeySizes[1];
        this.validBlockSizes[0] = new KeySizes(64, 2147483615, 32);
        this.blockSize = 64;
        this.feedbackSize = 64;
        this.keySize = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public void generateKey() throws CryptoException {
        setKey(CryptoHelper.randomBytes(this.keySize / 8));
    }

    @Override
    public void generateIV() throws CryptoException {
        // The IV length follows the feedback size, so the default of 64 bits gives 8 random bytes.
        setIV(CryptoHelper.randomBytes(this.feedbackSize / 8));
    }

    @Override
    public BlockTransform createDecryptor(byte[] rgbKey, byte[] rgbIV) throws CryptoException {
        return new CipherStream(rgbKey, rgbIV, this.mode, this.padding);
    }

    @Override
    public BlockTransform createEncryptor(byte[] rgbKey, byte[] rgbIV) throws CryptoException {
        return new BlockEncryptor(rgbKey, rgbIV, this.mode, this.padding);
    }
}
