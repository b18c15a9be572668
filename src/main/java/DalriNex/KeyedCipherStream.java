/*
 * Runs DES over 8-byte blocks inside BlockCipherMode2. The key is expanded once into 32 round
 * keys, and cipherBlock encrypts the block buffer for mode 3 or 4 and decrypts it for any other
 * mode.
 */
package DalriNex;

class KeyedCipherStream extends BlockCipherMode2 {
  private int [] roundKeys = new int[32];

  KeyedCipherStream(byte[] keyMaterial, byte[] iv, int method, int keyID) {
    super(iv, 8, 8, method, keyID);
    Des.expandKey(keyMaterial, 0, roundKeys);
    initialized = true;
  }

  @Override
  protected void cipherBlock() throws Exception {
    if (modeId == 4 || modeId == 3) {
      Des.encryptBlock(blockBuffer, roundKeys); }
    else {
      Des.decryptBlock(blockBuffer, roundKeys);
    }
  }
}
