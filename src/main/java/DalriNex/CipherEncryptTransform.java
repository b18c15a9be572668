package DalriNex;

/** Triple-DES (EDE, BlockCipher64) encryption in the modes of BlockEncryptMode: CipherDecryptTransform run forward; an 8-byte key is plain DES. */
class CipherEncryptTransform extends ForwardEncryptor
{
	CipherEncryptTransform(byte[] key, byte[] iv, int mode, int padding)
	{
		super(new CipherDecryptTransform(key, iv, 3, padding), iv, mode, padding);
	}
}
