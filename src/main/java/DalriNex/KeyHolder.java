package DalriNex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyHolder {

    protected PrivateKey privateKey = null;
    protected PublicKey publicKey = null;
    /**
     * 0 until a subclass assigns a key type.
     */
    protected int keyType = 0;

    /**
     * Returns the private key.
     * @return PrivateKey Any implementation of the PrivateKey interface
     * or null.
     */
    public PrivateKey getPrivateKey() {
        return privateKey;

    }

    /**
     * Returns the public key.
     * @return PublicKey Any implementation of the PublicKey interface
     * or null.
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Returns an inner constant that describes the key type.
     * @return int
     */
    public int getKeyType() {
        return keyType;
    }

    /**
     * Returns the size of the keys.
     * @return int The size of the keys.
     */
    public abstract int getKeySize();

    /**
     * A null or empty provider uses the default KeyFactory lookup. Lookup failures propagate to
     * the caller.
     */
    protected static KeyFactory getKeyFactory(String name, String provider) throws Exception {
        try {
            return ( (provider == null) || (provider.length() <= 0)) ?
                    KeyFactory.getInstance(name) :
                    KeyFactory.getInstance(name, provider);
        }
        catch (Exception ex) {
            throw ex;
        }
    }

}
