package DalriNex;

/** Reads an SSH key blob: blocks of a 4-byte big-endian length and that many bytes. */
class ByteReader
{
	private final byte[] data;
	private int pos;

	ByteReader(byte[] data)
	{
		this.data = data;
	}

	public byte[] readBlock()
	{
		int length = (int) Encoding.readUnsigned(data, pos, 4);
		if (length < 0 || pos + 4 + length > data.length)
			throw new ExtensionException(280, "Invalid SSH key data.");
		byte[] block = Encoding.copyOf(data, pos + 4, length);
		pos += 4 + length;
		return block;
	}
}
