package DalriNex;

/**
 * Only 0 to 4 are accepted, which matches the five positions valid for eventType elsewhere; state
 * values 0 to 3 are set within this class.
 */
abstract class AbstractStreamDecoder
{
    int windowStart;
    int windowEnd;
    int state;
    long totalBytes;
    BitBuffer stream;
    byte window[];
    byte inputBuffer[];
    int inputOffset;
    int inputEnd;

    AbstractStreamDecoder()
    {
    }

    public void reset()
    {
        state = 0;
        totalBytes = 0L;
        stream.reset();
        windowStart = 1;
        windowEnd = 1;
    }

    public boolean isInputExhausted()
    {
        return inputOffset == inputEnd && stream.isEmpty();
    }

    public boolean isFinished()
    {
        return state == 2 && stream.isEmpty();
    }

    public boolean isInitial()
    {
        return state == 0 && stream.isEmpty();
    }

    /**
     * Only bytes returned here add to totalBytes; bytes taken through flushBytes are not counted.
     */
    public int readBytes(byte abyte0[], int i, int j)
    {
        int k = stream.readBytes(abyte0, i, j);
        totalBytes += k;
        return k;
    }

    public int flushBytes(byte abyte0[], int i, int j)
    {
        if(stream.bitCount > 0)
        {
            // close the pending bits with an empty block so they can be copied out
            stream.writeBits(0, 3);
            stream.flushBits();
            // A stored block header holds its length and then the one's complement of it, so a
            // zero length pairs with 0xffff.
            stream.writeBits(0, 16);
            stream.writeBits(0xffff, 16);
        }
        return stream.readBytes(abyte0, i, j);
    }

    public abstract int decode(byte abyte0[], int i, int j)
        throws ExtensionException;

    /**
     * The array is held by reference, not copied, and is consumed from i up to i + j.
     */
    public void setInput(byte abyte0[], int i, int j)
    {
        inputBuffer = abyte0;
        inputOffset = i;
        inputEnd = i + j;
    }

    int readUnsignedByte()
    {
        // Returns 0 to 255, or -1 once the input range is used up, so -1 never collides with a
        // real byte.
        return inputOffset < inputEnd ? inputBuffer[inputOffset++] & 0xff : -1;
    }

    public void startBlock()
    {
        state = 1;
    }

    public void finish()
    {
        state = 3;
    }
}
