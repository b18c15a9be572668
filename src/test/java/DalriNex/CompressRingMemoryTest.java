package DalriNex;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompressRingMemoryTest
{
	@Test
	public void listInRingMemoryPushesAndPops()
	{
		int base = CharRingBuffer.OFFSET;
		CharRingBuffer ring = new CharRingBuffer(64);
		MemoryNode head = new MemoryNode(ring, base);
		head.push(new BufferPosition(ring, base + 16), 1234);
		head.push(new BufferPosition(ring, base + 32), 5678);
		assertEquals(2, head.getValue());
		// little-endian: value 0xFFFFFFFF at +0, next node's address at +4, pointer at +8
		assertArrayEquals(new char[] { 0x2e, 0x16, 0, 0 }, ring.readChars(base + 32 + 8, 4));
		assertEquals(base + 16, ring.readInt32(base + 32 + 4));
		BufferPosition top = head.pop();
		assertEquals(base + 32, top.getOffset());
		assertEquals(1, head.getValue());
		assertEquals(base + 16, head.getNext().address);
		assertEquals(4294967295L, head.getNext().getValue());
		assertFalse(head.getNext().hasNext());
	}
}
