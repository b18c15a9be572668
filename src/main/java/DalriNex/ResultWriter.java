package DalriNex;

/**
 * No abstract method declares an exception, so failures must be unchecked.
 */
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

  /** A blob of a named tag: its bytes as the one cell of the row. */
  public default void writeBlob(byte[] data, String contentType, String tagName, String name, boolean[] top) {
    // contentType, tagName, name and top are ignored. A null array throws NullPointerException.
    writeBlob(0, data.length, 0, data);
  }

  /** Text as the one cell of the row. */
  public default void writeText(String data) {
    writeCell(0, data);
  }

  /** An error in place of the row: the writer cannot carry it, so it goes to the caller. */
  public default void writeException(ExtensionException ex, Object err, Object data) {
    // err and data are ignored. Throwing ex here without a throws clause compiles only because
    // ExtensionException is unchecked.
    throw ex;
  }
}
