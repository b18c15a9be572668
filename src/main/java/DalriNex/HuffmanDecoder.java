/*
 * Builds a decoding table from canonical prefix-code lengths and reads symbols with it from a
 * BitReader. Codes of up to 9 bits fill a 512-entry first-level table directly. Longer codes are
 * reached through a negative pointer entry that leads to a second-level subtable placed after
 * those 512 entries. Each entry packs symbol << 4 | length. fixedLiteralTable and
 * fixedDistanceTable build the two fixed length sets and return null if the lengths are rejected
 * with code 101.
 */
package DalriNex;

class HuffmanDecoder
{

	private short[] table;

	static HuffmanDecoder fixedLiteralTable()
	{
		try
		{

			// No length here exceeds 9, so the table stays at 512 entries and no pointer entries
			// are made.
			byte lengths[] = new byte[288];
			for (int i = 0; i < 144; i++)
				lengths[i] = 8;
			for (int i = 144; i < 256; i++)
				lengths[i] = 9;
			for (int i = 256; i < 280; i++)
				lengths[i] = 7;
			for (int i = 280; i < 288; i++)
				lengths[i] = 8;

			return new HuffmanDecoder(lengths);
		}
		catch (ExtensionException ex)
		{
			if (ex.getCode() == 101)
				return null;

			throw ex;
		}
	}

	static HuffmanDecoder fixedDistanceTable()
	{

		try
		{
			byte lengths[] = new byte[32];
			for (int i = 0; i < 32; i++)
				lengths[i] = 5;

			return new HuffmanDecoder(lengths);
		}
		catch (ExtensionException ex)
		{

			if (ex.getCode() == 101)
				return null;

			throw ex;
		}
	}


	HuffmanDecoder(byte lengths[]) throws ExtensionException
	{
		buildTable(lengths);
	}

	private void buildTable(byte lengths[]) throws ExtensionException
	{

		int[] blCount = new int[16];

		for (int i = 0; i < 16; i++)
			blCount[i] = 0;

		int[] nextCode = new int[16];

		for (int i = 0; i < 16; i++)
			nextCode[i] = 0;

		int tablesize = 1 << 9;

		for (int i = 0; i < lengths.length; i++)
		{
			if (lengths[i] > 0)
				blCount[lengths[i]]++;
		}

		int code = 0;

		int treeSize = 512;

		for (int bits = 1; bits <= 15; bits++)
		{
			nextCode[bits] = code;
			// Codes are kept left-aligned in 16 bits, so a complete set of lengths drives code to
			// exactly 1 << 16.
			code += blCount[bits] << (16 - bits);
			if (bits >= 10)
			{

				// For lengths of 10 or more, treeSize grows by the subtable entries that each
				// 9-bit prefix needs at this length.
				int codeVal = (code & 0x1ff80);
				int oldCodeVal = (nextCode[bits] & 0x1ff80);
				treeSize += (codeVal - oldCodeVal) >> (16 - bits);
			}
		}



		if ((code & 0x7fff) != 0)
			throw new ExtensionException(101, "Code lengths don't add up ");

		table = new short[treeSize];

		for (int bits = 15; bits >= 10; bits--)
		{
			int end = code & 0x1ff80;
			code -= blCount[bits] << (16 - bits);
			int start = code & 0x1ff80;
			for (int i = start; i < end; i += 1 << 7)
			{

				// Lengths run from longest to shortest, so each prefix's pointer records its
				// longest code length. The subtable then gets 1 << (bits - 9) entries.
				table[(Integer.reverse(i) >>> 16)] = (short) (-tablesize << 4 | bits);
				tablesize += 1 << (bits - 9);
			}
		}

		for (int i = 0; i < lengths.length; i++)
		{
			byte bits = lengths[i];
			if (bits == 0)
				continue;
			code = nextCode[bits];
			// Reverses the left-aligned code so its first bit is lowest, the order the reader
			// delivers bits in. For example, a 7-bit all-zero code fills entries 0, 128, 256 and
			// 384.
			int revcode = (Integer.reverse(code) >>> 16);
			if (bits <= 9)
			{
				do
				{
					table[revcode] = (short) ((i << 4) | bits);
					revcode += 1 << bits;
				}
				while (revcode < 512);
			}
			else
			{
				// The low 9 reversed bits find the pointer entry. The bits above them index the
				// subtable, and the subtable's width sets where filling stops.
				int subTree = table[revcode & 511];
				int treeLen = 1 << (subTree & 15);
				subTree = -(subTree >> 4);
				do
				{
					table[subTree | (revcode >> 9)] = (short) ((i << 4) | bits);
					revcode += 1 << bits;
				}
				while (revcode < treeLen);
			}
			// Advances to the next code of this length, one step at its left-aligned position.
			nextCode[bits] = code + (1 << (16 - bits));
		}

	}


	public int decodeSymbol(BitReader in)
	{

		// A negative lookahead is handled in the else branch, which reads only the bits still
		// available.
		int lookahead = in.peekBits(9);

		if (lookahead >= 0)
		{
			short sym = table[lookahead];
			if (sym >= 0)
			{
				in.skipBits(sym & 15);
				return sym >> 4;
			}

			int subtree = -(sym >> 4);
			int bitlen = sym & 15;

			lookahead = in.peekBits(bitlen);
			if (lookahead >= 0)
			{
				// Shifting right by 9 drops the first-level bits and leaves the index into the
				// subtable.
				int bits = table[subtree | (lookahead >> 9)];
				in.skipBits(bits & 15);
				return bits >> 4;
			}
			else
			{
				int bits = in.bitsAvailable();
				lookahead = in.peekBits(bits);
				sym = table[subtree | (lookahead >> 9)];
				if ((sym & 15) <= bits)
				{
					in.skipBits(sym & 15);
					return sym >> 4;
				}
				else
				{ 
					// -1 means the available bits do not hold a whole code.
					return -1;
				}
			}
		}
		else
		{
			int bits = in.bitsAvailable();
			lookahead = in.peekBits(bits);
			short sym = table[lookahead];
			if (sym >= 0 && (sym & 15) <= bits)
			{
				in.skipBits(sym & 15);
				return sym >> 4;
			}
			else
			{ 
				return -1;
			}
		}
	}
}
