/*
 * Computes an Adler-32 checksum incrementally: update folds each byte into two running sums modulo
 * 65521, getValue packs them into one value, and toBytes emits it as four big-endian bytes.
 */
package DalriNex;

public class Adler32Checksum implements Checksum 
{
	int modulus = 65521;
	int s1 = 1, s2 = 0; 
	
	public Adler32Checksum() 
	{ 
	}
	
	public void update(byte[] buffer, int offset, int count)
	{
		int i = offset;
		while (i<offset+count)
		{
			s1 = (s1 + (buffer[i] & 0xFF))%modulus;
			s2 = (s2 + s1)%modulus;
			i++;
		}
	}
	
	public long getValue() 
	{
		return ((long) s2 << 16) + s1;
	}
	
	public byte[] toBytes()
	{
		long ch = getValue();
		int LONG = 4;
		byte[] b = new byte[LONG];
		
		for (int i=0;i<LONG;i++)
            b[i] = (byte) ((ch >> (8 * (LONG-1-i))) & 0xFF);
		
		return b;
	}
}
