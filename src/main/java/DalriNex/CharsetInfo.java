package DalriNex;

/**
 * A MySQL character set by its collation index, with the Java charset that decodes it.
 */
class CharsetInfo
{
	private final int index;
	private final String javaName;

	CharsetInfo(int index, String javaName)
	{
		this.index = index;
		this.javaName = javaName;
	}

	/** The charset of a collation index: latin1 and binary (63) as ISO-8859-1, ascii as US-ASCII, the rest UTF-8. */
	static CharsetInfo forIndex(int index)
	{
		switch (index)
		{
		case 5: case 8: case 15: case 31: case 47: case 48: case 49: case 63: case 94:
			return new CharsetInfo(index, MysqlPackets.JAVA_LATIN1_CHARSET);
		case 11: case 65:
			return new CharsetInfo(index, "US-ASCII");
		default:
			return new CharsetInfo(index, "UTF-8");
		}
	}

	public int getIndex()
	{
		return index;
	}

	public String getJavaName()
	{
		return javaName;
	}

	/** The MySQL name of the charset: utf8, latin1 or ascii. */
	public String getName()
	{
		return javaName.equals("UTF-8") ? "utf8" : javaName.equals("US-ASCII") ? "ascii" : "latin1";
	}

	public String getCollationName()
	{
		return getName() + (getName().equals("latin1") ? "_swedish_ci" : "_general_ci");
	}

	public int getMaxBytesPerChar()
	{
		return javaName.equals("UTF-8") ? 3 : 1;
	}
}
