/*
 * Byte-range transforms: processBlock writes into the caller's output array, and transform returns
 * an array.
 */
package DalriNex;

public interface BlockTransform
{
    int processBlock(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

    byte[] transform(byte[] input, int inOff, int len) throws Exception;
}
