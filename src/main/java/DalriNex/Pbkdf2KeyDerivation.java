/*
 * Derives a key from a password and salt by PBKDF2, using a Mac, by default HMACSHA1, as the
 * pseudorandom function. deriveDefaultKey reads the settings from the fields, while deriveKey
 * takes them as arguments. Each block is the XOR of a chain of Mac outputs. The chain is seeded
 * with the salt plus a big-endian block number. The blocks are concatenated and cut to the key
 * length.
 */
package DalriNex;

import javax.crypto.Mac;

public class Pbkdf2KeyDerivation 
{
	private static byte[] EMPTY = new byte[0];
	
	private String algorithm = "HMACSHA1";
	
	private byte[] salt = new byte[0];
	private byte[] password = new byte[0];
	private int iterations;
	private int keyLength;
	
	private byte[] derivedKey;
	
	public String getAlgorithm() 
	{
		return algorithm;
	}

	public void setAlgorithm(String algorithm) 
	{
		this.algorithm = algorithm;
	}

	public byte[] getSalt() 
	{
		return salt;
	}

	public void setSalt(byte[] salt) 
	{
		this.salt = salt;
	}

	public byte[] getPassword() 
	{
		return password;
	}

	public void setPassword(byte[] password) 
	{
		this.password = password;
	}

	public int getIterations() 
	{
		return iterations;
	}

	public void setIterations(int iterations) 
	{
		this.iterations = iterations;
	}

	public int getKeyLength() 
	{
		return keyLength;
	}

	public void setKeyLength(int keyLength) 
	{
		this.keyLength = keyLength;
	}

	public byte[] deriveDefaultKey() throws CryptoException
	{
		return deriveKey(MacUtil.createMac(getAlgorithm()), getSalt(), getPassword(), getIterations(), getKeyLength());
	}
	
	public byte[] deriveKey(Mac prf, byte[] salt, byte[] password, int iterations, int keyLength) throws CryptoException
	{
		// keyLength counts bits. With 256 and a 20-byte Mac, dkLen is 32 and ceilDiv gives 2
		// blocks, 40 bytes, of which the first 32 are kept.
		int dkLen = keyLength / 8;
		int hLen = prf.getMacLength();
		// Each call replaces derivedKey, and the returned array is that field.
		derivedKey = new byte[dkLen];
		
		if (dkLen > (Math.pow(2, 32) - 1) * hLen)
		{
			throw new ExtensionException(200, "derived key too long");
		}
		
		// A null salt or password is treated as empty.
		if (salt == null)
		{
			salt = EMPTY;
		}
		
		if (password == null)
		{
			password = EMPTY;
		}
		
		int l = ceilDiv(dkLen, hLen);
		byte[] t = new byte[l * hLen];
		int offset = 0;
		for (int i = 0; i < l; i++)
		{			
			computeBlock(prf, salt, password, iterations, i, t, offset);
			offset += hLen;
		}
		
		NetUtil.copyBytes(t, 0, derivedKey, 0, dkLen);
		return derivedKey;
	}

	private static void computeBlock(Mac prf, byte[] salt, byte[] password, int iterations, int i, byte[] dest, int offset) throws CryptoException
	{
		// Block numbers start at 1, so the first block uses index 1.
		i++;
		
		byte[] ui = new byte[salt.length + 4];
		
		NetUtil.copyBytes(salt, 0, ui, 0, salt.length);
		
		ui[salt.length + 0] = (byte)(i >>> 24);
		ui[salt.length + 1] = (byte)(i >>> 16);
		ui[salt.length + 2] = (byte)(i >>> 8);
		ui[salt.length + 3] = (byte)(i & 0x000000FF);
				
		byte[] block = new byte[prf.getMacLength()];
		
		for (int j = 0; j < iterations; j++)
		{			
			// The Mac is reset and keyed with the password again before every iteration.
			prf.reset();
			MacUtil.initMac(prf, password);
			prf.update(ui, 0, ui.length);			
			// Each output becomes the next input, replacing salt plus index after the first round.
			ui = prf.doFinal();			
			// block starts zeroed, so after the first round it equals the first Mac output.
			xorInto(block, ui);
		}
		
		NetUtil.copyBytes(block, 0, dest, offset, block.length);
	}
	
	private static void xorInto(byte[] dest, byte[] src)
	{	
		for (int i = 0; i < dest.length; i++)
		{
			dest[i] = (byte)(dest[i] ^ src[i]);
		}
	}

	private int ceilDiv(int a, int b)
	{
		return (a / b) + ( (a % b) > 0 ? 1 : 0);
	}
}
