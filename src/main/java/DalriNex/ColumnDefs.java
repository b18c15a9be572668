package DalriNex;

import java.util.ArrayList;

/** A parsed SELECT over one table: schema and table name, the select list, the WHERE condition and ORDER BY. */
class ColumnDefs
{
	public String schemaName;
	public String tableName;
	public ArrayList<ColumnInfo> columns = new ArrayList<>();
	public Condition condition;
	public ArrayList<SortItem> sorts = new ArrayList<>();
}
