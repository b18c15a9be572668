/*
 * Computes a keyed MD5 digest. The key is prepared once at construction through prepareKey, and
 * each hash call passes that key and the data to keyedDigest. A missing MD5 provider is rethrown
 * as ExtensionException.
 */
package DalriNex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Hasher2 extends KeyedDigest {
  MessageDigest md5;
  byte[] hashedKey;

  Md5Hasher2(byte[] key) throws ExtensionException {
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException ex) {
      throw new ExtensionException(ex);
    }
    hashedKey = prepareKey(md5, key);
  }

  public byte[] hash(byte[] what) {
    return keyedDigest(md5, hashedKey, what);
  }
}
