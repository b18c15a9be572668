package DalriNex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 3DES in CBC mode with PKCS#5 padding, the PKCS#12 PBE-SHA1-3DES cipher. */
class PbeTripleDesCipher
{
	static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
