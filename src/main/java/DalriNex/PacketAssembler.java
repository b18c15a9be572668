package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class PacketAssembler
{
    private ArrayList<byte[]> packets;
    private ByteArrayOutputStream buffer;
    private int expectedLength;
    /**
     * Static, so appends and completeness checks on every assembler instance serialize on one
     * lock.
     */
    private static Object lock = new Object();

    public PacketAssembler()
    {
        packets = null;
        buffer = new ByteArrayOutputStream();
        expectedLength = -1;
    }

    public void append(byte abyte0[])
        throws DataException
    {
        synchronized(lock)
        {
            if(packets == null)
                packets = new ArrayList<byte[]>();
            // A partial frame left from an earlier call is joined with the new bytes and parsed
            // again from its first byte.
            if(buffer.size() > 0)
            {
                try
                {
                    buffer.write(abyte0);
                }
                catch(IOException ioexception)
                {
                    throw new ConnectionException(ExtensionException.describe(ioexception));
                }
                abyte0 = buffer.toByteArray();
                buffer = new ByteArrayOutputStream();
            }
            for(int i = 0; i < abyte0.length;)
            {
                int j = abyte0.length - i;
                int k = expectedLength;
                // With fewer than 3 bytes the length is still unknown, so they wait in the buffer.
                if(k == -1 && j >= 3)
                {
                    // 3-byte little-endian payload length plus the 4-byte header
                    int l = 0xff & abyte0[i];
                    int j1 = 0xff & abyte0[i + 1];
                    int k1 = 0xff & abyte0[i + 2];
                    // Length bytes 05 00 00 give 5 + 4 = 9 bytes for the whole frame, header
                    // included.
                    k = (k1 << 16 | j1 << 8 | l) + 3 + 1;
                }
                if(k == -1)
                {
                    buffer.write(abyte0, i, j);
                    break;
                }
                // An incomplete frame is buffered and its total remembered; the total counts from
                // the frame's first byte, which the buffer still holds.
                if(k > j)
                {
                    expectedLength = k;
                    buffer.write(abyte0, i, j);
                    break;
                }
                buffer.write(abyte0, i, k);
                i += k;
                packets.add(buffer.toByteArray());
                expectedLength = -1;
                buffer = new ByteArrayOutputStream();
            }
        }
    }

    public boolean isComplete()
        throws DataException
    {
        synchronized(lock)
        {
            boolean flag = false;
            if(packets != null)
            {
                // Complete means no partial frame is pending. It stays false until append has run
                // once, and a buffer longer than the expected frame is an error.
                if(expectedLength == -1)
                    flag = buffer.size() == 0;
                else
                if(buffer.size() < expectedLength)
                    flag = false;
                else
                if(buffer.size() == expectedLength)
                    flag = true;
                else
                    throw ErrorFactory.create("readyException", "Invalid packet size.", new Object[0]);
            }
            return flag;
        }
    }

    /**
     * Hands over complete frames in arrival order and empties the list, keeping it non-null.
     */
    public void drainTo(Response response)
    {
        if(packets != null)
        {
            for(int i = 0; i < packets.size(); i++)
                response.addPacket(packets.get(i));

            packets.clear();
        }
    }

    public void reset()
    {
        packets = null;
        buffer = new ByteArrayOutputStream();
        expectedLength = -1;
    }
}
