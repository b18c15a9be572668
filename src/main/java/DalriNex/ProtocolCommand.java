/*
 * Gives each instance an identifier taken from a static counter that wraps within a fixed range,
 * and stores it as eight little-endian header bytes. Each send method fills a new ByteBuilder with
 * the command and the stream's thread id fields, then hands it to writePacket.
 */
package DalriNex;

/**
 * Builds protocol commands tagged with an 8-byte identifier taken from a
 * wrapping counter, and sends them via the packet stream.
 */
public class ProtocolCommand {
	
	private static long sequenceCounter = 231928233984L;
	private static long sequenceLimit = 236223201279L;
	private static long sequenceStart = 231928233984L;
	
	/**
	 * Field initializers run before the constructor body, so this instance keeps the value from
	 * before the increment, and the wrap check sees the advanced counter.
	 */
	private long sequenceNumber = sequenceCounter++;
	private byte[] headerBytes;
	private PacketStream stream;
	
	public ProtocolCommand(PacketStream stream) {
		// Example: when the counter is at the limit minus one, this instance takes that value, the
		// counter reaches the limit, and it is reset here, so the limit itself is never issued.
		if (sequenceCounter == sequenceLimit) {
			sequenceCounter = sequenceStart;
		}
		
		this.headerBytes = new byte[8];
		// Index 0 gets the lowest byte and index 7 the highest.
		this.headerBytes[7] = (byte)((sequenceNumber >>> 56) & 0xFFL);
		this.headerBytes[6] = (byte)((sequenceNumber >>> 48) & 0xFFL);
		this.headerBytes[5] = (byte)((sequenceNumber >>> 40) & 0xFFL);
		this.headerBytes[4] = (byte)((sequenceNumber >>> 32) & 0xFFL);
		this.headerBytes[3] = (byte)((sequenceNumber >>> 24) & 0xFFL);
		this.headerBytes[2] = (byte)((sequenceNumber >>> 16) & 0xFFL);
		this.headerBytes[1] = (byte)((sequenceNumber >>> 8) & 0xFFL);
		this.headerBytes[0] = (byte)(sequenceNumber & 0xFFL);
		
		this.stream = stream;
	}
	
	/**
	 * Sends command code 8 carrying this command's identifier.
	 */
	public void sendShutdown() throws SqlException {
		ByteBuilder shutdownPacket = new ByteBuilder();
		// Unlike the other two commands, the header goes in the last argument, with null before
		// it.
		PacketWriter2.writeCommand(shutdownPacket, (byte)8, (byte[])null, headerBytes);
		PacketWriter2.writeFields(shutdownPacket, stream.getThreadId(), (short)0, (short)253, 0L);
		writePacket(stream, (short)4, shutdownPacket, true);
	}
	
	/**
	 * Sends command code 9 carrying this command's identifier.
	 */
	public void sendStatistics() throws SqlException {
		ByteBuilder statisticsPacket = new ByteBuilder();
		PacketWriter2.writeCommand(statisticsPacket, (byte)9, headerBytes, null);
		PacketWriter2.writeFields(statisticsPacket, stream.getThreadId(), (short)0, (short)253, 0L);
		writePacket(stream, (short)4, statisticsPacket, true);
	}
	
	/**
	 * Sends command code 10 carrying this command's identifier.
	 */
	public void sendProcessInfo() throws SqlException {
		ByteBuilder processInfoPacket = new ByteBuilder();
		PacketWriter2.writeCommand(processInfoPacket, (byte)10, headerBytes, null);
		PacketWriter2.writeFields(processInfoPacket, stream.getThreadId(), (short)0, (short)253, 0L);
		writePacket(stream, (short)4, processInfoPacket, true);
	}
	
	public long getSequenceNumber() {
		return sequenceNumber;
	}
	
	private void writePacket(PacketStream targetStream, short flags, ByteBuilder buffer, boolean isFinal) {
		// isFinal maps to 3 and otherwise 0; the buffer is cleared after its bytes are copied out.
		targetStream.send(flags, buffer.toByteArray(), isFinal ? 3 : 0);
		buffer.reset();
	}
}
