package DalriNex;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * The deflate engine of StreamEncoder, over java.util.zip: collects the bytes written, deflates them (raw deflate)
 * a buffer at a time and hands the output to the sink; flush() ends with a sync flush, finish() ends the stream.
 */
class BlockEncoder
{
	private Deflater deflater;
	private DataSink out;
	private byte[] input;
	private byte[] output;
	private int count = 0;

	BlockEncoder(byte[] dictionary, int level, DataSink out, int bufferSize)
	{
		deflater = new Deflater(level, true);
		if (dictionary != null)
			deflater.setDictionary(dictionary);
		this.out = out;
		input = new byte[bufferSize];
		output = new byte[bufferSize];
	}

	void write(int b) throws IOException
	{
		input[count++] = (byte)b;
		if (count == input.length)
			deflate(Deflater.NO_FLUSH);
	}

	void flush() throws IOException
	{
		deflate(Deflater.SYNC_FLUSH);
	}

	void finish() throws IOException
	{
		deflater.finish();
		deflate(Deflater.NO_FLUSH);
		deflater.end();
	}

	private void deflate(int mode) throws IOException
	{
		if (count > 0)
			deflater.setInput(input, 0, count);
		count = 0;
		for (;;)
		{
			int n = deflater.deflate(output, 0, output.length, mode);
			if (n > 0)
				out.write(output, 0, n);
			if (deflater.finished() || (n < output.length && deflater.needsInput()))
				return;
		}
	}
}
