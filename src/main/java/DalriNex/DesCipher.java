package DalriNex;

import javax.crypto.Mac;

/** HMAC-SHA1 under a key (the MAC of a PKCS#12 file). */
class DesCipher
{
	private final byte[] key;

	DesCipher(byte[] key)
	{
		this.key = key;
	}

	public byte[] compute(byte[] data) throws CryptoException
	{
		Mac mac = MacUtil.createMac("HmacSHA1");
		MacUtil.initMac(mac, key);
		return mac.doFinal(data);
	}
}
