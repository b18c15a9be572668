/*
 * Serves a row set held in memory: metaRows holds one SchemaRow per column, and dataRows holds one
 * Vector per row whose elements are the column values in column order. A cursor starts before the
 * first row, next() moves it forward, and getValue reads from the row it points at. fromColumnInfo
 * writes a FieldInfo2 into a SchemaRow under the same keys that fillColumnInfo reads back, pairing
 * each FieldInfo2 field with the same key in both directions.
 */
package DalriNex;

import java.util.Vector;

class DataSetResult implements RowsetResult
{
	private Vector metaRows;
	private Vector dataRows;
	private int rowIndex;

	/**
	 * Both Vectors are kept as given, not copied, so later changes to them show through this
	 * result.
	 */
	public DataSetResult(Vector metaDefs, Vector dataVec) throws SqlException
	{
		metaRows = metaDefs;
		dataRows = dataVec;
		// Starting at -1 means the first next() moves to row 0; getValue before any next() fails
		// and is reported as an SqlException.
		rowIndex = -1;
	}

	public int getColumnCount()
	{
		return metaRows.size();
	}

	/**
	 * colIndex indexes metaRows directly, so it is zero-based. Each missing or unparsable entry
	 * falls back to a default: type 231, length 2000, decimals equal to the parsed length, flags
	 * 0, unsigned true, binary and nullable false.
	 */
	public void fillColumnInfo(int colIndex, FieldInfo2 colInfo) throws SqlException
	{
		SchemaRow row = (SchemaRow) metaRows.get(colIndex);

		try
		{
			colInfo.name = row.getValue("COLUMN_NAME");
			colInfo.type = (byte) StringUtil.parseInt(row.getValue("TDS_TYPE"), 231);
			colInfo.length = StringUtil.parseInt(row.getValue("COLUMN_SIZE"), 2000);
			colInfo.decimals = StringUtil.parseInt(row.getValue("NUMERICPRECISION"), colInfo.length);
			colInfo.flags = StringUtil.parseInt(row.getValue("NUMERICSCALE"), 0);
			colInfo.unsigned = StringUtil.parseBool(row.getValue("NULLABLE"), true);
			colInfo.binary = StringUtil.parseBool(row.getValue("ISREADONLY"), false);
			colInfo.nullable = StringUtil.parseBool(row.getValue("ISKEY"), false);
		}
		catch (Exception x)
		{
			throw new SqlException(20, ExtensionException.describe(x));
		}
	}

	/**
	 * Advances even past the end, so repeated calls keep returning false; a null dataRows always
	 * gives false.
	 */
	public boolean next()
	{
		rowIndex++;
		return (dataRows != null && rowIndex < dataRows.size());
	}

	/**
	 * An out-of-range row or column index, or a cursor before the first row, is raised as an
	 * SqlException with code 20.
	 */
	public Object getValue(int colIndex) throws SqlException
	{
		try
		{
			Vector row = (Vector) dataRows.get(rowIndex);
			return row.get(colIndex);
		}
		catch (Exception x)
		{
			throw new SqlException(20, ExtensionException.describe(x));
		}
	}

	public RequestInfo getRequestInfo() throws SqlException
	{
		return null;
	}

	/**
	 * Numbers and booleans are stored as their string forms, e.g. a length of 50 becomes "50",
	 * which fillColumnInfo parses back.
	 */
	public static SchemaRow fromColumnInfo(FieldInfo2 colInfo) throws SqlException
	{
		SchemaRow row = new ResultRowImpl(new RsbItem());

		try
		{
			row.setValue("COLUMN_NAME", colInfo.name);
			row.setValue("TDS_TYPE", colInfo.type + "");
			row.setValue("COLUMN_SIZE", colInfo.length + "");
			row.setValue("NUMERICPRECISION", colInfo.decimals + "");
			row.setValue("NUMERICSCALE", colInfo.flags + "");
			row.setValue("NULLABLE", colInfo.unsigned + "");
			row.setValue("ISREADONLY", colInfo.binary + "");
			row.setValue("ISKEY", colInfo.nullable + "");
		}
		catch (DataException x)
		{
			throw new SqlException(20, ExtensionException.describe(x));
		}

		return row;
	}
}
