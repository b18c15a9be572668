package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Null/empty modes, value parsing, temp files and the cache options. */
public class CacheUtilitiesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void nullModesKeepDefaultsForTheModesNotGiven() throws Exception
	{
		NullBehavior nb = NullBehavior.parseNull("ReadAsEmpty,IgnoreInInsert");
		assertEquals("READASEMPTY", nb.getReadName());
		assertEquals("UPDATETONULL", nb.getUpdateName());
		assertEquals("IGNOREININSERT", nb.getInsertName());
		assertEquals("UPDATETOEMPTY", NullBehavior.parseEmpty("").getUpdateName());
		for (String bad : new String[] { "ReadAsNull,ReadAsEmpty", "SometimesNull" })
		{
			try
			{
				NullBehavior.parseNull(bad);
				fail(bad);
			}
			catch (DataException ex)
			{
				assertEquals("ConnectionException", ex.getCode());
			}
		}
	}

	@Test
	public void valuesParse() throws Exception
	{
		assertTrue(ValueParser.parseBoolean(" Yes "));
		assertFalse(ValueParser.parseBoolean("0"));
		assertEquals(42, ValueParser.parseInt(" 42"));
		try
		{
			ValueParser.parseBoolean("maybe");
			fail();
		}
		catch (DataException ex)
		{
			assertEquals("rsb:StrFormat", ex.getCode());
		}
		String text = "Tue, 05 Mar 10:20:30 GMT";
		assertEquals(new SimpleDateFormat("EEE, dd MMM HH:mm:ss z").parse(text).toString(), ValueParser.normalizeDate(text));
		assertEquals("not a date", ValueParser.normalizeDate("not a date"));
	}

	@Test
	public void tempFileIsNewAndRandomAccessTruncates() throws Exception
	{
		TempFileManager files = new TempFileManager();
		File f = files.getFile(tmp.getRoot().getPath());
		assertEquals(tmp.getRoot(), f.getParentFile());
		assertFalse(f.exists());
		Files.write(f.toPath(), "0123456789".getBytes());
		try (RandomAccessFile rf = files.openRandomAccess(f.getPath(), 4))
		{
			assertEquals(4, rf.getFilePointer());
			rf.write('X');
		}
		assertEquals("0123X", new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void connectionAttributesSplitAtTheFirstEquals() throws Exception
	{
		ConnectionProperties props = new ConnectionProperties();
		props.setAttributes("a=1, b ,c= x=y");
		props.parseAttributes();
		assertEquals("[a, b, c]", props._attributeKeys.toString());
		assertEquals("[1, , x=y]", props._attributeValues.toString());
	}
}
