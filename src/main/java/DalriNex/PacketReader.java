package DalriNex;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads the payload of one MySQL packet (the bytes after its 4-byte header): little-endian integers,
 * length-encoded integers and strings, fixed and null-terminated strings.
 */
class PacketReader
{
	private final byte[] packet;
	private int position = 4;

	PacketReader(byte[] packet)
	{
		this.packet = packet;
	}

	public boolean hasRemaining()
	{
		return position < packet.length;
	}

	public int readUInt8() throws IOException
	{
		if (position >= packet.length)
			throw new EOFException("Cannot read bytes from the stream.");
		return packet[position++] & 0xff;
	}

	public int readUInt16() throws IOException
	{
		return readNumber(2);
	}

	public int readUInt24() throws IOException
	{
		return readNumber(3);
	}

	public int readInt32() throws IOException
	{
		return readNumber(4);
	}

	public long readInt64() throws IOException
	{
		return (readInt32() & 0xffffffffL) | ((long) readInt32() << 32);
	}

	/** A little-endian number of the given byte count (at most 4). */
	public int readNumber(int length) throws IOException
	{
		int value = 0;
		for (int i = 0; i < length; i++)
			value |= readUInt8() << (8 * i);
		return value;
	}

	/** A big-endian 4-byte number. */
	public int readInt()
	{
		byte[] b = readBytes(4);
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	public byte[] readBytes(int length)
	{
		if (length < 0 || position + length > packet.length)
			throw new ExtensionException(1, "Cannot read bytes from the stream.");
		byte[] value = Encoding.copyOf(packet, position, length);
		position += length;
		return value;
	}

	public long readLengthEncodedInteger() throws IOException
	{
		int first = readUInt8();
		if (first < 251)
			return first;
		if (first == 252)
			return readUInt16();
		if (first == 253)
			return readUInt24();
		if (first == 254)
			return readInt64();
		return -1;
	}

	public String readLengthEncodedString(CharsetInfo charset) throws IOException
	{
		long length = readLengthEncodedInteger();
		return length < 0 ? null : readFixedString(charset, (int) length);
	}

	public String readFixedString(CharsetInfo charset, int length) throws IOException
	{
		if (position + length > packet.length)
			throw new EOFException("Cannot read bytes from the stream.");
		String value = decode(position, length, charset);
		position += length;
		return value;
	}

	public String readNullTerminatedString(CharsetInfo charset) throws IOException
	{
		return readString(charset, true);
	}

	/** The text up to the next zero byte (skipped) or, when that is missing and not required, the packet end. */
	public String readString(CharsetInfo charset, boolean terminated) throws IOException
	{
		int end = position;
		while (end < packet.length && packet[end] != 0)
			end++;
		if (end == packet.length && terminated)
			throw new EOFException("Cannot read bytes from the stream.");
		String value = decode(position, end - position, charset);
		position = Math.min(end + 1, packet.length);
		return value;
	}

	public String readRestOfPacket(CharsetInfo charset) throws IOException
	{
		return readFixedString(charset, packet.length - position);
	}

	private String decode(int offset, int length, CharsetInfo charset) throws UnsupportedEncodingException
	{
		return new String(packet, offset, length, charset == null ? MysqlPackets.JAVA_LATIN1_CHARSET : charset.getJavaName());
	}
}
