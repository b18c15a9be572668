package DalriNex;

/** Reads DER elements one after another: their tag and contents, or steps into a constructed one. */
class DerReader
{
	private final byte[] data;
	private int pos;
	private int tag = -1;

	DerReader(byte[] data)
	{
		this.data = data;
	}

	/** Reads the header of the next element and goes on inside its contents. */
	public void enterSequence()
	{
		readHeader();
	}

	/** The contents of the next element. */
	public byte[] readBytes()
	{
		int length = readHeader();
		byte[] contents = Encoding.copyOf(data, pos, length);
		pos += length;
		return contents;
	}

	/** Skips the next element. */
	public void skipHeader()
	{
		readBytes();
	}

	/** The tag of the element read last. */
	public int getTag()
	{
		return tag;
	}

	private int readHeader()
	{
		tag = data[pos++] & 0xff;
		int length = data[pos++] & 0xff;
		if (length > 0x80)
		{
			int count = length & 0x7f;
			length = 0;
			for (int i = 0; i < count; i++)
				length = (length << 8) | (data[pos++] & 0xff);
		}
		if (length < 0 || pos + length > data.length)
			throw new ExtensionException(280, "Invalid DER data.");
		return length;
	}
}
