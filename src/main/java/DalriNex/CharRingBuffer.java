/*
 * Stores chars in an array indexed by offset minus OFFSET, and layers little-endian 16- and 32-bit
 * integers on top with one byte per char. Positions from startPosition and endPosition point into
 * the same array, and copyChars moves chars between two positions inside it.
 */
package DalriNex;

/**
 * Char buffer addressed by absolute offsets that start at OFFSET.
 */
class CharRingBuffer {

    private char[] chars;
    private int size;
    public static int OFFSET = 5439552;

    public CharRingBuffer(int size) {
        // The array holds size plus 24 chars, so endPosition, 12 past startPosition at index size,
        // still leaves 12 chars after it.
        chars = new char[size + 12 + 12];
        this.size = size;
    }

    public BufferPosition startPosition() {
        return new BufferPosition(this, this.size + OFFSET);
    }

    public BufferPosition endPosition() {
        return new BufferPosition(this, this.size + OFFSET + 12);
    }

    public char[] readChars(int offset, int length) {
        char[] result = new char[length];

        for(int i = 0; i < length; ++i) {
            result[i] = this.chars[offset + i - OFFSET];
        }

        return result;
    }

    public void writeChars(int offset, char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            this.chars[offset + i - OFFSET] = chars[i];
        }

    }

    public char readChar(int offset) {
        return this.chars[offset - OFFSET];
    }

    public void writeChar(int offset, char value) {
        this.chars[offset - OFFSET] = value;
    }

    public long readInt32(int offset) {
        char c1 = this.readChar(offset);
        char c2 = this.readChar(offset + 1);
        char c3 = this.readChar(offset + 2);
        char c4 = this.readChar(offset + 3);
        // Chars are added together, least significant first: writeInt32(o, 0x01020304) stores 4,
        // 3, 2, 1 and this reads back 0x01020304, and the mask keeps the long positive when the
        // top byte is 128 or more.
        return 4294967295L & (long)((c4 << 24) + (c3 << 16) + (c2 << 8) + c1);
    }

    public void writeInt32(int offset, long value) {
        char c1 = (char)((int)(value & 255L));
        char c2 = (char)((int)(value >>> 8 & 255L));
        char c3 = (char)((int)(value >>> 16 & 255L));
        char c4 = (char)((int)(value >>> 24 & 255L));
        this.writeChar(offset, c1);
        this.writeChar(offset + 1, c2);
        this.writeChar(offset + 2, c3);
        this.writeChar(offset + 3, c4);
    }

    public int readInt16(int offset) {
        char c1 = this.readChar(offset);
        char c2 = this.readChar(offset + 1);
        return 65535 & (c2 << 8) + c1;
    }

    public void writeInt16(int offset, int value) {
        char c1 = (char)(value & 255);
        char c2 = (char)(value >>> 8 & 255);
        this.writeChar(offset, c1);
        this.writeChar(offset + 1, c2);
    }

    /**
     * Only the two offsets are used, always against this buffer's array, and chars are copied
     * front to back one at a time.
     */
    public void copyChars(BufferPosition dst, BufferPosition src, int count) {
        int start = src.getOffset();
        int end = dst.getOffset();

        for(int i = 0; i < count; ++i) {
            this.chars[end + i - CharRingBuffer.OFFSET] = this.chars[start + i - CharRingBuffer.OFFSET];
        }

    }
}
