package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressDeflateTest
{
	private static byte[] inflate(byte[] data, int len) throws Exception
	{
		Inflater inflater = new Inflater(true);
		inflater.setInput(data, 0, len);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = inflater.inflate(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void dynamicBlockInflatesWithJdk() throws Exception
	{
		DeflateEncoder encoder = new DeflateEncoder();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		for (int i = 0; i < 400; i++)
		{
			int c = "the quick brown fox jumps".charAt(i * 7 % 25);
			encoder.addLiteral(c);
			expected.write(c);
		}
		int[][] matches = { { 100, 150 }, { 258, 1 }, { 3, 700 }, { 17, 9 } };
		for (int[] m : matches)
		{
			encoder.addMatch(m[0], m[1]);
			for (int i = 0; i < m[0]; i++)
				expected.write(expected.toByteArray()[expected.size() - m[1]]);
		}
		BitBuffer bits = new BitBuffer();
		encoder.flushBlock(bits, true);
		bits.flushBits();
		byte[] out = new byte[8192];
		int len = bits.readBytes(out, 0, out.length);
		assertArrayEquals(expected.toByteArray(), inflate(out, len));
	}

	@Test
	public void fixedTablesDecodeJdkDeflate()
	{
		byte[] text = "Huffman codes, fixed tables: {}~\u00e9".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setStrategy(Deflater.HUFFMAN_ONLY);
		deflater.setInput(text);
		deflater.finish();
		byte[] z = new byte[256];
		int zlen = 0;
		while (!deflater.finished()) zlen += deflater.deflate(z, zlen, z.length - zlen);
		BitReader in = new BitReader(z, 0, zlen);
		assertEquals(3, in.peekBits(3)); // last block, fixed Huffman codes
		in.skipBits(3);
		HuffmanDecoder literals = HuffmanDecoder.fixedLiteralTable();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int sym; (sym = literals.decodeSymbol(in)) != 256;) got.write(sym);
		assertArrayEquals(text, got.toByteArray());
		assertNotNull(HuffmanDecoder.fixedDistanceTable());
	}

	@Test
	public void codeLengthsThatDoNotAddUpAreRejected()
	{
		try
		{
			new HuffmanDecoder(new byte[] { 2, 2, 2 });
			fail();
		}
		catch (ExtensionException expected)
		{
			assertEquals(101, expected.getCode());
		}
	}

	@Test
	public void packetStreamDeflatesWithSyncFlush() throws Exception
	{
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		PacketOutputStream2 out = new PacketOutputStream2(sink);
		out.setLevel(9);
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) data[i] = (byte)("abcdefgh".charAt(i % 8) + i / 1000);
		out.write(data, 0, 12000);
		out.flush();
		byte[] head = sink.toByteArray();
		assertArrayEquals(java.util.Arrays.copyOf(data, 12000), inflate(head, head.length));
		out.write(data, 12000, 8000);
		out.close();
		byte[] all = sink.toByteArray();
		assertArrayEquals(data, inflate(all, all.length));
		assertTrue(all.length < 2000);
		sink.reset();
		new PacketOutputStream2(sink).close();
		assertEquals(0, inflate(sink.toByteArray(), sink.size()).length);
	}
}
