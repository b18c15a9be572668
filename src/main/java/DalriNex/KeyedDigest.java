package DalriNex;

import java.security.MessageDigest;
import java.util.Arrays;

/** HMAC (RFC 2104) over a MessageDigest with 64-byte blocks (MD5, SHA-1, SHA-256). */
class KeyedDigest
{
	/** The key as one block: hashed first when longer, then padded with zeros. */
	protected byte[] prepareKey(MessageDigest md, byte[] key)
	{
		md.reset();
		return Arrays.copyOf(key.length > 64 ? md.digest(key) : key, 64);
	}

	/** H(key ^ opad, H(key ^ ipad, data)). */
	protected byte[] keyedDigest(MessageDigest md, byte[] key, byte[] data)
	{
		md.reset();
		md.update(pad(key, 0x36));
		byte[] inner = md.digest(data);
		md.update(pad(key, 0x5c));
		return md.digest(inner);
	}

	private static byte[] pad(byte[] key, int value)
	{
		byte[] padded = new byte[key.length];
		for (int i = 0; i < key.length; i++)
			padded[i] = (byte)(key[i] ^ value);
		return padded;
	}
}
