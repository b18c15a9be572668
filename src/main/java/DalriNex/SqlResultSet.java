package DalriNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The result of a statement run over the provider connection: its rows, read one by one (moveNext, getObject), and
 * its columns (getMetaData): the select list, else the table's columns, else the names of the first row.
 */
class SqlResultSet extends ResultSetBase
{
	private final List<String> names = new ArrayList<>();
	// the name each value has in the rows: the table's spelling of a column the select list names in another case
	private final List<String> keys = new ArrayList<>();
	private final List<SchemaRow> infos = new ArrayList<>();
	private final SqlResultSetMetaData metaData = new SqlResultSetMetaData();

	public SqlResultSet(QueryResultSet result, ColumnIndex index) throws java.sql.SQLException
	{
		rows = result.rows;
		recordsAffected = result.updateCount;
		SelectStatement select = index.getSelect();
		if (select != null && !(select.columns.size() == 1 && select.columns.get(0).table.endsWith("*")))
		{
			for (ColumnInfo c : select.columns)
			{
				SchemaRow info = null;
				for (SchemaRow col : result.columns)
					if (ColumnIndex.unqualify(c.table).equalsIgnoreCase(col.get("ColumnName")))
						info = col;
				names.add(c.name);
				keys.add(info != null && c.name.equalsIgnoreCase(info.get("ColumnName")) ? info.get("ColumnName") : c.name);
				infos.add(info);
			}
		}
		else if (result.columns.size() > 0)
		{
			for (SchemaRow col : result.columns)
			{
				names.add(col.get("ColumnName"));
				keys.add(col.get("ColumnName"));
				infos.add(col);
			}
		}
		else if (rows != null && rows.size() > 0)
		{
			for (String name : rows.get(0).getKeys("*"))
			{
				names.add(name);
				keys.add(name);
				infos.add(null);
			}
		}
		metaData.setColumnCount(names.size());
		for (int i = 0; i < names.size(); i++)
		{
			metaData.setColumnName(i + 1, names.get(i));
			metaData.setColumnInfo(i + 1, columnInfo(names.get(i), infos.get(i), index.statement == null ? "" : index.statement.tableName));
		}
	}

	/** The JDBC description of a column from the provider's column row (none: a string column). */
	private static Hashtable columnInfo(String name, SchemaRow info, String table)
	{
		Hashtable h = new Hashtable();
		h.put("COLUMN_NAME", name);
		h.put("TABLE_NAME", StringUtil.orDefault(table, ""));
		h.put("TYPE_NAME", info == null ? "varchar" : SchemaUtils.getDataType(info));
		h.put("COLUMN_SIZE", info == null ? "255" : StringUtil.orDefault(info.get("ColumnSize"), "255"));
		h.put("IS_NULLABLE", info == null || SchemaUtils.isNullable(info) == 1 ? "YES" : "NO");
		h.put("ISKEY", info != null && SchemaUtils.isPrimaryKey(info) ? "True" : "False");
		return h;
	}

	public SqlResultSetMetaData getMetaData()
	{
		return metaData;
	}

	@Override
	protected boolean moveNext()
	{
		return rows != null && ++currentRow < rows.size();
	}

	/** The value of a column of the current row; a date or time column's value as a java.util.Date (empty: null). */
	public Object getObject(int column)
	{
		String value = rows.get(currentRow).get(keys.get(column - 1));
		String type = (String)metaData.getColumnInfo(column).get("TYPE_NAME");
		if (value != null && type.toLowerCase().matches(".*(date|time).*"))
			return value.isEmpty() ? null : DateUtil.parseDate(value);
		return value;
	}
}
