package DalriNex;

/**
 * A connection that ProtocolCommand sends its command packets on.
 */
interface PacketStream
{
	int getThreadId();

	/** Sends a packet with the given flags; end is 3 for the last packet of a command, else 0. */
	void send(short flags, byte[] packet, int end);
}
