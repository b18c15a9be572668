package DalriNex;

import java.io.IOException;

/** Where a stream writer puts its bytes; with buffering on, small writes may be held back until the next flush. */
interface ByteSink
{
	void write(byte[] b, int off, int len) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;

	void setBuffering(boolean buffering);
}
