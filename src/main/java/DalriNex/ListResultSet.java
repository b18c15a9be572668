package DalriNex;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

/**
 * The JDBC result of a query over the provider connection: the rows of the script (SchemaRow lists), with one column
 * a column row (ColumnName, DataType, ColumnSize, Scale); its type name is the DataType (string, int, datetime...). Not the
 * SQLite wrapper QueryResult.
 */
class ListResultSet extends ResultSetBase
{
	/** The rows of the statement's table (rows: table name to its rows), typed by the column rows unless !buildMetadata (all text). */
	public ListResultSet(List<SchemaRow> colSet, Hashtable<String, List<SchemaRow>> rows, ColumnIndex columnIndex, Connection2 connection, boolean buildMetadata) throws SQLException
	{
		this.connection = connection;
		this.rows = rows.get(columnIndex.statement.tableName.toLowerCase());
		addColumns(colSet, buildMetadata);
	}

	public ListResultSet(List<SchemaRow> colSet, Hashtable<String, List<SchemaRow>> rows, ColumnIndex columnIndex, Connection2 connection) throws SQLException
	{
		this(colSet, rows, columnIndex, connection, true);
	}

	public ListResultSet(List<SchemaRow> colSet, List<SchemaRow> resultList, Connection2 connection, ServerInfo statement) throws SQLException
	{
		this.connection = connection;
		this.rows = resultList;
		addColumns(colSet, true);
	}

	private void addColumns(List<SchemaRow> colSet, boolean typed)
	{
		for (SchemaRow column : colSet)
			addColumn(SchemaUtils.getColumnName(column), typed ? toSqlType(SchemaUtils.getDataType(column)) : java.sql.Types.VARCHAR,
				typed ? SchemaUtils.getDataType(column) : "string", StringUtil.parseInt(column.get("ColumnSize"), 0), SchemaUtils.getScale(column));
	}
}
