package DalriNex;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** RC2 in CBC mode with PKCS#5 padding and the given effective key bits, the PKCS#12 PBE-SHA1-RC2 cipher. */
class PbeRc2Cipher
{
	static byte[] encrypt(byte[] data, byte[] key, byte[] iv, int keyBits) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(keyBits, iv));
		return cipher.doFinal(data);
	}
}
