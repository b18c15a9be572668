package DalriNex;

/**
 * Callback interface that receives a result stream piece by piece: column names and labels, string
 * values, pairs, boolean arrays, row metadata, blobs, SQL type flags, start and end counts, and
 * error messages.
 */
public interface ResultSink
{
  void onColumnName(int columnIndex, String columnName);

  void onStringValue(String columnName, int columnIndex, String value);

  void onLabel(int index, String label);

  void onPair(String columnName, String value);

  void onBooleans(String columnName, boolean[] value);

  void onRow(String columnName, String columnLabel, String catalogName,
    String schemaName, String tableName, boolean nulls);

  void onEnd(int rowCount);

  void onStart(int rowOffset);

  void onBlob(int length, long blobLength, int sqlType, byte[] data);

  void onFlag(int sqlType);

  void onMessage(int errorCode, String errorMessage);
}
