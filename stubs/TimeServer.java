// Stand-in for an NTP/TIME server (chronyd, inetd's time service), used by the NtpClient tests.
// Serves on UDP 127.0.0.1: a TIME request (RFC 868) gets the 4-byte seconds since 1900; an NTP client packet
// (RFC 5905, mode 3) gets a server reply (mode 4, stratum 10 like chrony's "local stratum 10") stamped with this
// machine's clock. Run: java stubs/TimeServer.java [port]  (port 0 = any); it prints "port N" once it listens.
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class TimeServer
{
	public static void main(String[] args) throws Exception
	{
		DatagramSocket socket = new DatagramSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0, InetAddress.getLoopbackAddress());
		System.out.println("port " + socket.getLocalPort());
		System.out.flush();
		byte[] in = new byte[512];
		while (true)
		{
			DatagramPacket request = new DatagramPacket(in, in.length);
			socket.receive(request);
			long now = System.currentTimeMillis();
			long seconds = now / 1000 + 2208988800L;
			long fraction = (now % 1000) * 0x100000000L / 1000;
			ByteBuffer reply;
			if (request.getLength() >= 48 && (in[0] & 7) == 3)
			{
				reply = ByteBuffer.allocate(48);
				reply.put((byte)(0x20 | 4)).put((byte)10).put((byte)6).put((byte)-20);
				reply.position(12).put(new byte[] { 127, 0, 0, 1 });
				reply.putInt((int)seconds).putInt((int)fraction);                 // reference
				reply.put(in, 40, 8);                                             // originate = client's transmit
				reply.putInt((int)seconds).putInt((int)fraction);                 // receive
				reply.putInt((int)seconds).putInt((int)fraction);                 // transmit
			}
			else
				reply = ByteBuffer.allocate(4).putInt((int)seconds);
			socket.send(new DatagramPacket(reply.array(), reply.capacity(), request.getSocketAddress()));
		}
	}
}
