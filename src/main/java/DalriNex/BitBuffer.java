/*
 * Bits are collected low bit first in the int register bitBuffer, with bitCount saying how many
 * are pending. Once 16 or more are pending, writeBits stores two bytes at writePos. flushBits
 * writes out a partial unit of 1 or 2 bytes and clears the register. readBytes copies bytes from
 * readPos onward and rewinds both cursors to 0 once everything written has been read.
 */
package DalriNex;

/** A growable byte buffer that packs bit fields into 16-bit units, low byte first,
    and hands the packed bytes out through readBytes(). */

public class BitBuffer {
  public static final int BUFFER_SIZE = 33068;

  protected byte[] buffer = new byte[BUFFER_SIZE];
  int readPos;
  int writePos;
  int bitBuffer;
  int bitCount;
  /**
   * Writes start once writePos passes this mark, which is 20 bytes below the array end, so that
   * writeBits can store its two bytes without an exact bounds check.
   */
  int limit = BUFFER_SIZE - 20;

  public BitBuffer() {}

  public void reset() { readPos = writePos = bitCount = bitBuffer = 0; }

  public void grow() {
    byte[] a = new byte[buffer.length * 2];
    System.arraycopy(buffer, 0, a, 0, buffer.length);
    buffer = a;
    limit = buffer.length - 20;
  }

  public void flushBits() {
    if (writePos == buffer.length)
      grow();

    if (bitCount > 0)
      buffer[writePos++] = (byte)bitBuffer;

    if (bitCount > 8)
      buffer[writePos++] = (byte)(bitBuffer >> 8);

    bitBuffer = bitCount = 0;
  }

  public void writeBits(int bits, int numBits) {
    // Bits are ORed in without a mask, so callers must pass values with nothing set above numBits,
    // or the extra bits would spill into later fields.
    bitBuffer |= (bits << bitCount);
    bitCount += numBits;

    if (bitCount >= 16) {
      if (writePos > limit)
        grow();
      buffer[writePos++] = (byte)bitBuffer;
      buffer[writePos++] = (byte)(bitBuffer >> 8);
      // The unsigned shift keeps any bits past the stored 16 for the next unit: with 10 bits
      // pending, writing 9 more gives 19, two bytes go out, and 3 bits remain.
      bitBuffer >>>= 16;
      bitCount -= 16;
    }
  }

  public boolean isEmpty() { return writePos == 0; }

  public int readBytes(byte[] buf, int off, int len) {
    // Only one whole pending byte moves into the array here; fewer than 8 leftover bits stay in
    // the register and are not returned.
    if (bitCount >= 8) {
      buffer[writePos++] = (byte)bitBuffer;
      bitBuffer >>>= 8;
      bitCount -= 8;
    }

    int numBytes = Math.min(len, writePos - readPos);
    System.arraycopy(buffer, readPos, buf, off, numBytes);
    readPos += numBytes;

    if (readPos == writePos)
      writePos = readPos = 0;
    return numBytes;
  }
}
