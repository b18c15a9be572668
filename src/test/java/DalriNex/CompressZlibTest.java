package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressZlibTest
{
	private static byte[] sample()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3000; i++) sb.append("line ").append(i * 7 % 113).append('\n');
		return sb.toString().getBytes();
	}

	@Test
	public void chunksRoundTripThroughJdkInflaterAndDeflater() throws Exception
	{
		byte[] data = sample();
		ZlibCodec sender = new ZlibCodec();
		sender.setCompressionLevel(9);
		Inflater inflater = new Inflater();
		ByteArrayOutputStream inflated = new ByteArrayOutputStream();
		byte[] out = new byte[65536];
		for (int off = 0; off < data.length; off += 7000)
		{
			// each sync-flushed piece inflates at once
			inflater.setInput(sender.compress(data, off, Math.min(7000, data.length - off)));
			for (int n; (n = inflater.inflate(out)) > 0;) inflated.write(out, 0, n);
		}
		assertArrayEquals(data, inflated.toByteArray());

		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		byte[] z = new byte[data.length];
		int zlen = deflater.deflate(z);
		ZlibCodec receiver = new ZlibCodec();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int off = 0; off < zlen; off += 500)
			got.write(receiver.decompress(z, off, Math.min(500, zlen - off)));
		assertArrayEquals(data, got.toByteArray());
		sender.close();
		receiver.close();
	}

	@Test
	public void inputWrittenAfterAReadIsAppended() throws Exception
	{
		GrowableByteInputStream in = new GrowableByteInputStream(new byte[] { 1, 2, 3 });
		assertEquals(1, in.read());
		in.write(new byte[] { 9, 9 }, 0, 2);
		byte[] rest = new byte[5];
		assertEquals(4, in.read(rest));
		assertArrayEquals(new byte[] { 2, 3, 9, 9, 0 }, rest);
	}

	@Test
	public void corruptDataIsAnError()
	{
		byte[] z = new ZlibCodec().compress("hello hello hello".getBytes());
		z[3] ^= 0x55;
		z[4] ^= 0x55;
		try
		{
			new ZlibCodec().decompress(z, 0, z.length);
			fail();
		}
		catch (ExtensionException expected)
		{
			assertTrue(expected.getMessage().contains("Invalid compressed data"));
		}
	}
}
