/*
 * Block cipher routines over a whole byte buffer: encrypt and decrypt read it as big-endian 32-bit
 * words, run keyed mixing rounds and write the words back in place. loadKey fills the four-int key
 * from 16 bytes, and decrypt undoes encrypt's rounds in reverse order with the same key.
 */
package DalriNex;

public class Xtea {
	private static int readInt(byte[] data, int offset) {
		// Masks drop each byte's sign extension, so bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678.
		return (data[offset] << 24 & 0xFF000000 | data[(offset + 1)] << 16
				& 0xFF0000 | data[(offset + 2)] << 8 & 0xFF00 | data[(offset + 3)]
				& 0xFF);
	}

	private static void writeInt(int value, byte[] data, int offset) {
		data[offset] = (byte) (value >>> 24);
		data[(offset + 1)] = (byte) (value >>> 16);
		data[(offset + 2)] = (byte) (value >>> 8);
		data[(offset + 3)] = (byte) value;
	}

	static void loadKey(byte[] buffer, int[] key) {
		// Needs at least 16 bytes in buffer and four slots in key.
		for (int i = 0; i < 4; i++)
			key[i] = readInt(buffer, i * 4);
	}

	static void encrypt(byte[] buffer, int[] key) {
		// Bytes past the last full 4-byte word are left untouched; a buffer under 4 bytes gives
		// length 0, and the division below throws ArithmeticException.
		int length = buffer.length >>> 2;
		// Shorter buffers get more rounds: 8 bytes (2 words) run 32 rounds, 16 bytes (4 words) run
		// 19.
		int num_rounds = 6 + 52 / length;
		int sum = 0;
		int DELTA = -1640531527;

		int[] block = new int[length];
		for (int i = 0; i < block.length; i++)
			block[i] = readInt(buffer, i * 4);

		int z = block[(length - 1)];
		int e = 0;
		while (num_rounds > 0) {
			sum += DELTA;
			e = sum >>> 2 & 0x3;

			int p = 0;
			// Each word is mixed with its neighbours z and y; the last word, handled after the
			// loop, wraps around and uses block[0] as y.
			for (; p < length - 1; p++) {
				int y = block[(p + 1)];
				block[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y)
						+ (key[(p & 0x3 ^ e)] ^ z);

				z = block[p];
			}
			int y = block[0];
			block[(length - 1)] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y)
					+ (key[(p & 0x3 ^ e)] ^ z);

			z = block[(length - 1)];

			num_rounds--;
		}

		for (int i = 0; i < length; i++)
			writeInt(block[i], buffer, i * 4);
	}

	static void decrypt(byte[] buffer, int[] key) {
		int length = buffer.length >>> 2;
		int num_rounds = 6 + 52 / length;
		// Starts at the sum that encrypt reaches after all rounds; subtracting DELTA once per
		// round brings it back to exactly 0, which ends the loop.
		int sum = num_rounds * -1640531527;
		int DELTA = -1640531527;

		int[] block = new int[length];
		for (int i = 0; i < block.length; i++)
			block[i] = readInt(buffer, i * 4);

		int y = block[0];
		int e = 0;
		while (sum != 0) {
			e = sum >>> 2 & 0x3;

			int p = length - 1;
			for (; p > 0; p--) {
				int z = block[(p - 1)];
				block[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y)
						+ (key[(p & 0x3 ^ e)] ^ z);

				y = block[p];
			}
			int z = block[(length - 1)];
			block[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y)
					+ (key[(p & 0x3 ^ e)] ^ z);

			y = block[0];

			sum -= DELTA;
		}
		for (int i = 0; i < length; i++)
			writeInt(block[i], buffer, i * 4);
	}
}
