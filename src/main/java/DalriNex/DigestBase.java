package DalriNex;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The SHA-512 family (FIPS 180-4) as a MessageDigest: 128-byte blocks, eight 64-bit state words that the subclass's
 * reset() sets, and a hash of digestBits bits. The round constants are the first 64 fraction bits of the cube roots
 * of the first 80 primes, computed once.
 */
abstract class DigestBase extends MessageDigest
{
	private static final long[] K = roundConstants();

	protected int digestBits = 512;
	protected long[] state = new long[8];
	private byte[] block = new byte[128];
	private int blockLength = 0;
	private long byteCount = 0;

	protected DigestBase()
	{
		super("SHA-2");
	}

	private static long[] roundConstants()
	{
		long[] k = new long[80];
		for (int n = 2, i = 0; i < 80; n++)
		{
			if (!BigInteger.valueOf(n).isProbablePrime(30))
				continue;
			// integer cube root of n * 2^192 by Newton's method; its low 64 bits are the fraction
			BigInteger x = BigInteger.valueOf(n).shiftLeft(192);
			BigInteger root = BigInteger.ONE.shiftLeft(x.bitLength() / 3 + 1);
			while (true)
			{
				BigInteger next = root.shiftLeft(1).add(x.divide(root.multiply(root))).divide(BigInteger.valueOf(3));
				if (next.compareTo(root) >= 0)
					break;
				root = next;
			}
			k[i++] = root.longValue();
		}
		return k;
	}

	/** Copies the running state to another digest of the family. */
	protected void copyTo(DigestBase other)
	{
		other.digestBits = digestBits;
		System.arraycopy(state, 0, other.state, 0, 8);
		System.arraycopy(block, 0, other.block, 0, 128);
		other.blockLength = blockLength;
		other.byteCount = byteCount;
	}

	@Override
	protected int engineGetDigestLength()
	{
		return digestBits / 8;
	}

	@Override
	protected void engineReset()
	{
		blockLength = 0;
		byteCount = 0;
	}

	@Override
	protected void engineUpdate(byte input)
	{
		engineUpdate(new byte[] { input }, 0, 1);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len)
	{
		byteCount += len;
		while (len > 0)
		{
			int n = Math.min(len, 128 - blockLength);
			System.arraycopy(input, offset, block, blockLength, n);
			blockLength += n;
			offset += n;
			len -= n;
			if (blockLength == 128)
			{
				compress();
				blockLength = 0;
			}
		}
	}

	@Override
	protected byte[] engineDigest()
	{
		long bits = byteCount << 3;
		byte[] pad = new byte[(blockLength < 112 ? 128 : 256) - blockLength];
		pad[0] = (byte)0x80;
		for (int i = 0; i < 8; i++)
			pad[pad.length - 1 - i] = (byte)(bits >>> (8 * i));
		engineUpdate(pad, 0, pad.length);
		byte[] hash = new byte[digestBits / 8];
		for (int i = 0; i < hash.length; i++)
			hash[i] = (byte)(state[i / 8] >>> (56 - 8 * (i % 8)));
		reset();
		return hash;
	}

	private void compress()
	{
		long[] w = new long[80];
		for (int t = 0; t < 128; t++)
			w[t / 8] = w[t / 8] << 8 | block[t] & 0xFF;
		for (int t = 16; t < 80; t++)
		{
			long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ w[t - 15] >>> 7;
			long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ w[t - 2] >>> 6;
			w[t] = w[t - 16] + s0 + w[t - 7] + s1;
		}
		long a = state[0], b = state[1], c = state[2], d = state[3], e = state[4], f = state[5], g = state[6], h = state[7];
		for (int t = 0; t < 80; t++)
		{
			long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41)) + (e & f ^ ~e & g) + K[t] + w[t];
			long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39)) + (a & b ^ a & c ^ b & c);
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;
	}
}
