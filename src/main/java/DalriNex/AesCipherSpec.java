package DalriNex;

public class AesCipherSpec extends SymmetricCipherSpec
{
	public AesCipherSpec()
	{
		legalKeySizes = new KeySizes[] { new KeySizes(128, 192, 64) };
		keySize = 128;
	}

	@Override
	public BlockTransform2 createEncryptor(byte[] key, byte[] vector) throws CryptoException
	{
		return new CipherEncryptTransform(key, vector, chainMode, paddingMode);
	}

	@Override
	public BlockTransform2 createDecryptor(byte[] key, byte[] vector) throws CryptoException
	{
		return new CipherDecryptTransform(key, vector, chainMode, paddingMode);
	}

	@Override
	public void setKey(byte[] newKey) throws CryptoException
	{
		super.setKey(newKey);
		// each 8-byte part of the key is handled separately
		adjustKeyBlock(keyBytes, 0);
		adjustKeyBlock(keyBytes, 8);

		if (keyBytes.length == 24)
			adjustKeyBlock(keyBytes, 16);
	}
}
