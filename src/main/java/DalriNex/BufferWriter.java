package DalriNex;

// A list node in the ring buffer that also holds a pointer, at address + 8 (after the value and the next address).
class BufferWriter extends MemoryNode {
	public BufferWriter(CharRingBuffer ring, int offset) {
		super(ring, offset);
	}
	public void setPointer(int pointer) {
		memory.writeInt32(address + 8, pointer);
	}
}
