package DalriNex;

/**
 * Writes the parts of a ProtocolCommand packet: the command code with its two 8-byte identifiers, then the fields.
 */
final class PacketWriter2
{
	private PacketWriter2() {}

	/** The command code, then each identifier (8 zero bytes when null). */
	static void writeCommand(ByteBuilder packet, byte code, byte[] first, byte[] second)
	{
		packet.appendByte(code);
		packet.appendBytes(first == null ? new byte[8] : first);
		packet.appendBytes(second == null ? new byte[8] : second);
	}

	static void writeFields(ByteBuilder packet, int threadId, short flags, short type, long value)
	{
		packet.appendInt(threadId).appendIntField(flags, 2).appendIntField(type, 2).appendLong(value);
	}
}
