package DalriNex;

import java.util.Vector;

class DataSetResult implements RowsetResult
{
	private Vector metaRows;
	private Vector dataRows;
	private int rowIndex;

	public DataSetResult(Vector metaDefs, Vector dataVec) throws ProtocolException
	{
		metaRows = metaDefs;
		dataRows = dataVec;
		rowIndex = -1;
	}

	public int getColumnCount()
	{
		return metaRows.size();
	}

	public void fillColumnInfo(int colIndex, FieldInfo2 colInfo) throws ProtocolException
	{
		SchemaRow row = (SchemaRow) metaRows.get(colIndex);

		try
		{
			colInfo.name = row.getValue("COLUMN_NAME");
			colInfo.type = StringUtil.toByte(row.getValue("TDS_TYPE"), (byte) 231);
			colInfo.length = StringUtil.toInt(row.getValue("COLUMN_SIZE"), 2000);
			colInfo.decimals = StringUtil.toInt(row.getValue("NUMERICPRECISION"), colInfo.length);
			colInfo.flags = StringUtil.toInt(row.getValue("NUMERICSCALE"), 0);
			colInfo.unsigned = StringUtil.toBoolean(row.getValue("NULLABLE"), true);
			colInfo.binary = StringUtil.toBoolean(row.getValue("ISREADONLY"), false);
			colInfo.nullable = StringUtil.toBoolean(row.getValue("ISKEY"), false);
		}
		catch (DataException x)
		{
			throw new ProtocolException(20, ExtensionException.describe(x));
		}
	}

	public boolean next()
	{
		rowIndex++;
		return (dataRows != null && rowIndex < dataRows.size());
	}

	public Object getValue(int colIndex) throws ProtocolException
	{
		try
		{
			Vector row = (Vector) dataRows.get(rowIndex);
			return row.get(colIndex);
		}
		catch (Exception x)
		{
			throw new ProtocolException(20, ExtensionException.describe(x));
		}
	}

	public RequestInfo getRequestInfo() throws ProtocolException
	{
		return null;
	}

	public static SchemaRow fromColumnInfo(FieldInfo2 colInfo) throws ProtocolException
	{
		SchemaRow row = new BasicSchemaRow();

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
			throw new ProtocolException(20, ExtensionException.describe(x));
		}

		return row;
	}
}
