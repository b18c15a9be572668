package DalriNex;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * The CAST-128 block cipher (RFC 2144) as static calls over a key schedule of 16 masking keys and 16 rotation keys;
 * the rounds are BouncyCastle's CAST5Engine. Keys of up to 80 bits run 12 rounds, longer ones 16.
 */
class KeyedBlockCipher extends CAST5Engine
{
	// the engine's round count follows the length of the key
	private KeyedBlockCipher(byte[] key)
	{
		setKey(key);
	}

	/** Fills the masking keys and rotation keys; returns the number of rounds. */
	static int setupKey(byte[] key, int[] maskingKeys, byte[] rotationKeys)
	{
		KeyedBlockCipher engine = new KeyedBlockCipher(key);
		for (int i = 0; i < 16; i++)
		{
			maskingKeys[i] = engine._Km[i + 1];
			rotationKeys[i] = (byte)engine._Kr[i + 1];
		}
		return key.length <= 10 ? 12 : 16;
	}

	static void encryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds)
	{
		withKeys(maskingKeys, rotationKeys, rounds).encryptBlock(block, 0, block, 0);
	}

	static void decryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds)
	{
		withKeys(maskingKeys, rotationKeys, rounds).decryptBlock(block, 0, block, 0);
	}

	private static KeyedBlockCipher withKeys(int[] maskingKeys, byte[] rotationKeys, int rounds)
	{
		KeyedBlockCipher engine = new KeyedBlockCipher(new byte[rounds == 12 ? 10 : 16]);
		for (int i = 0; i < 16; i++)
		{
			engine._Km[i + 1] = maskingKeys[i];
			engine._Kr[i + 1] = rotationKeys[i] & 0x1F;
		}
		return engine;
	}
}
