package DalriNex;

public abstract interface ResultWriter {
  public abstract void writeCell(int paramInt, String paramString);

  public abstract void writeNamedCell(String paramString1, int paramInt,
		String paramString2);

  public abstract void writeHeader(int paramInt, String paramString);

  public abstract void writeCount(int paramInt);

  public abstract void writeFooter(int paramInt, String paramString);

  public abstract void writeEntry(String paramString1, String paramString2,
			String paramString3, String paramString4);

  public abstract void writeAttribute(String paramString1,
			String paramString2);

  public abstract void writeValue(String paramString1, String paramString2);

  public abstract void writeFlagList(String paramString,
			boolean[] paramArrayOfBoolean);

  public abstract void writeRow(String paramString1, String paramString2,
			String paramString3, String paramString4, String paramString5,
			boolean paramBoolean);

  public abstract void writeStatus(int paramInt);

  public abstract void writeIndexed(String paramString1, int paramInt,
			String paramString2);

  public abstract void writeBlob(int paramInt1, long paramLong,
			int paramInt2, byte[] paramArrayOfByte);
}
