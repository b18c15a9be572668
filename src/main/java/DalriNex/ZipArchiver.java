package DalriNex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archiver over java.util.zip: compress() writes the entries (ZipFileEntry) to the archive file,
 * scan() reads the entries of the archive back, extract() writes them out under the extract folder.
 */
class ZipArchiver
{
	protected int state = 0; // 2 while busy
	protected Vector entries = new Vector();
	protected ArchiveListener listener = null;
	protected boolean rawExtraction = false;
	protected ZipArchiver archive = null; // the archive read by scan()
	private String archiveFile = "";
	private String extractToPath = "";
	private String encoding = "UTF-8";

	public ZipArchiver(Object owner, Object fileQueue)
	{
	}

	public void setArchiveFile(String archiveFile) { this.archiveFile = archiveFile; }
	public void setExtractToPath(String extractToPath) { this.extractToPath = extractToPath; }
	public void setEncoding(String encoding) { this.encoding = encoding; }

	protected void raiseError(int code, String message)
	{
		throw new ExtensionException(code, message);
	}

	protected void handleIOError(IOException ex)
	{
		throw new ExtensionException(ex, 111, "I/O error: " + ExtensionException.describe(ex));
	}

	// text entries end their lines with CRLF and end with a line end, as manifests need
	protected String normalizeText(String text)
	{
		if (text == null || text.length() == 0) return "";
		text = text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
		return text.endsWith("\r\n") ? text : text + "\r\n";
	}

	public boolean isBusy()
	{
		return state == 2;
	}

	public ZipFileEntry getEntry(int idx)
	{
		return (ZipFileEntry)entries.elementAt(idx);
	}

	public String getEntryPath(int idx)
	{
		File base = new File(extractToPath, "");
		File target = new File(base, getEntry(idx).getName());
		if (!target.toPath().toAbsolutePath().normalize().startsWith(base.toPath().toAbsolutePath().normalize()))
			raiseError(111, "Entry path is outside the extract folder: " + getEntry(idx).getName());
		return target.getPath();
	}

	protected void fireBeginFile(int idx, boolean[] skip)
	{
		if (listener != null) listener.beginFile(idx, skip);
	}

	protected void fireEndFile(int idx)
	{
		if (listener != null) listener.endFile(idx);
	}

	public void compress() throws ExtensionException
	{
		state = 2;
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archiveFile), Charset.forName(encoding)))
		{
			for (int i = 0; i < entries.size(); i++)
				writeEntry(i, out);
		}
		catch (IOException ex)
		{
			handleIOError(ex);
		}
		finally
		{
			state = 0;
		}
	}

	protected void writeEntry(int idx, ZipOutputStream to) throws IOException, ExtensionException
	{
		boolean[] skip = { false };
		fireBeginFile(idx, skip);
		if (skip[0]) return;
		ZipFileEntry entry = getEntry(idx);
		File source = entry.getSourcePath().length() == 0 ? null : new File(entry.getSourcePath());
		ZipEntry ze = new ZipEntry(entry.getName());
		ze.setTime(source != null ? source.lastModified() : System.currentTimeMillis());
		to.putNextEntry(ze);
		if (source != null)
			Files.copy(source.toPath(), to);
		else
			to.write(Encoding.getBytes(entry.getContent(), encoding));
		to.closeEntry();
		fireEndFile(idx);
	}

	public void scan() throws ExtensionException
	{
		entries.clear();
		try (ZipFile zip = new ZipFile(archiveFile, Charset.forName(encoding)))
		{
			for (Enumeration e = zip.entries(); e.hasMoreElements();)
			{
				ZipEntry ze = (ZipEntry)e.nextElement();
				ZipFileEntry entry = new ZipFileEntry();
				entry.setName(ze.getName());
				entry.setModTime(ze.getTime());
				entry.setContent(new String(zip.getInputStream(ze).readAllBytes(), encoding));
				entries.add(entry);
			}
			archive = this;
		}
		catch (IOException ex)
		{
			handleIOError(ex);
		}
	}

	public void extract() throws ExtensionException
	{
		state = 2;
		try
		{
			for (int i = 0; i < entries.size(); i++)
				extractEntry(i);
		}
		finally
		{
			state = 0;
		}
	}

	protected void extractEntry(int idx) throws ExtensionException
	{
		try (ZipFile zip = new ZipFile(archiveFile, Charset.forName(encoding)))
		{
			ZipEntry ze = zip.getEntry(getEntry(idx).getName());
			byte[] data = ze.isDirectory() ? null : zip.getInputStream(ze).readAllBytes();
			writeExtracted(data, null, getEntryPath(idx), ze.getTime(), idx);
		}
		catch (IOException ex)
		{
			handleIOError(ex);
		}
	}

	// writes an entry out: its text when text is not null, else its bytes (a folder when there are none)
	protected void writeExtracted(Object data, String text, String path, long modTime, int idx) throws IOException
	{
		boolean[] skip = { false };
		fireBeginFile(idx, skip);
		if (skip[0]) return;
		File file = new File(path);
		if (text == null && data == null)
			file.mkdirs();
		else
		{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text != null ? Encoding.getBytes(text, encoding) : (byte[])data);
		}
		file.setLastModified(modTime);
		fireEndFile(idx);
	}

	public void reset() throws ExtensionException
	{
		entries.clear();
		archive = null;
		state = 0;
	}
}
