package DalriNex;

public class BlockCipherAlgorithm extends CipherAlgorithm {
    public BlockCipherAlgorithm() {
        this.validKeySizes = new KeySizeRange[1];
        this.validKeySizes[0] = new KeySizeRange(128, 128, 0);
        this.validBlockSizes = new KeySizeRange[1];
        this.validBlockSizes[0] = new KeySizeRange(64, 2147483615, 32);
        this.blockSize = 64;
        this.feedbackSize = 64;
        this.keySize = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public void generateKey() throws CipherAlgorithmException {
        setKey(CryptoHelper.randomBytes(this.keySize / 8));
    }

    @Override
    public void generateIV() throws CipherAlgorithmException {
        setIV(CryptoHelper.randomBytes(this.feedbackSize / 8));
    }

    @Override
    public CryptoTransform createDecryptor(byte[] rgbKey, byte[] rgbIV) throws CipherAlgorithmException {
        return new BlockDecryptor(rgbKey, rgbIV, this.mode, this.padding);
    }

    @Override
    public CryptoTransform createEncryptor(byte[] rgbKey, byte[] rgbIV) throws CipherAlgorithmException {
        return new BlockEncryptor(rgbKey, rgbIV, this.mode, this.padding);
    }
}
