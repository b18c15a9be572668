/*
 * Accepts text rows, either with a field count and row number or with a flag that marks a header
 * row.
 */
package DalriNex;

public interface TextRowSink
{
	public void writeRow(byte[] buf, String fieldName, String fieldValue, String typeName, int fieldCount, int rowNum);

	public void writeRow(byte[] sourceRow, String fieldName, String fieldValue, String typeName, boolean isHeader);
}
