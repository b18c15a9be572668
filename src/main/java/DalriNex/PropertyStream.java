package DalriNex;

import java.io.ByteArrayOutputStream;

/**
 * A stream of typed property values: each is its type code (4 bytes), its length (4 bytes, big-endian) and its bytes,
 * padded with zeros to a four-byte boundary.
 */
class PropertyStream
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] data;
	private int pos;

	/** A stream to write to. */
	public PropertyStream()
	{
	}

	/** A stream to read from. */
	public PropertyStream(byte[] data)
	{
		this.data = data;
	}

	public void writeValue(byte[] value, int type)
	{
		out.writeBytes(Encoding.longToBytes(type, 4));
		out.writeBytes(Encoding.longToBytes(value.length, 4));
		out.writeBytes(value);
		while (out.size() % 4 != 0) out.write(0);
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}

	private int readInt() throws ExtensionException
	{
		if (pos + 4 > data.length) throw new ExtensionException(201, "The property stream ends inside a value.");
		pos += 4;
		return (int)Encoding.readUnsigned(data, pos - 4, 4);
	}

	/** The type code of the next value. */
	public int readType() throws ExtensionException
	{
		return readInt();
	}

	public byte[] readBytes() throws ExtensionException
	{
		int length = readInt();
		if (length < 0 || pos + length > data.length) throw new ExtensionException(201, "The property stream ends inside a value.");
		pos += length;
		return Encoding.copyOf(data, pos - length, length);
	}

	/** Skips the padding after a value. */
	public void align()
	{
		pos = Math.min(data.length, (pos + 3) & ~3);
	}
}
