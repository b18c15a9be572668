package DalriNex;

/**
 * Receives the packets PacketWriter reads from a channel, with the peer's address, and its errors.
 */
interface PacketHandler
{
	void handlePacket(byte[] packet, String remoteHost, int remotePort);

	void onError(int code, String message);
}
