/*
 * Platform services contract: sizing socket send and receive buffers, finding the data directory
 * and named files, listing files, and opening a random-access file from a name and a long.
 */
package DalriNex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

abstract interface FileProvider {
	public abstract void setSendBuffer(Socket paramSocket, int paramInt)
			throws SocketException;

	public abstract void setReceiveBuffer(Socket paramSocket, int paramInt)
			throws SocketException;

	public abstract File getDataDir() throws ExtensionException;

	public abstract File getFile(String paramString) throws ExtensionException;

	public abstract File[] listFiles();

	public abstract RandomAccessFile openRandomAccess(String paramString,
			long paramLong) throws IOException;
}
