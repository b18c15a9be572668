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

	/** A reader over the contents of the next element, whose tag is that element's. */
	public DerReader readNested()
	{
		DerReader nested = new DerReader(readBytes());
		nested.tag = tag;
		return nested;
	}

	/** The whole next element: its tag, length and contents. */
	public byte[] readElement()
	{
		int start = pos;
		readBytes();
		return Encoding.copyOf(data, start, pos - start);
	}

	/** The tag of the next element, or -1 at the end. */
	public int peekTag()
	{
		return pos < data.length ? data[pos] & 0xff : -1;
	}

	/** Checks that the contents were read to their end. */
	public void finish()
	{
		if (pos != data.length)
			throw new ExtensionException(280, "Invalid DER data.");
	}

	/** The tag of the element read last. */
	public int getTag()
	{
		return tag;
	}

	private int readHeader()
	{
		if (pos + 2 > data.length)
			throw new ExtensionException(280, "Invalid ASN.1 data.");
		tag = data[pos++] & 0xff;
		int length = data[pos++] & 0xff;
		if (length > 0x80)
		{
			int count = length & 0x7f;
			length = 0;
			for (int i = 0; i < count && pos < data.length; i++)
				length = (length << 8) | (data[pos++] & 0xff);
		}
		if (length < 0 || pos + length > data.length)
			throw new ExtensionException(280, "Invalid ASN.1 data.");
		return length;
	}
}
