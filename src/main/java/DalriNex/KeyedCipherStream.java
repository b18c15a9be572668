package DalriNex;

class KeyedCipherStream extends BlockCipherStream {
  private int [] roundKeys = new int[32];

  KeyedCipherStream(byte[] keyMaterial, byte[] iv, int method, int keyID) {
    super(iv, 8, 8, method, keyID);
    RoundKeyCipher.expandKey(keyMaterial, 0, roundKeys);
    hasKey = true;
    hasIv = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (cipherMode == 4 || cipherMode == 3) {
      RoundKeyCipher.encryptBlock(block, roundKeys); }
    else {
      RoundKeyCipher.decryptBlock(block, roundKeys);
    }
  }
}
