package DalriNex;

import java.math.BigInteger;

/**
 * The Blowfish block cipher (Schneier, 1993): the key schedule over the P-array (18 words) and the four S-boxes,
 * and one 8-byte block. The tables start as the hexadecimal digits of pi, computed once (Machin's formula).
 */
final class BlowfishEngine
{
	private static final int[] PI_WORDS = piWords(18 + 4 * 256);

	private BlowfishEngine() {}

	/** The first count 32-bit words of the fraction of pi. */
	private static int[] piWords(int count)
	{
		int bits = count * 32 + 64;
		BigInteger pi = arctanInverse(5, bits).shiftLeft(4).subtract(arctanInverse(239, bits).shiftLeft(2));
		BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
		int[] words = new int[count];
		for (int i = count - 1; i >= 0; i--)
		{
			words[i] = fraction.intValue();
			fraction = fraction.shiftRight(32);
		}
		return words;
	}

	/** arctan(1/x) in fixed point with the given number of fraction bits. */
	private static BigInteger arctanInverse(int x, int bits)
	{
		BigInteger power = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
		BigInteger xx = BigInteger.valueOf((long)x * x);
		BigInteger sum = power;
		for (int n = 3; power.signum() != 0; n += 2)
		{
			power = power.divide(xx);
			BigInteger term = power.divide(BigInteger.valueOf(n));
			sum = (n & 2) != 0 ? sum.subtract(term) : sum.add(term);
		}
		return sum;
	}

	static void expandKey(byte[] key, int[] p, int[] s1, int[] s2, int[] s3, int[] s4)
	{
		int[][] tables = { p, s1, s2, s3, s4 };
		int n = 0;
		for (int[] table : tables)
			for (int i = 0; i < table.length; i++)
				table[i] = PI_WORDS[n++];
		for (int i = 0, k = 0; i < 18; i++)
		{
			int word = 0;
			for (int j = 0; j < 4; j++)
				word = word << 8 | key[k++ % key.length] & 0xFF;
			p[i] ^= word;
		}
		int[] lr = new int[2];
		for (int[] table : tables)
			for (int i = 0; i < table.length; i += 2)
			{
				crypt(lr, p, s1, s2, s3, s4, true);
				table[i] = lr[0];
				table[i + 1] = lr[1];
			}
	}

	static void encryptBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4)
	{
		cryptBlock(block, p, s1, s2, s3, s4, true);
	}

	static void decryptBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4)
	{
		cryptBlock(block, p, s1, s2, s3, s4, false);
	}

	private static void cryptBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4, boolean encrypt)
	{
		int[] lr = new int[2];
		for (int i = 0; i < 8; i++)
			lr[i / 4] = lr[i / 4] << 8 | block[i] & 0xFF;
		crypt(lr, p, s1, s2, s3, s4, encrypt);
		for (int i = 0; i < 8; i++)
			block[i] = (byte)(lr[i / 4] >>> (24 - 8 * (i % 4)));
	}

	// 16 rounds; decryption takes the P-array backwards
	private static void crypt(int[] lr, int[] p, int[] s1, int[] s2, int[] s3, int[] s4, boolean encrypt)
	{
		int l = lr[0] ^ p[encrypt ? 0 : 17];
		int r = lr[1];
		for (int i = 1; i <= 16; i += 2)
		{
			r ^= p[encrypt ? i : 17 - i] ^ ((s1[l >>> 24] + s2[l >>> 16 & 0xFF] ^ s3[l >>> 8 & 0xFF]) + s4[l & 0xFF]);
			l ^= p[encrypt ? i + 1 : 16 - i] ^ ((s1[r >>> 24] + s2[r >>> 16 & 0xFF] ^ s3[r >>> 8 & 0xFF]) + s4[r & 0xFF]);
		}
		lr[0] = r ^ p[encrypt ? 17 : 0];
		lr[1] = l;
	}
}
