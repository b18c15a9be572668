/*
 * An in-memory input stream whose buffer can be appended to while it is being read. write adds
 * bytes at the end, and read consumes from a position index.
 */
package DalriNex;

import java.io.IOException;
import java.io.InputStream;

class GrowableByteInputStream extends InputStream {

	int position = 0;
	byte[] buffer = null;

	public GrowableByteInputStream(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Each call allocates an array of the old length plus len and copies the existing bytes before
	 * appending.
	 */
	public void write(byte[] b, int off, int len) {
		int end = buffer.length;
		if(len > 0) {
			byte[] tempBuffer = new byte[buffer.length];
			System.arraycopy(buffer, 0, tempBuffer, 0, buffer.length);
			buffer = new byte[len + end];
			System.arraycopy(tempBuffer, 0, buffer, 0, tempBuffer.length);
		}
		System.arraycopy(b, off, buffer, end, len);
	}

	public int read() {
		// Once more than 65536 bytes have been consumed, the read part is dropped and position is
		// reset to 0, which keeps the buffer from growing without bound.
		if(position > 65536) {
			byte[] tempBuffer = new byte[buffer.length - position];
			System.arraycopy(buffer, position, tempBuffer, 0, buffer.length - position);
			buffer = tempBuffer;
			position = 0;
		}
		return position < buffer.length ? buffer[position++] & 0x000000ff : -1;
	}

	public int read(byte[] b) throws IOException { 
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int bytes = 0;
		int next = -1;

		// Stops at len bytes or at the end of the data. At the end it returns 0, not -1, and a
		// null b just skips the bytes.
		for(bytes = 0; bytes < len && (next = read()) != -1; bytes++) if(b != null) b[off + bytes] = (byte)next;
		return bytes;
	}
}
