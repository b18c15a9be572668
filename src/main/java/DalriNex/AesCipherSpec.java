package DalriNex;

public class AesCipherSpec extends SymmetricAlgorithm
{
	public AesCipherSpec()
	{
		// Key sizes run from 128 to 192 bits in steps of 64, so keys are 16 or 24 bytes, in whole
		// 8-byte parts.
		validKeySizes = new KeySizes[] { new KeySizes(128, 192, 64) };
		keySize = 128;
		blockSize = 64;
		feedbackSize = 64;
		mode = 1;
		padding = 2;
	}

	@Override
	public BlockTransform createEncryptor(byte[] key, byte[] vector) throws CryptoException
	{
		return new CipherEncryptTransform(key, vector, mode, padding);
	}

	@Override
	public BlockTransform createDecryptor(byte[] key, byte[] vector) throws CryptoException
	{
		return new CipherDecryptTransform(key, vector, mode, padding);
	}

	@Override
	public void setKey(byte[] newKey) throws CryptoException
	{
		super.setKey(newKey);
		// each 8-byte part of the key is handled separately
		adjustKeyBlock(key, 0);
		adjustKeyBlock(key, 8);

		// A 16-byte key has two 8-byte parts; only a 24-byte key has a third.
		if (key.length == 24)
			adjustKeyBlock(key, 16);
	}

	/** Sets the parity bit (the low bit) of each of the 8 DES key bytes at offset to odd parity. */
	private static void adjustKeyBlock(byte[] key, int offset)
	{
		// Example: 0x00 becomes 0x01 and 0x02 stays 0x02, so every byte ends with an odd number of
		// set bits.
		for (int i = offset; i < offset + 8; i++)
			key[i] = (byte)(key[i] & 0xFE | (Integer.bitCount(key[i] & 0xFE) + 1) & 1);
	}
}
