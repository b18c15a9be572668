package DalriNex;

import java.io.ByteArrayOutputStream;

/**
 * The buffer that ASN.1 BER/DER elements are written to: tagged values are appended, and the whole contents can be
 * wrapped in a tag and a definite length.
 */
class BerEncoder
{
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public void write(byte[] bytes)
	{
		buffer.write(bytes, 0, bytes.length);
	}

	public void append(BerEncoder other)
	{
		write(other.toByteArray());
	}

	/** Writes one element: the tag, the definite length and the contents. */
	public void writeTagged(byte[] contents, int tag)
	{
		buffer.write(tag);
		writeLength(buffer, contents.length);
		write(contents);
	}

	public void writeOctetString(byte[] contents)
	{
		writeTagged(contents, 4);
	}

	public void writeBoolean(boolean value, int tag)
	{
		writeTagged(new byte[]{(byte)(value ? 0xff : 0)}, tag);
	}

	/** Makes the contents written so far the contents of one element with the tag. */
	public void wrap(int tag)
	{
		byte[] contents = toByteArray();
		buffer = new ByteArrayOutputStream();
		writeTagged(contents, tag);
	}

	public void wrapSequence()
	{
		wrap(0x30);
	}

	public byte[] toByteArray()
	{
		return buffer.toByteArray();
	}

	private static void writeLength(ByteArrayOutputStream out, int length)
	{
		if (length < 128)
		{
			out.write(length);
			return;
		}
		int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
		out.write(0x80 | count);
		for (int i = count - 1; i >= 0; i--)
			out.write(length >>> (8 * i));
	}
}
