/*
 * Callback interface for emitting one column at a time by name, as raw bytes, strings, boolean
 * arrays, text or tags, most with the column's SQL type.
 */
package DalriNex;

public interface ColumnWriter
{
  void writeName(String columnName);
  void writeBytes(String columnName, byte[] data, boolean lastColumn);
  void writeString(String columnName, int sqlType, String value);
  void writeBooleans(String columnName, int sqlType, boolean[] value);
  
  void writeText(String columnName, int sqlType, String value);
  void writeTag(String columnName, int sqlType, String value);
}
