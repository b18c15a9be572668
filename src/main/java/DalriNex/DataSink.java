package DalriNex;

import java.io.IOException;

/** Receives the bytes an encoder produces. */
interface DataSink
{
	void write(byte[] buffer, int index, int count) throws IOException;
}
