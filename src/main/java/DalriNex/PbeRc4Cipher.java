package DalriNex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** RC4 (ARCFOUR), the PKCS#12 PBE-SHA1-RC4 cipher; the same call decrypts. */
class PbeRc4Cipher
{
	static byte[] encrypt(byte[] data, byte[] key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return cipher.doFinal(data);
	}
}
