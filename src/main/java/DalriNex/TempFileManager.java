/*
 * Names scratch files from the current thread's hash code plus an index, and opens files for
 * random access cut to a given length. Both naming methods probe indices 0 to 9999 and never
 * create the file. The socket buffer setters do nothing, and listFiles returns an empty array.
 */
package DalriNex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

public class TempFileManager implements FileProvider {
	/**
	 * Suffix for the temporary rename in openRandomAccess, shared by all instances.
	 */
	static int fileCounter = 0;

	// never use those buffer sizes
	public void setSendBuffer (Socket socket, int size) throws SocketException {
	}

	public void setReceiveBuffer (Socket socket, int size) throws SocketException {
	}

	/**
	 * Returns a file name, not a directory: the first nonexistent "ipw<hash><i>.tmp" in the
	 * working directory, e.g. ipw123450.tmp, then ipw123451.tmp.
	 */
	public File getDataDir () throws ExtensionException {
		int hashCode = Thread.currentThread().hashCode();
		int i = 0;
		File file = new File("ipw" + hashCode + "" + i + ".tmp");
		i++;
		while (file.exists()) {
			if (i == 10000)
				throw new ExtensionException(285,
					"Could not create temporary file.");
			file = new File("ipw" + hashCode + "" + i + ".tmp");
			i++;
		}
		return file;
	}

	public File getFile (String path) throws ExtensionException {
		int hashCode = Thread.currentThread().hashCode();
		// A null, empty or nonexistent directory turns into "", which falls back to relative
		// names.
		path = resolveDirectory(path);
		int i = 0;
		File file = new File(path + "ipw" + hashCode + "" + i + ".tmp");
		i++;
		while (file.exists()) {
			if (i == 10000)
				throw new ExtensionException(285,
					"Could not create temporary file.");
			file = new File(path + "ipw" + hashCode + "" + i + ".tmp");
			i++;
		}
		return file;
	}

	private String resolveDirectory (String path) throws ExtensionException {
		if (path == null || path.length() <= 0)
			return "";
		File dir = null;
		// A trailing slash is added so that "/tmp" joins as "/tmp/ipw...".
		if (!path.endsWith("/"))
			path += "/";
		dir = new File(path);
		if (!dir.exists())
			return "";
		return path;
	}

	public File[] listFiles () {
		return new File[0];
	}

	/**
	 * Size 0 deletes the file and opens it empty. Otherwise it keeps the first size bytes by
	 * renaming the file, copying them back, and then seeking to size.
	 */
	public RandomAccessFile openRandomAccess (String path, long size) throws IOException {
		File file = new File(path);
		if (size == 0) {
			if (file.exists())
				file.delete();
			return new RandomAccessFile(path, "rw");
		}

		if (file.exists()) {
			File tmp = new File(path + (fileCounter++));
			file.renameTo(tmp);

			// copy bytes from tmp to file
			FileInputStream is = new FileInputStream(tmp);
			FileOutputStream os = new FileOutputStream(path);
			int avail = 0;
			long read = 0;
			byte[] buffer = new byte[4096];
			boolean last = false;
			while ((avail = is.read(buffer)) != -1) {
				// With size 5000 and 4096-byte reads, the first read writes 4096 bytes. The second
				// read is the last one and writes 904.
				last = read + avail >= size;
				os.write(buffer, 0, (int)(last ? size - read : avail));
				if (last)
					break;
				read += avail;
			}

			os.close();
			is.close();
			tmp.delete();
		}

		// open and move to the given offset
		RandomAccessFile rf = new RandomAccessFile(path, "rw");
		// If the file is shorter than size, or was missing, the position lies past its end.
		rf.seek(size);
		return rf;
	}
}
