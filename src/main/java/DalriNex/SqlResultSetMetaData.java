package DalriNex;

import java.util.Hashtable;

import javax.sql.rowset.RowSetMetaDataImpl;

/** The JDBC columns of a SqlResultSet, each also described by a table of its properties (COLUMN_NAME, TYPE_NAME, ...). */
class SqlResultSetMetaData extends RowSetMetaDataImpl
{
	private final Hashtable<Integer, Hashtable> infos = new Hashtable<>();

	public void setColumnInfo(int column, Hashtable info)
	{
		infos.put(column, info);
	}

	public Hashtable getColumnInfo(int column)
	{
		return infos.get(column);
	}
}
