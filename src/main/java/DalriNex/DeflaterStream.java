package DalriNex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflate output stream over java.util.zip: raw deflate, or zlib format after setZlibFormat(true).
 * flush() ends each piece with a sync flush, so the bytes written so far can be inflated at once.
 */
class DeflaterStream extends DeflaterOutputStream
{
	public DeflaterStream(OutputStream out)
	{
		super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), true);
	}

	public void setZlibFormat(boolean zlibFormat)
	{
		def.end();
		def = new Deflater(Deflater.DEFAULT_COMPRESSION, !zlibFormat);
	}

	public void setLevel(int level)
	{
		def.setLevel(level);
	}

	@Override
	public void close() throws IOException
	{
		super.close();
		def.end();
	}
}
