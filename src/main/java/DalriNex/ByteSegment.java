/*
 * Pairs a byte array with an offset into it, which starts at zero.
 */
package DalriNex;

class ByteSegment
{
	byte[] data;
	int offset;

	public ByteSegment()
	{
		offset = 0;
	}
}
