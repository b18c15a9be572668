/*
 * Compresses and decompresses zlib-format data. The deflater and inflater are created on first use
 * and then kept, so successive calls continue one compressed stream and one decompressed stream
 * rather than starting new ones. IOExceptions from either are rethrown as ExtensionException.
 */
package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class ZlibCodec {

	private ByteArrayOutputStream output = null;
	private GrowableByteInputStream input = null;
	private DeflaterStream deflater = null;
	private InflaterStream inflater = null;
	private int compressionLevel = 4;

	
	public ZlibCodec() {
	}
	
	
	public byte[] compress(byte[] x) throws ExtensionException
	{
		return compress(x, 0, x.length);
	}	
	
	
	public byte[] compress(byte[] x, int offset, int length) throws ExtensionException{
		
		try {
			if(output == null) {
				output = new ByteArrayOutputStream();
				deflater = new DeflaterStream(output);
				deflater.setZlibFormat(true);
				// The level is read only here, so setCompressionLevel after the first compress
				// call has no effect.
				deflater.setLevel(compressionLevel);
			}
						
			deflater.write(x, offset, length); 
			// Flushing pushes out everything written so far; resetting output afterwards makes
			// each call return only the bytes produced since the previous call.
			deflater.flush();
			byte[] retval = output.toByteArray();
			output.reset();
			return retval;
		}
		catch (IOException z) {
			throw new ExtensionException(z);
		}
		
	}
	
	
	public byte[] decompress(byte[] x, int offset, int length) throws ExtensionException {
		setInput(x, offset, length);

			byte[] block = new byte[2000];
			ByteBuilder digestWriter = new ByteBuilder();
			
			// Reads in 2000-byte chunks until read returns 0 or less, collecting whatever the
			// inflater can produce from the input supplied so far.
			for (int i;(i=read( block, 0, block.length )) > 0;)
	        {
	            digestWriter.appendRange( block, 0, i );
	        }
					
			byte[] retval = digestWriter.toByteArray();
			return retval;		
		
	}
	
	
	public void setInput(byte[] x, int offset, int length) {
		
		try {
			if(input == null) {
				// The first call copies the range; later calls append to the same input so the
				// inflater continues where it stopped.
				input = new GrowableByteInputStream(Encoding.copyOf(x, offset, length));
				inflater  = new InflaterStream(input);
				inflater.setZlibFormat(true);
				inflater.setStreaming(true);
			}
			else {
				input.write(x, offset, length);
			}
		}
		catch	(IOException z) {
			throw new ExtensionException(z);
		}
	}
	
	public int read(byte[] b, int offset, int len) {	
		try {
			return inflater.read(b, offset, len);
		}
		catch	(IOException z) {
			throw new ExtensionException(z);
		}		
	}
	
	
	public void close() {
		try {
			if(deflater != null)
				deflater.close();
			if(inflater != null)
				inflater.close();
			
		} catch (IOException z)  {
			throw new ExtensionException(z);
		}
		
	}
	
		public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}		
	
}
