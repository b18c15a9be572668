package DalriNex;

/** An entry of a ZipArchiver: its name in the archive, and either a source file or its text content. */
class ZipFileEntry
{
	private String name = "";
	private String content = "";
	private String sourcePath = "";
	private int attributes = 0;
	private long modTime = 0;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getSourcePath() { return sourcePath; }
	public void setSourcePath(String sourcePath) { this.sourcePath = sourcePath; }
	public void setAttributes(int attributes) { this.attributes = attributes; }
	public long getModTime() { return modTime; }
	public void setModTime(long modTime) { this.modTime = modTime; }
}
