package DalriNex;

import java.util.PriorityQueue;

/**
 * A Huffman code of a deflate block (RFC 1951): the symbol frequencies, the code lengths built from them
 * (none longer than maxLength), the canonical codes, and the run-length coded lengths of the block header.
 */
class HuffmanTree
{
	int frequencies[];
	byte lengths[];
	private int codes[];
	private int maxLength;
	private BitBuffer output;

	HuffmanTree(int count, int maxLength)
	{
		frequencies = new int[count];
		lengths = new byte[count];
		codes = new int[count];
		this.maxLength = maxLength;
	}

	// Huffman code lengths; while a code is too long, the frequencies are flattened and the tree built again
	void buildLengths()
	{
		int n = frequencies.length;
		int freq[] = frequencies.clone();
		for (;;)
		{
			int parent[] = new int[2 * n];
			PriorityQueue<long[]> queue = new PriorityQueue<long[]>((a, b) -> Long.compare(a[0], b[0]));
			for (int i = 0; i < n; i++)
				if (freq[i] > 0) queue.add(new long[] { freq[i], i });
			java.util.Arrays.fill(lengths, (byte)0);
			if (queue.size() < 2)
			{
				// one symbol alone still needs a complete code: give it and another symbol one bit each
				int only = queue.isEmpty() ? -1 : (int)queue.peek()[1];
				if (only >= 0)
					lengths[only] = lengths[only == 0 ? 1 : 0] = 1;
				return;
			}
			int next = n;
			while (queue.size() > 1)
			{
				long a[] = queue.poll(), b[] = queue.poll();
				parent[(int)a[1]] = parent[(int)b[1]] = next;
				queue.add(new long[] { a[0] + b[0], next++ });
			}
			int longest = 0;
			for (int i = 0; i < n; i++)
			{
				if (freq[i] == 0) continue;
				int depth = 0;
				for (int j = i; j != next - 1; j = parent[j]) depth++;
				lengths[i] = (byte)depth;
				longest = Math.max(longest, depth);
			}
			if (longest <= maxLength)
				return;
			for (int i = 0; i < n; i++)
				if (freq[i] > 0) freq[i] = (freq[i] + 1) / 2;
		}
	}

	// canonical codes, bit-reversed because deflate sends them from the high bit down
	void buildCodes()
	{
		int count[] = new int[16];
		for (int i = 0; i < lengths.length; i++) count[lengths[i]]++;
		count[0] = 0;
		int nextCode[] = new int[16];
		for (int bits = 1, code = 0; bits < 16; bits++)
			nextCode[bits] = code = (code + count[bits - 1]) << 1;
		for (int i = 0; i < lengths.length; i++)
			if (lengths[i] > 0)
				codes[i] = Integer.reverse(nextCode[lengths[i]]++ << (16 - lengths[i])) >>> 16;
	}

	int getCodeCount()
	{
		int count = lengths.length;
		while (count > 1 && lengths[count - 1] == 0) count--;
		return count;
	}

	void countBitLengths(HuffmanTree bitLengthTree)
	{
		sendLengths(bitLengthTree, null);
	}

	void writeTree(BitBuffer writer, HuffmanTree bitLengthTree)
	{
		sendLengths(bitLengthTree, writer);
	}

	void setOutput(BitBuffer writer)
	{
		output = writer;
	}

	void writeSymbol(int symbol)
	{
		output.writeBits(codes[symbol], lengths[symbol]);
	}

	// the code lengths run-length coded with codes 16 (repeat 3-6), 17 (3-10 zeros), 18 (11-138 zeros):
	// counted into the bit length tree, or written with its codes
	private void sendLengths(HuffmanTree bl, BitBuffer writer)
	{
		int count = getCodeCount();
		for (int i = 0; i < count;)
		{
			int len = lengths[i], run = 1;
			while (i + run < count && lengths[i + run] == len) run++;
			i += run;
			if (len == 0)
			{
				for (int r; run >= 3; run -= r)
				{
					r = Math.min(run, 138);
					if (r <= 10) sendLength(bl, writer, 17, r - 3, 3);
					else sendLength(bl, writer, 18, r - 11, 7);
				}
			}
			else
			{
				sendLength(bl, writer, len, 0, 0);
				run--;
				for (int r; run >= 3; run -= r)
				{
					r = Math.min(run, 6);
					sendLength(bl, writer, 16, r - 3, 2);
				}
			}
			for (; run > 0; run--) sendLength(bl, writer, len, 0, 0);
		}
	}

	private static void sendLength(HuffmanTree bl, BitBuffer writer, int symbol, int extra, int extraBits)
	{
		if (writer == null)
		{
			bl.frequencies[symbol]++;
			return;
		}
		writer.writeBits(bl.codes[symbol], bl.lengths[symbol]);
		if (extraBits > 0) writer.writeBits(extra, extraBits);
	}
}
