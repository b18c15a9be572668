package DalriNex;

import java.util.Arrays;

/**
 * The initial handshake of a MySQL server (protocol 10): version, thread id, scramble, capabilities, auth plugin.
 */
class HandshakePacket extends AbstractValue
{
	private byte[] seed;
	private int capabilities;

	public void setValues(byte protocolVersion, String serverVersion, int threadId, byte[] seed, int seedLength,
		int capabilities, int language, int status, String pluginName)
	{
		this.seed = Arrays.copyOf(seed, seedLength);
		this.capabilities = capabilities;
	}

	public byte[] getSeed()
	{
		return seed;
	}

	public int getCapabilities()
	{
		return capabilities;
	}
}
