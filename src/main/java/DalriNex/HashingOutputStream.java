/*
 * Passes each written byte range both to an optional OutputStream and to an optional
 * MessageDigest, so both see the same bytes in the same order. Either target may be null and is
 * then skipped. With buffering on, small writes collect in a 1000-byte array. The zero-length
 * write that flush and close issue pushes any pending bytes out first.
 */
package DalriNex;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Vector;

public class HashingOutputStream implements ByteSink
{

	Vector entries = new Vector();

	Vector names = new Vector();

	long count = 0;

	private OutputStream out;

	private MessageDigest digest;
	
	byte[] buffer = new byte[1000];
	
	int bufferLength = 0;

	private boolean closeUnderlying = false;

	private boolean buffering = false;

	/** With buffering on, writes that fit in the buffer are held until the next larger write, flush or close. */
	public void setBuffering(boolean buffering)
	{
		this.buffering = buffering;
	}

	public void setCloseUnderlying(boolean closeUnderlying)
	{
		this.closeUnderlying = closeUnderlying;
	}
	
	public HashingOutputStream(OutputStream out, MessageDigest digest)
	{
		this.out = out;

		this.digest = digest;
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		// The len != 0 test keeps the zero-length drain calls out of this branch, so they reach
		// the flush below.
		if (buffering && len != 0 && bufferLength + len <= buffer.length)
		{
			System.arraycopy(b, off, buffer, bufferLength, len);
			bufferLength += len;
			return;
		}

		// Held bytes go out before the new range, which keeps the order intact in both the stream
		// and the digest.
		if (bufferLength != 0)
		{
			if (out != null)
				out.write(buffer, 0, bufferLength);
			
			if (digest != null)
				digest.update(buffer, 0, bufferLength);
			
			bufferLength = 0;
		}
		
		if (len != 0)
		{		
			if (out != null)
				out.write(b, off, len);
			
			if (digest != null)
				digest.update(b, off, len);		
		}	
	}
	
	public void flush() throws IOException
	{		
		write(null, 0, 0);
		
		if (out != null)
			out.flush();
	}
	
	public void close() throws IOException
	{		
		write(null, 0,  0);
		
		// The underlying stream is closed only after setCloseUnderlying(true). Otherwise close
		// just drains the buffer.
		if (out != null && closeUnderlying)
			out.close();
	}
}
