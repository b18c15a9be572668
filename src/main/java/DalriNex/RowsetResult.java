package DalriNex;

/** A rowset of a schema or statement result: its columns described as fields, and its rows one at a time. */
interface RowsetResult
{
	int getColumnCount();
	void fillColumnInfo(int colIndex, FieldInfo2 colInfo) throws SqlException;
	boolean next();
	Object getValue(int colIndex) throws SqlException;
	RequestInfo getRequestInfo() throws SqlException;
}
