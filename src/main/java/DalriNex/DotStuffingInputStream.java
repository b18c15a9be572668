/*
 * Copies a stream but sends a '.' twice when it starts a line, meaning at stream start or right
 * after '\n'. Unread source bytes stay buffered between calls, so the two copies of a dot can land
 * in separate reads.
 */
package DalriNex;

import java.io.IOException;
import java.io.InputStream;

class DotStuffingInputStream extends InputStream   //在行首的点号前再加一个点号
{
  private byte[] buffer = new byte[0];
  private int bufferStart = 0;
  private int bufferLength = 0;
  private boolean atLineStart = true;
  InputStream source;

  DotStuffingInputStream(InputStream source) {
    this.source = source;
  }

  
  @Override
  public int read()throws IOException
  {
    byte[] single = new byte[1];
    return read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
  }

  
  @Override
  public int read(byte[] target, int offset, int length) throws IOException {
    // Refills only when fewer bytes are buffered than asked for, growing the buffer to length and
    // moving unread bytes to its front.
    if (length > bufferLength) {
      byte[] previous = buffer; buffer = new byte[length];
      System.arraycopy(previous, bufferStart, buffer, 0, bufferLength);
      int i = source.read(buffer, bufferLength, length - bufferLength);
      if (i == -1) { if (bufferLength == 0) return -1; }
      else bufferLength += i;
      bufferStart = 0;
    }
    int i = 0;
    int j = bufferStart + bufferLength;
    while ((i < length) && (bufferStart < j)) {
      // Writes the dot without consuming it and clears the flag, so the next pass copies the same
      // dot again: ".a" at a line start comes out as "..a".
      if ((buffer[bufferStart] == 46) && (atLineStart)) {
        target[offset + (i++)] = 46;
        atLineStart = false;
      }
      else {
        atLineStart = (buffer[bufferStart] == 10);
        target[offset + (i++)] = buffer[(bufferStart++)];
      }
    }
    bufferLength = (j - bufferStart);
    return i;
  }

  
  @Override
  public void close() throws IOException {
    source.close();
  }
}
