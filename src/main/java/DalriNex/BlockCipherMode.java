/*
 * Base class for block cipher modes. It picks one mode routine by modeId: 1 processEcb, 2
 * processCbc, 3 the OFB variants, 4 processCtr, and 5 a buffered pass that runs processEcb on all
 * but the last two blocks. processBlock checks the bounds and sends stream-mode calls to
 * processStream. It trims other lengths to whole blocks and then calls processBlocks.
 */
package DalriNex;

abstract class BlockCipherMode
  implements BlockTransform
{
  protected boolean finished = false;
  protected boolean initialized = false;
  protected int blockSize = 0;
  protected int feedbackSize = 0;
  protected byte[] blockBuffer = null;
  protected byte[] initVector = null;
  protected int modeId = 2;
  protected int paddingMode = 1;
  
  protected boolean streamMode = false;
  protected byte[] pendingBuffer = null;
  protected int pendingLength = 0;
  protected int shiftCount = 0;
  
  /**
   * The IV is cloned, so later changes to the caller's array do not reach the cipher, and a null
   * IV stays null. The pending buffer is two blocks long, which is the most bufferAndProcess keeps
   * between calls.
   */
  protected BlockCipherMode(byte[] iv, int blockSize, int feedbackSize, int modeId, int paddingMode)
  {
    this.blockSize = blockSize;
    this.feedbackSize = feedbackSize;
    this.modeId = modeId;
    this.paddingMode = paddingMode;
    this.initVector = (iv != null ? (byte[])((byte[])iv.clone()) : null);
    this.blockBuffer = new byte[this.blockSize];
    this.pendingBuffer = new byte[this.blockSize * 2];
    this.pendingLength = 0;
    this.shiftCount = 0;
  }
  
  public int processBlock(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception
  {
    // Both checks use the same length, so the output array needs room for as many bytes as are
    // read.
    if (inOffset + length > input.length) {
      throw new Exception("Input offset and length combination goes beyond bounds of array.");
    }
    if (outOffset + length > output.length) {
      throw new Exception("Output offset and length combination goes beyond bounds of array.");
    }
    if (this.streamMode)
    {
      processStream(input, inOffset, length, output, outOffset);
      return length;
    }
    // Only modes 3 and 4 accept partial blocks. For the other modes the length is rounded down: 37
    // bytes with a 16-byte block become 32, and the last 5 bytes are not processed.
    if ((this.modeId != 4) && (this.modeId != 3)) {
      length = length / this.blockSize * this.blockSize;
    }
    return processBlocks(input, inOffset, length, output, outOffset);
  }
  
  public int processBlocks(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception
  {
    if (this.modeId == 2) {
      processCbc(input, inOffset, length, output, outOffset);
    } else if (this.modeId == 1) {
      processEcb(input, inOffset, length, output, outOffset);
    } else if (this.modeId == 3)
    {
      // A shiftCount of 0, or the full block width in bits (128 for a 16-byte block), selects
      // processOfb. A value of 8 selects processOfb8Bit, and any other value throws.
      if ((this.shiftCount == 0) || (this.shiftCount == this.blockSize * 8)) {
        processOfb(input, inOffset, length, output, outOffset);
      } else if (this.shiftCount == 8) {
        processOfb8Bit(input, inOffset, length, output, outOffset);
      } else {
        throw new Exception(this.shiftCount + "-bit OFB is not supported.");
      }
    }
    else if (this.modeId == 4)
    {
      processCtr(input, inOffset, length, output, outOffset);
    }
    else if (this.modeId == 5)
    {
      // Mode 5 returns the number of bytes actually written, which can be smaller than length or
      // zero.
      length = bufferAndProcess(input, inOffset, length, output, outOffset);
    }
    return length;
  }
  
  protected int bufferAndProcess(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception
  {
    // hold back up to two blocks and process only what lies before them
    int outLength = 0;
    // With 16-byte blocks, 10 pending bytes and 40 new bytes give 50 in total. The loop stops at
    // 32, so 18 bytes are held back. A total of 32 or less is only appended to the buffer, so the
    // buffer never holds more than two blocks.
    while (this.pendingLength + length - outLength > 2 * this.blockSize) {
      outLength += this.blockSize;
    }
    if (outLength > 0)
    {
      byte[] obuffer = new byte[this.pendingLength + length];
      
      System.arraycopy(this.pendingBuffer, 0, obuffer, 0, this.pendingLength);
      
      System.arraycopy(input, inOffset, obuffer, this.pendingLength, length);
      
      processEcb(obuffer, 0, outLength, output, outOffset);
      
      // Once output has been produced, the held remainder is always more than one block and at
      // most two.
      this.pendingLength = (obuffer.length - outLength);
      System.arraycopy(obuffer, outLength, this.pendingBuffer, 0, this.pendingLength);
    }
    else
    {
      System.arraycopy(input, inOffset, this.pendingBuffer, this.pendingLength, length);
      this.pendingLength += length;
    }
    return outLength;
  }
  
  protected abstract void processCbc(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception;
  
  protected abstract void processEcb(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception;
  
  protected abstract void processOfb(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception;
  
  protected abstract void processOfb8Bit(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception;
  
  protected abstract void processCtr(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception;
  
  protected abstract void processStream(byte[] input, int inOffset, int length, byte[] output, int outOffset)
    throws Exception;
}
