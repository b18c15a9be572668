package DalriNex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

/** The platform services the components use for sockets and files (DefaultSocketFactory implements it). */
interface SocketFactory
{
	boolean supportsBroadcast(DatagramSocket datagramsocket);
	void setSocketTimeout(Socket socket, int i) throws SocketException;
	int getReceiveBufferSize(Socket socket) throws SocketException;
	void setSocketLinger(Socket socket, int i) throws SocketException;
	int getSendBufferSize(Socket socket) throws SocketException;
	DatagramSocket createDatagramSocket(InetAddress inetaddress, int i, boolean flag) throws IOException;
	void connectDatagramSocket(DatagramSocket datagramsocket, InetAddress inetaddress, int i);
	void setDatagramTimeout(DatagramSocket datagramsocket, int i) throws SocketException;
	int getDatagramReceiveBufferSize(DatagramSocket datagramsocket) throws SocketException;
	void setDatagramReceiveBufferSize(DatagramSocket datagramsocket, int i) throws SocketException;
	int getDatagramSendBufferSize(DatagramSocket datagramsocket) throws SocketException;
	MulticastSocket createMulticastSocket(InetAddress inetaddress, int i, boolean flag) throws IOException;
	void setTimeToLive(MulticastSocket multicastsocket, int i) throws IOException;
	int getTimeToLive(MulticastSocket multicastsocket) throws IOException;
	void setPacketData(DatagramPacket datagrampacket, byte[] abyte0, int i, int j);
	File createTempFile();
	File createTempFileIn(String s);
	String urlEncode(String s) throws IOException;
	String replaceAll(String s, String s1, String s2);
	File[] listFiles();
	RandomAccessFile openRandomAccessAt(String s, long l) throws IOException;
}
