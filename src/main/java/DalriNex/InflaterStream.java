package DalriNex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflating input stream over java.util.zip: raw deflate, or zlib format after setZlibFormat(true).
 * In streaming mode a read that has no more input returns 0 instead of -1, so more input can follow.
 */
class InflaterStream extends InputStream
{
	private InputStream in;
	private Inflater inflater = new Inflater(true);
	private boolean streaming = false;
	private byte[] chunk = new byte[2048];

	public InflaterStream(InputStream in) throws IOException
	{
		this.in = in;
	}

	public void setZlibFormat(boolean zlibFormat)
	{
		inflater.end();
		inflater = new Inflater(!zlibFormat);
	}

	public void setStreaming(boolean streaming)
	{
		this.streaming = streaming;
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		return read(b, 0, 1) > 0 ? b[0] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		try
		{
			for (;;)
			{
				int n = inflater.inflate(b, off, len);
				if (n > 0 || len == 0)
					return n;
				if (inflater.finished())
					return -1;
				if (inflater.needsDictionary())
					throw new IOException("A preset dictionary is needed.");
				int got = in.read(chunk, 0, chunk.length);
				if (got <= 0)
					return streaming ? 0 : -1;
				inflater.setInput(chunk, 0, got);
			}
		}
		catch (DataFormatException ex)
		{
			throw new IOException("Invalid compressed data: " + ex.getMessage(), ex);
		}
	}

	@Override
	public void close() throws IOException
	{
		inflater.end();
		in.close();
	}
}
