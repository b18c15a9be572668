package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

public class NetHelpersTest
{
	@Test
	public void firewallBasicCredentials()
	{
		// RFC 7617 section 2 example
		FirewallSettings fw = new FirewallSettings();
		fw.setUser("Aladdin");
		fw.setPassword("open sesame");
		assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==", fw.getAuthorization());
		fw.setPassword(null);
		assertEquals("QWxhZGRpbjo=", fw.getAuthorization());
		fw.setType(2);
		assertEquals(1080, fw.getPort());
		fw.setConnected(true);
		try { fw.setHost("h"); fail(); } catch (ExtensionException e) { assertEquals(211, e.getCode()); }
	}

	@Test
	public void addressesDotStuffingAndFiles() throws Exception
	{
		assertEquals("bob@b.example", IdentityUtil.normalizeAddress("bob", "<a@b.example>"));
		assertEquals("bob@b.example", IdentityUtil.normalizeAddress("bob", "Al <a@b.example>"));
		assertEquals("c@d.example", IdentityUtil.normalizeAddress("c@d.example", "a@b.example"));

		DotStuffingInputStream in = new DotStuffingInputStream(new ByteArrayInputStream(".a\r\nb.\r\n.\r\n".getBytes()));
		assertEquals("..a\r\nb.\r\n..\r\n", new String(in.readAllBytes()));
		// the second read fills the buffer after the first one's bytes
		in = new DotStuffingInputStream(new SequenceInputStream(new ByteArrayInputStream("a\r\n".getBytes()), new ByteArrayInputStream(".b\r\n".getBytes())));
		assertEquals("a\r\n..b\r\n", new String(in.readAllBytes()));

		File f = File.createTempFile("net", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), "0123456789".getBytes());
		try (RandomAccessFile raf = new DefaultSocketFactory().openRandomAccessAt(f.getPath(), 4)) { raf.write('x'); }
		assertEquals("0123x", new String(Files.readAllBytes(f.toPath())));

		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("k", "v");
		Iterator2 keys = NetUtil.keysEnumeration(map);
		assertEquals("k", keys.nextElement());
		assertFalse(keys.hasMoreElements());
	}
}
