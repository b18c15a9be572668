/*
 * Feeds written bytes to a StreamEncoder that writes into a HashingOutputStream over the given
 * stream. writeHeader, which is empty here for subclasses to override, runs once before the first
 * write, or at close if nothing was written. close finishes the encoder, writes the trailer, then
 * flushes and closes the sink.
 */
package DalriNex;

import java.io.IOException;
import java.io.OutputStream;

class PacketOutputStream2 extends OutputStream {
  protected StreamEncoder encoder = null;
  protected ByteSink buffer = null;

  protected boolean headerWritten = false;

  boolean closed = true;

  /**
   * Leaves encoder and buffer null, so write, flush and close would throw NullPointerException
   * unless a subclass assigns them first.
   */
  public PacketOutputStream2() {
    super();
    buffer = null;
    encoder = null;
    closed = false;
  }

  public PacketOutputStream2(OutputStream underlyingStream) {
    buffer = new HashingOutputStream(underlyingStream, null);
    encoder = new StreamEncoder(buffer);
    headerWritten = false;
    closed = false;
  }

  void setBufferFlag(boolean bufferCompressedData) {
    if (buffer != null) buffer.setBuffering(bufferCompressedData);
  }

  void setLevel(int level) {
    encoder.setLevel(level);
  }

  protected void writeHeader() throws IOException {}

  protected void writeTrailer() throws IOException {}

  @Override
  public void write(int b) throws IOException {
    // Each single byte is wrapped in a new one-element array and sent through the range write.
    byte[] buf = new byte[1];
    buf[0] = (byte)b;
    write(buf, 0, 1);
  }

  @Override
  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (closed) throw new IOException("Output stream was already closed.");
    // Only a negative offset or a range running past the array end is checked here.
    if (off < 0 || off + len > b.length) 
      throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");

    // The header is written on the first call only, before any payload reaches the encoder.
    if (!headerWritten) {
      writeHeader();
      headerWritten = true;
    }

    encoder.setInput(b, off, len); encoder.decode(b, off, 0);
  }

  @Override
  public void close() throws IOException {
    // A second close does nothing.
    if (closed) return;
    // The header is written even when no data was written, so an empty stream still gets a header
    // and a trailer.
    if (!headerWritten) writeHeader();
    encoder.finish();
    writeTrailer();
    buffer.flush();
    buffer.close();
    closed = true;
  }

  @Override
  public void flush() throws IOException {
    if (closed) throw new IOException("Output stream was already closed.");
    encoder.flush();
    buffer.flush();
  }
}
