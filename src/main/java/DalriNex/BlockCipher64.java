/*
 * Runs one 8-byte block in place through three keyed Des passes in the order encrypt, decrypt,
 * encrypt, using the three given key arrays. Both methods pack the bytes little-endian into two
 * ints, apply the passes, then unpack the ints back into the same array. decryptBlock undoes
 * encryptBlock by running the inverse passes with the keys in reverse order.
 */
package DalriNex;

public class BlockCipher64 extends AesCipherSpec
{
	static void encryptBlock(byte[] b, int[] dword1, int[] dword2, int[] dword3)
	{	
		int[] ibuf = new int[2];
		int index = 0;
		for (int i = 0; i < 2; i++)	
		{
			// b[0] becomes the low byte of each int. The masks remove the sign extension that each
			// byte gets when it is widened to int before the shift.
			ibuf[i] = (b[index++] & 255) | b[index++] << 8 & 65280 | b[index++] << 16 & 16711680 | b[index++] << 24 & -16777216;

		}

		Des.encryptPass(ibuf, dword1);
		Des.decryptPass(ibuf, dword2);
		Des.encryptPass(ibuf, dword3);

		index = 0;
		for (int i = 0; i < 2; i++) 
		{
			b[index++] = (byte) ibuf[i];
			b[index++] = (byte) (ibuf[i] >>> 8);
			b[index++] = (byte) (ibuf[i] >>> 16);
			b[index++] = (byte) (ibuf[i] >>> 24);
		}
	}

	static void decryptBlock(byte[] b, int[] dword1, int[] dword2, int[] dword3)
	{
		int[] ibuf = new int[2];
		int index = 0;

		for (int i = 0; i < 2; i++)
		{
			ibuf[i] = (b[index++] & 255) | b[index++] << 8 & 65280 | b[index++] << 16 & 16711680 | b[index++] << 24 & -16777216;
		}

		Des.decryptPass(ibuf, dword3);
		Des.encryptPass(ibuf, dword2);
		Des.decryptPass(ibuf, dword1);

		index = 0;
		for (int i = 0; i < 2; i++) 
		{
			b[index++] = (byte) ibuf[i];
			b[index++] = (byte) (ibuf[i] >>> 8);
			b[index++] = (byte) (ibuf[i] >>> 16);
			b[index++] = (byte) (ibuf[i] >>> 24);
		}
	}	
}
