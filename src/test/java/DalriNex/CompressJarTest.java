package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressJarTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void jarIsBuiltScannedAndExtracted() throws Exception
	{
		File source = dir.newFile("data.txt");
		Files.write(source.toPath(), "payload".getBytes());
		File jar = new File(dir.getRoot(), "out.jar");

		JarManifestWriter writer = new JarManifestWriter(null, null);
		writer.setArchiveFile(jar.getPath());
		ZipFileEntry entry = new ZipFileEntry();
		entry.setName("docs/data.txt");
		entry.setSourcePath(source.getPath());
		writer.entries.add(entry);
		writer.setManifest("Manifest-Version: 1.0\nCreated-By: test");
		writer.compress();

		try (JarFile check = new JarFile(jar))
		{
			assertEquals("test", check.getManifest().getMainAttributes().getValue("Created-By"));
			byte[] extra = check.getEntry("META-INF/").getExtra();
			assertArrayEquals(new byte[] { (byte)0xfe, (byte)0xca, 0, 0 }, extra);
			assertEquals("payload", new String(check.getInputStream(check.getEntry("docs/data.txt")).readAllBytes()));
		}

		JarManifestWriter reader = new JarManifestWriter(null, null);
		reader.setArchiveFile(jar.getPath());
		reader.scan();
		assertEquals(3, reader.entries.size());
		assertEquals("Manifest-Version: 1.0\r\nCreated-By: test\r\n", reader.getManifest());
		File to = dir.newFolder("x");
		reader.setExtractToPath(to.getPath());
		reader.extract();
		assertEquals("payload", new String(Files.readAllBytes(new File(to, "docs/data.txt").toPath())));
		assertTrue(new File(to, "META-INF/MANIFEST.MF").isFile());
	}

	@Test
	public void defaultManifestWhenNoneIsSet() throws Exception
	{
		File jar = new File(dir.getRoot(), "empty.jar");
		JarManifestWriter writer = new JarManifestWriter(null, null);
		writer.setArchiveFile(jar.getPath());
		writer.compress();
		try (JarFile check = new JarFile(jar))
		{
			assertEquals("1.0", check.getManifest().getMainAttributes().getValue("Manifest-Version"));
		}
	}
}
