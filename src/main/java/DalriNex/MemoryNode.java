package DalriNex;

// A node either lives on the heap or inside the ring buffer:
// there the value sits at address + 0 and the next node's address at address + 4.
class MemoryNode {
	CharRingBuffer memory = null;
	int address = 0;
	private long value = 0;
	private MemoryNode next = null;
	public MemoryNode() {
	}
	public MemoryNode(CharRingBuffer ring, int offset) {
		memory = ring;
		address = offset;
	}
	public long getValue() {
		// A heap node keeps value and next in fields; a ring-backed node ignores those fields.
		if (memory == null)
			return value;
		return memory.readInt32(address + 0);
	}
	public void setValue(long v) {
		if (memory == null) {
			value = v;
		} else {
			memory.writeInt32(address + 0, v);
		}
	}
	public MemoryNode getNext() {
		if (memory == null)
			return next;
		int nextAddress = (int) memory.readInt32(address + 4);
		// Address 0 marks the end of the list, so no node can be stored at ring offset 0.
		if (nextAddress == 0)
			return null;
		// Each call wraps the address in a new object, so compare nodes by address, not identity.
		return new MemoryNode(memory, nextAddress);
	}
	public void setNext(MemoryNode next) {
		if (next != null && next.address == 20952968) {
		}
		if (memory == null) {
			this.next = next;
		} else {
			memory.writeInt32(address + 4, (next == null) ? 0 : (long) next.address);
		}
	}
	public boolean hasNext() {
		return getNext() != null;
	}
	public void insertAfter(MemoryNode node) {
		// Reads the old successor before overwriting this node's link, so the rest of the chain is
		// kept.
		node.setNext(getNext());
		setNext(node);
	}
	public void removeNext() {
		setNext(getNext().getNext());
	}
	/**
	 * The head's value holds the entry count. The list must not be empty, or removeNext
	 * dereferences a null next node.
	 */
	public BufferPosition pop() {
		MemoryNode node = getNext();
		removeNext();
		setValue(getValue() - 1);
		return MemoryNode.toEntry(node);
	}

	public static BufferPosition toEntry(MemoryNode node) {
		return new BufferPosition(node.memory, node.address);
	}
	public void push(BufferPosition heap, int stringAddy) {

		BufferWriter posWriter = BufferPosition.toWriter(heap);
		insertAfter(posWriter);
		posWriter.setValue(4294967295L);
		posWriter.setPointer(stringAddy);
		// one more entry in the list
		setValue(getValue() + 1);
	}

}
