package DalriNex;

/**
 * Reads the bits of deflate data, lowest bit of each byte first.
 * peekBits returns -1 when fewer bits than asked are left.
 */
class BitReader
{
	private byte[] data;
	private int position;
	private int end;
	private int bitBuffer = 0;
	private int bitCount = 0;

	BitReader(byte[] data, int offset, int length)
	{
		this.data = data;
		this.position = offset;
		this.end = offset + length;
	}

	int peekBits(int count)
	{
		while (bitCount < count && position < end)
		{
			bitBuffer |= (data[position++] & 0xff) << bitCount;
			bitCount += 8;
		}
		return bitCount < count ? -1 : bitBuffer & ((1 << count) - 1);
	}

	void skipBits(int count)
	{
		bitBuffer >>>= count;
		bitCount -= count;
	}

	int bitsAvailable()
	{
		return bitCount + (end - position) * 8;
	}
}
