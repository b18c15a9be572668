package DalriNex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

public class DefaultSocketFactory
    implements SocketFactory
{

    /**
     * Creates a new instance.
     */
    public DefaultSocketFactory()
    {
    }

    /**
     * {@inheritDoc}
     *
     * This version returns false in all cases.
     */
    public boolean supportsBroadcast(DatagramSocket datagramsocket)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation has no effect whatsoever.
     */
    public void setSocketTimeout(Socket socket, int i)
        throws SocketException
    {
    }

    /**
     * {@inheritDoc}
     *
     * This implementation always returns 2048.
     */
    public int getReceiveBufferSize(Socket socket)
        throws SocketException
    {
        return 2048;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation has no effect whatsoever.
     */
    public void setSocketLinger(Socket socket, int i)
        throws SocketException
    {
    }

    /**
     * {@inheritDoc}
     *
     * This implementation always returns 2048.
     */
    public int getSendBufferSize(Socket socket)
        throws SocketException
    {
        return 2048;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation ignores the 'unbound' argument, and
     * simply calls:
     * new DatagramSocket(port, address)
     */
    public DatagramSocket createDatagramSocket(InetAddress inetaddress, int i, boolean flag)
        throws IOException
    {
        return new DatagramSocket(i, inetaddress);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation has no effect whatsoever.
     */
    public void connectDatagramSocket(DatagramSocket datagramsocket, InetAddress inetaddress, int i)
        throws IllegalArgumentException, SecurityException
    {
    }

    /**
     * {@inheritDoc}
     *
     * This implementation has no effect whatsoever.
     */
    public void setDatagramTimeout(DatagramSocket datagramsocket, int i)
        throws SocketException
    {
    }

    /**
     * {@inheritDoc}
     *
     * This implementation returns zero.
     */
    public int getDatagramReceiveBufferSize(DatagramSocket datagramsocket)
        throws SocketException
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation has no effect whatsoever.
     */
    public void setDatagramReceiveBufferSize(DatagramSocket datagramsocket, int i)
        throws SocketException
    {
    }

    /**
     * {@inheritDoc}
     *
     * This implementation returns zero.
     */
    public int getDatagramSendBufferSize(DatagramSocket datagramsocket)
        throws SocketException
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation ignores the 'unbound' argument, and
     * simply calls: new MulticastSocket(port);
     */
    public MulticastSocket createMulticastSocket(InetAddress inetaddress, int i, boolean flag)
        throws IOException
    {
        return new MulticastSocket(i);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation calls multicastsocket.setTTL((byte)ttl);
     */
    public void setTimeToLive(MulticastSocket multicastsocket, int i)
        throws IOException
    {
        // The cast keeps only the low 8 bits, so 256 becomes 0 and 300 becomes 44.
        multicastsocket.setTTL((byte)i);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation calls return multicastsocket.getTTL();
     */
    public int getTimeToLive(MulticastSocket multicastsocket)
        throws IOException
    {
        return multicastsocket.getTTL();
    }

    /**
     * {@inheritDoc}
     *
     * This implementation copies the given range into a new array
     * and sets it as the packet's data and length.
     */
    public void setPacketData(DatagramPacket datagrampacket, byte abyte0[], int i, int j)
    {
        byte abyte1[] = new byte[j];
        System.arraycopy(abyte0, i, abyte1, 0, j);
        datagrampacket.setData(abyte1);
        datagrampacket.setLength(j);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation picks a file name in the working directory
     * that does not exist yet; the file itself is not created.
     */
     public File createTempFile() throws ExtensionException
    {
        // Names look like ipw<threadHash><counter>.tmp; for hash 77 the candidates run ipw770.tmp,
        // ipw771.tmp and onward.
        int i = Thread.currentThread().hashCode();
        File file = new File((new StringBuilder()).append("ipw").append(i).append("0").append(".tmp").toString());
        int j = 1;
        // Counters 0 through 9999 are tried; if all of them exist the method throws instead of
        // looping further.
        for(; file.exists(); file = new File((new StringBuilder()).append("ipw").append(i).append("").append(j++).append(".tmp").toString()))
            if(j == 10000)
                throw new ExtensionException(285, "Could not create temporary file.");

        return file;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation picks a file name in the given directory
     * (or the working directory if it does not exist) that does not
     * exist yet; the file itself is not created.
     */
    public File createTempFileIn(String s)
        throws ExtensionException
    {
        int i = Thread.currentThread().hashCode();
        // An unusable directory becomes "", which puts the name in the working directory.
        s = normalizeDirectory(s);
        File file = new File((new StringBuilder()).append(s).append("ipw").append(i).append("0").append(".tmp").toString());
        int j = 1;
        for(; file.exists(); file = new File((new StringBuilder()).append(s).append("ipw").append(i).append("").append(j++).append(".tmp").toString()))
            if(j == 10000)
                throw new ExtensionException(285, "Could not create temporary file.");

        return file;
    }

    private String normalizeDirectory(String s)
        throws ExtensionException
    {
        // Null or empty input, or a directory that does not exist, yields "". "data" becomes
        // "data/" when it exists.
        if(s == null || s.length() <= 0)
            return "";
        if(!s.endsWith("/"))
            s = (new StringBuilder()).append(s).append("/").toString();
        File file = new File(s);
        if(!file.exists())
            return "";
        else
            return s;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation simply calls <code>URLEncoder.encode(s)</code>.
     */
    public String urlEncode(String s)
        throws IOException
    {
        // The one-argument URLEncoder.encode uses the platform default charset, so output for
        // non-ASCII text can differ between machines.
        return URLEncoder.encode(s);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation uses simple looping, String.indexOf and StringBuffer.
     */
    public String replaceAll(String s, String s1, String s2)
    {
        // Matches are replaced left to right without overlap: replacing "aa" with "b" in "aaa"
        // gives "ba".
        int i = s1.length();
        StringBuffer stringbuffer = new StringBuffer();
        int j = 0;
        do
        {
            // An empty source returns an empty result.
            if(j >= s.length())
                break;
            int k = s.indexOf(s1, j);
            if(k == -1)
            {
                stringbuffer.append(s.substring(j));
                break;
            }
            stringbuffer.append(s.substring(j, k)).append(s2);
            j = k + i;
        } while(true);
        return stringbuffer.toString();
    }

    /**
     * {@inheritDoc}
     *
     * This implementation does nothing, and returns an empty list.
     */
    public File[] listFiles()
    {
        return new File[0];
    }

    /**
     * Shared by all instances; each rename in openRandomAccessAt takes the next value as a suffix.
     */
    static int tempCounter = 0;

    /**
     * Opens the file for writing at the given offset. With a non-zero offset,
     * an existing file keeps only its first bytes up to that offset.
     */
    public RandomAccessFile openRandomAccessAt(String s, long l)
        throws IOException
    {
        File file = new File(s);
        // Offset zero means a fresh file, so any existing one is deleted first.
        if(l == 0L)
        {
            if(file.exists())
                file.delete();
            return new RandomAccessFile(s, "rw");
        }
        if(file.exists())
        {
            // The old content moves to a side file, and only its first l bytes are copied back
            // under the original name.
            File file1 = new File((new StringBuilder()).append(s).append(tempCounter++).toString());
            file.renameTo(file1);
            FileInputStream fileinputstream = new FileInputStream(file1);
            FileOutputStream fileoutputstream = new FileOutputStream(s);
            byte abyte0[] = new byte[4096];
            long l1 = 0L;
            int i;
            while((i = fileinputstream.read(abyte0)) != -1) 
            {
                // With l = 5000 and 4096-byte reads, the first pass writes 4096 and the second
                // writes 5000 - 4096 = 904, then stops.
                boolean flag = l1 + (long)i >= l;
                fileoutputstream.write(abyte0, 0, (int)(flag ? l - l1 : i));
                if(flag)
                    break;
                l1 += i;
            }
            fileoutputstream.close();
            fileinputstream.close();
            file1.delete();
        }
        // A missing file, or one shorter than l, is still opened and positioned at l.
        RandomAccessFile randomaccessfile = new RandomAccessFile(s, "rw");
        randomaccessfile.seek(l);
        return randomaccessfile;
    }
}
