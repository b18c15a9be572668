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
	
	
	public byte[] compress(byte[] x) throws CodecException
	{
		return compress(x, 0, x.length);
	}	
	
	
	public byte[] compress(byte[] x, int offset, int length) throws CodecException{
		
		try {
			if(output == null) {
				output = new ByteArrayOutputStream();
				deflater = new DeflaterStream(output);
				deflater.setZlibFormat(true);
				deflater.setLevel(compressionLevel);
			}
						
			deflater.write(x, offset, length); 
			deflater.flush();
			byte[] retval = output.toByteArray();
			output.reset();
			return retval;
		}
		catch (IOException z) {
			throw new CodecException(z);
		}
		
	}
	
	
	public byte[] decompress(byte[] x, int offset, int length) throws CodecException {
		setInput(x, offset, length);

			byte[] block = new byte[2000];
			Hasher digestWriter = new Hasher();
			
			for (int i;(i=read( block, 0, block.length )) > 0;)
	        {
	            digestWriter.write( block, 0, i );
	        }
					
			byte[] retval = digestWriter.toByteArray();
			return retval;		
		
	}
	
	
	public void setInput(byte[] x, int offset, int length) {
		
		try {
			if(input == null) {
				input = new GrowableByteInputStream(Encoding.subArray(x, offset, length));
				inflater  = new InflaterStream(input);
				inflater.setZlibFormat(true);
				inflater.setStreaming(true);
			}
			else {
				input.write(x, offset, length);
			}
		}
		catch	(IOException z) {
			throw new CodecException(z);
		}
	}
	
	public int read(byte[] b, int offset, int len) {	
		try {
			return inflater.read(b, offset, len);
		}
		catch	(IOException z) {
			throw new CodecException(z);
		}		
	}
	
	
	public void close() {
		try {
			if(deflater != null)
				deflater.close();
			if(inflater != null)
				inflater.close();
			
		} catch (IOException z)  {
			throw new CodecException(z);
		}
		
	}
	
		public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}		
	
}
