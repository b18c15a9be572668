package DalriNex;

/** The cursor calls a DeferredCall hands on, one at a time. */
interface Channel
{
  void closeCursor(int cursor);

  void sendRow(String colName, String colValue, boolean nulls, long value, String tableName);

  void sendBlob(int sqlType, long value, byte[] contents);

  void fetchRows(int rowNumber);
}
