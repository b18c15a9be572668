package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilStreamsTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void filesRotateAtMaxSize() throws Exception
	{
		File base = dir.getRoot();
		RotatingFileOutputStream out = new RotatingFileOutputStream(new File(base, "??log").getPath(), 4, false);
		out.write("0123456789".getBytes());
		out.write('!');
		out.close();
		assertEquals("0123", new String(Files.readAllBytes(new File(base, "00log").toPath())));
		assertEquals("4567", new String(Files.readAllBytes(new File(base, "01log").toPath())));
		assertEquals("89!", new String(Files.readAllBytes(new File(base, "02log").toPath())));
		try
		{
			new RotatingFileOutputStream(new File(base, "??log").getPath(), 4, false);
			fail();
		}
		catch (ExtensionException expected)
		{
			assertEquals(8, expected.getCode());
		}
		// no '?' to number the files with: one file, nothing cut off
		out = new RotatingFileOutputStream(new File(base, "log").getPath(), 4, true);
		out.write("0123456789".getBytes());
		out.close();
		assertEquals("0123456789", new String(Files.readAllBytes(new File(base, "log").toPath())));
	}

	@Test
	public void logLinesAtTheirLevel() throws Exception
	{
		PrintStream saved = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			StdoutPrinter log = new StdoutPrinter(Logger3.LEVEL_INFO);
			log.logDetails("net", "connect", "port 80", Logger3.LEVEL_WARN);
			log.logDetails("net", "hidden", null, Logger3.LEVEL_DEBUG);
			log.logBytes("net", "read", null, new byte[] { 1, (byte)0xff }, Logger3.LEVEL_INFO);
		}
		finally
		{
			System.setOut(saved);
		}
		String host = InetAddress.getLocalHost().getHostName();
		String nl = System.lineSeparator();
		assertEquals("[" + host + "][net] connect - port 80" + nl + "[" + host + "][net] read 0x1, 0xff" + nl, captured.toString());
	}
}
