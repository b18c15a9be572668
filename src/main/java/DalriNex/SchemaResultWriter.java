package DalriNex;

/**
 * Writes one row of a MySQL text result set: each cell a length-encoded UTF-8 string, or 0xfb for NULL.
 * Named cells and values are cells too; a wire row has no header, footer or status of its own.
 */
class SchemaResultWriter implements ResultWriter
{
	private final ByteBuilder row = new ByteBuilder();

	public SchemaResultWriter(SchemaQueryBase parser)
	{
	}

	/** The bytes of the row written so far. */
	public byte[] getRow()
	{
		return row.toByteArray();
	}

	public void writeCell(int index, String value)
	{
		writeBlob(index, 0, 0, value == null ? null : Encoding.getBytes(value, "UTF-8"));
	}

	public void writeBlob(int index, long length, int offset, byte[] data)
	{
		try
		{
			if (data == null)
			{
				row.writeByte(0xfb);
				return;
			}
			row.writeLong(data.length - offset);
			row.appendRange(data, offset, data.length);
		}
		catch (java.io.IOException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void writeNamedCell(String name, int index, String value)
	{
		writeCell(index, value);
	}

	public void writeIndexed(String name, int index, String value)
	{
		writeCell(index, value);
	}

	public void writeValue(String name, String value)
	{
		writeCell(-1, value);
	}

	public void writeAttribute(String name, String value)
	{
		writeCell(-1, value);
	}

	public void writeHeader(int count, String name)
	{
	}

	public void writeCount(int count)
	{
	}

	public void writeFooter(int count, String name)
	{
	}

	public void writeEntry(String a, String b, String c, String d)
	{
	}

	public void writeFlagList(String name, boolean[] flags)
	{
	}

	public void writeRow(String a, String b, String c, String d, String e, boolean f)
	{
	}

	public void writeStatus(int status)
	{
	}
}
