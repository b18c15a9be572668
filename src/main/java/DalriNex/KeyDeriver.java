/*
 * Derives key and IV bytes from a password and salt. When the hash name contains hmac it uses
 * PBKDF2; otherwise it chains digests. In the chained form, each round hashes the previous digest
 * with the password and salt, rehashes the result keyIterations-1 more times and appends it until
 * enough bytes exist. The instance method sizes one output to cover both key and IV and splits it
 * between them.
 */
package DalriNex;

public class KeyDeriver {
	
	private static byte[] EMPTY = new byte[0];
	private String hashAlgorithm = "MD5";
	private String password = "";
	private byte[] salt = new byte[0];
	
	
	public void setHashAlgorithm(String fnName) {
		this.hashAlgorithm = fnName;
	}
	public void setPassword(String x) {
		this.password = x;
	}
	public void setSalt(byte[] x) {
		this.salt = x;
	}
	
	public void deriveKey(int keyIterations, byte[] key, byte[] iv, boolean prependSalt) throws CryptoException {
		
		int totalKeyLength = 0;
		// A null key or IV adds no length and receives no bytes; the key takes the first bytes and
		// the IV the ones after.
		if(key != null)
			totalKeyLength += key.length;
		if(iv != null)
			totalKeyLength += iv.length;
		
		byte[] derivedKey = deriveKey(keyIterations, hashAlgorithm, password, salt, totalKeyLength, prependSalt);
		int offset = 0;
		
		if(key != null) {
			System.arraycopy(derivedKey, offset, key, 0, key.length);
			offset += key.length;
		}
		
		if(iv != null) {
			System.arraycopy(derivedKey, offset, iv, 0, iv.length);
			offset += iv.length;
		}		
	} 

    public static byte[] deriveKey(int keyIterations, String algName, String password, byte[] salt, int len, boolean prependSalt) throws CryptoException{
    	
    	if(algName.toLowerCase().indexOf("hmac") >= 0) {
    		Pbkdf2KeyDerivation keyDeriver = new Pbkdf2KeyDerivation();
    		keyDeriver.setAlgorithm(algName);
    		// The PBKDF2 helper takes the length in bits, hence len*8.
    		keyDeriver.setKeyLength(len * 8);
    		keyDeriver.setPassword(Encoding.toBytes(password));
    		keyDeriver.setIterations(keyIterations);
    		keyDeriver.setSalt(salt);
    		return keyDeriver.deriveDefaultKey();
    	}
    	
    	int i;
        Digest2 alg = CryptoHelper.createSignature(algName);

        byte[] passwordBytes = EMPTY;
        if (password != null && password.length() > 0) {
        	passwordBytes = Encoding.toBytes(password);
        }

        if (salt == null) {
            salt = EMPTY;
        }        
        
        byte[] key = new byte[len];
        // digest of the previous round, chained into the next one
        byte[] lastKey = EMPTY;
        

        int blockCount = 0;
        int keyOffset = 0;
        int offset = 0;
        
        
        // Each round yields one digest; with a 16-byte MD5 digest and len 48, three rounds fill
        // the key. len 0 skips the loop and returns an empty array.
        while(offset < len)
        {
           	alg.reset();
	
        	// Without prependSalt the input order is lastKey, password, salt; with it, password,
        	// lastKey, salt. In the first round lastKey is empty.
        	if(!prependSalt)
        		alg.transformBlock(lastKey, 0, lastKey.length,lastKey, 0);

        	alg.transformBlock(passwordBytes, 0, passwordBytes.length,passwordBytes, 0);
	
        	if(prependSalt)
        		alg.transformBlock(lastKey, 0, lastKey.length,lastKey, 0);
        	
            alg.transformFinalBlock(salt, 0, salt.length);
                        
            lastKey = CryptoHelper.getSignatureBytes(alg);     
            
            // A keyIterations of 1 or less leaves the single hash above unchanged.
            for (i = 1; i < keyIterations; i++)
            {
                alg.reset();
                lastKey = alg.hash(lastKey);
            }
            

            while (offset < len && keyOffset < lastKey.length)
            {
                key[offset++] = lastKey[keyOffset++];
            }

            blockCount++;
            keyOffset = 0;
        }
        
        return key;

    }	    
	
}
