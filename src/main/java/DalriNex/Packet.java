package DalriNex;

import java.util.zip.ZipEntry;

/**
 * A zip entry as the archivers build it. The external attributes are kept here only:
 * java.util.zip writes none (a trailing "/" in the name marks a folder).
 */
class Packet extends ZipEntry
{
	int externalAttributes = 0;

	public Packet(String name)
	{
		super(name);
	}

	public void setCurrentTime()
	{
		setTime(System.currentTimeMillis());
	}

	public void setExternalAttributes(int attributes)
	{
		externalAttributes = attributes;
	}
}
