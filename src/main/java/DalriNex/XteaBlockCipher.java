/*
 * XTEA-style 64-bit block routines that work in place on the first eight bytes of an array, read
 * as two big-endian words. xteaProcess runs the rounds forward and xteaInverse undoes them, given
 * the same four-word key, round count and mode. toIntArray turns 16 key bytes into that key array.
 */
package DalriNex;

public class XteaBlockCipher
{
  /**
   * Assembles four bytes big-endian. Each mask strips the byte's sign extension so 0xFF
   * contributes 255; e.g. bytes 12 34 56 78 (hex) give 0x12345678.
   */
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
    // Reads exactly 16 bytes into array[0..3], so b needs at least 16 bytes and array at least 4
    // slots.
    for (int i = 0; i < 4; i++)
      array[i] = readInt(b, 4 * i);
  }

  static void xteaProcess(byte[] array, int[] v, int times, int mode)
  {
    int y, z, delta, sum;
    delta = 0x9E3779B9;
    sum = 0;

    int k, j = times;

    y = readInt(array, 0);
    z = readInt(array, 4);

    // mode 0 adds the word to the right shift before the XOR, unlike standard XTEA
    if (mode == 0)
    {
      for ( k = 0; k < j; k++)
      {
        // The key word for y is chosen by the low two bits of sum, and the one for z by bits 11
        // and 12 after sum has advanced.
        y += z << 4 ^ (z >>> 5) + z ^ sum + v[sum & 3];
        sum += delta ;
        z += y << 4 ^ (y >>> 5) + y ^ sum + v[sum >>> 11 & 3];
      }
    }
    else
    {
      for ( k = 0; k < j; k++)
      {
        y += ((z << 4) ^ (z >>> 5)) + z ^ (sum + v[(sum) & 3]);
        sum += delta;
        z += ((y << 4) ^ (y >>> 5)) + y ^ (sum + v[(sum >>> 11) & 3]);
      }
    }

    writeInt(y, array, 0);
    writeInt(z, array, 4);
  }

  static void xteaInverse(byte[] array, int[] v, int times, int mode)
  {
    int y, z, delta, sum;

    delta = 0x9E3779B9;
    // Decryption starts from delta times the round count and steps back down. 0xC6EF3720 equals
    // delta * 32 in 32-bit arithmetic, so both branches agree for 32 rounds.
    sum = (times == 32 ? 0xC6EF3720 : delta * times);

    int k, j = times;

    y = readInt(array, 0);
    z = readInt(array, 4);

    if (mode == 0)
    {
      for ( k = 0; k < j; k++)
      {
        z -= y << 4 ^ (y >>> 5) + y ^ sum + v[sum >>> 11 & 3];
        sum -= delta ;
        y -= z << 4 ^ (z >>> 5) + z ^ sum + v[sum & 3];
      }
    }
    else
    {
      for ( k = 0; k < j; k++)
      {
        z -= ((y << 4 ) ^ (y >>> 5)) + y ^ (sum + v[(sum >>> 11) & 3]);
        sum -= delta;
        y -= ((z << 4) ^ (z >>> 5)) + z ^ (sum + v[sum & 3]);
      }
    }

    writeInt(y, array, 0);
    writeInt(z, array, 4);
  }
}
