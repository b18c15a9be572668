package DalriNex;

import java.io.IOException;

/** Receives the bytes an encoder produces. Subscriber's callers name it also EventTarget. */
interface DataSink
{
	void write(byte[] buffer, int index, int count) throws IOException;
}
