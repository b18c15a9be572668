package DalriNex;

import java.util.ArrayList;

/**
 * The packets a MySQL server sent in answer to one command, read in order; reads more from the messenger
 * when the ones received so far are used up.
 */
class Response
{
	private final MySqlMessenger messenger;
	private final ArrayList<byte[]> packets;
	private int next;

	Response(MySqlMessenger messenger)
	{
		this(messenger, new ArrayList<byte[]>(), 0);
	}

	private Response(MySqlMessenger messenger, ArrayList<byte[]> packets, int next)
	{
		this.messenger = messenger;
		this.packets = packets;
		this.next = next;
	}

	/** A second reader of these packets from the next unread one on: what it receives stays for this reader too. */
	public Response readAhead()
	{
		return new Response(messenger, packets, next);
	}

	public void addPacket(byte[] packet)
	{
		packets.add(packet);
	}

	public ArrayList<byte[]> getPackets()
	{
		return packets;
	}

	/** Whether packets received are still unread. */
	public boolean hasMoreData()
	{
		return next < packets.size();
	}

	/** The next packet (with its header); with wait, receives more when none is left, else returns null. */
	public byte[] readPacket(boolean wait) throws DataException
	{
		while (!hasMoreData() && wait)
			packets.addAll(messenger.receive().getPackets());
		return hasMoreData() ? packets.get(next++) : null;
	}
}
