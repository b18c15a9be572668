/*
 * Cursor that pairs a CharRingBuffer with an absolute offset. Reads and writes go through the
 * buffer at the current offset, and the static helpers wrap the same buffer and offset in other
 * cursor types.
 */
package DalriNex;

class BufferPosition {
    public CharRingBuffer buffer;
    public int offset;

    public BufferPosition(CharRingBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Only moves the offset; nothing is checked until the next read or write indexes the buffer.
     */
    public void advance(int n) {
        this.offset += n;
    }

    public char readChar() {
        return this.buffer.readChar(this.offset);
    }

    public void writeChar(char c) {
        this.buffer.writeChar(this.offset, c);
    }

    /**
     * The new position shares the buffer but has its own offset, so advancing it leaves this one
     * unchanged.
     */
    public BufferPosition copy() {
        return new BufferPosition(this.buffer, this.offset);
    }

    public static BufferPosition toBufferView(BufferPosition position) {
        return new BufferPosition(position.buffer, position.offset);
    }

    public static BufferPosition toBufferSlice(BufferPosition position) {
        return new BufferPosition(position.buffer, position.offset);
    }

    public static MemoryPointer toMemoryView(BufferPosition position) {
        return position == null?null:new MemoryPointer(position.buffer, position.offset);
    }

    public static BufferWriter toWriter(BufferPosition position) {
        return new BufferWriter(position.buffer, position.offset);
    }

    public static MemoryNode toMemoryNode(BufferPosition position) {
        return new MemoryNode(position.buffer, position.offset);
    }
}
