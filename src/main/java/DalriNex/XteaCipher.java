/*
 * Variable-length XXTEA-style cipher that transforms a byte array in place as big-endian 32-bit
 * words under a four-word key. encrypt and decrypt run the same number of cycles, 52 / words + 6,
 * and mix each word with its neighbours. decrypt therefore undoes encrypt only for the same length
 * and key, and bytes past the last full word are untouched.
 */
package DalriNex;

public class XteaCipher extends BlockCipherAlgorithm
{
  private static int readInt(byte[] data, int offset)
  {
    int result = (
                     (int)(data[offset] << 24) & 0xFF000000) +
                 ((int)(data[offset + 1] << 16) & 0x00FF0000) +
                 ((int)(data[offset + 2] << 8) & 0x0000FF00) +
                  ((int)(data[offset + 3]) & 0x000000FF) ;
    return result;
  }

  private static void writeInt(int data, byte[] result, int offset)
  {
    result[offset] = (byte)(data >>> 24);
    result[offset + 1] = (byte)(data >>> 16);
    result[offset + 2] = (byte)(data >>> 8);
    result[offset + 3] = (byte)(data);

    return;
  }


  static void toIntArray(byte[] b, int[] array)
  {
    for (int i = 0; i < 4; i++)
      array[i] = readInt(b, 4 * i);
  }


  static void encrypt(byte[] array, int[] v)
  {
    int temp = 0, y = 0, z, delta, sum, r, e;
    int[] m;
    // Fewer than four bytes gives zero words, and the division below throws ArithmeticException.
    // For example, 8 bytes is 2 words, giving 52/2+6 = 32 cycles, and 64 bytes is 16 words, giving
    // 9 cycles.
    int wordnumber = array.length >>> 2;

    r = 52 / wordnumber + 6;
    delta = 0x9E3779B9;
    sum = 0;

    m = new int[wordnumber];

    for (int i = 0; i < m.length; i++)
      m[i] = readInt(array, 4 * i);

    int k, j = r;
    z = m[wordnumber - 1];

    while (j > 0)
    {
      sum += delta;
      // e, combined with the word index k & 3, picks one of the four key words for each step of
      // this cycle.
      e = (sum >>> 2) & 3;

      for (k = 0; k < wordnumber - 1; k++)
      {
        y = m[k + 1];
        temp = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
        temp = temp ^ ((sum ^ y) + (v[(((int)(k)) & 3) ^ e] ^ z));
        z = m[k] = (int)(m[k]) + temp;
      }

      // The last word wraps around and mixes with m[0] as its right neighbour; k equals wordnumber
      // - 1 after the loop.
      y = m[0];
      temp = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
      temp = temp ^ ((sum ^ y) + (v[(((int)(k)) & 3) ^ e] ^ z));
      z = m[wordnumber - 1] = (int)(m[wordnumber - 1]) + temp;
      j--;
    }

    for (int i = 0; i < wordnumber; i++)
      writeInt(m[i], array, 4 * i);
  }

  static void decrypt(byte[] array, int[] v)
  {
    int temp = 0, y = 0, z, delta, sum, r, e;
    int[] m;
    int wordnumber = array.length >>> 2;

    r = 52 / wordnumber + 6;

    delta = 0x9E3779B9;
    sum = delta * r;
    m = new int[wordnumber];

    for (int i = 0; i < m.length; i++)
      m[i] = readInt(array, 4 * i);

    int k = 0;
    y = m[0];

    // sum starts at delta * r and drops by delta each cycle, so it reaches zero after exactly r
    // cycles.
    while (sum != 0)
    {
      e = (sum >>> 2) & 3;

      // Words are undone from last to first, the reverse of encrypt, so each one sees its
      // neighbours as they were when it was mixed. After the loop, k is 0 for m[0].
      for (k = wordnumber - 1; k > 0; k--)
      {
        z = m[k - 1];
        temp = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
        temp = temp ^ ((sum ^ y) + (v[(((int)(k)) & 3) ^ e] ^ z));
        y = m[k] = (int)(m[k]) - temp;
      }

      z = m[wordnumber - 1];
      temp = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
      temp = temp ^ ((sum ^ y) + (v[(((int)(k)) & 3) ^ e] ^ z));
      y = m[0] = (int)(m[0]) - temp;
      sum -= delta;
    }


    for (int i = 0; i < wordnumber; i++)
      writeInt(m[i], array, 4 * i);
  }
}
