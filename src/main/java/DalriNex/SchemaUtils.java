package DalriNex;

/** The column rows of the schema (ColumnName, TableName, DataType, Ordinal, IsKey, ...) and their values. */
final class SchemaUtils
{
	private SchemaUtils() {}

	public static String getColumnName(SchemaRow column)
	{
		return column.get("ColumnName");
	}

	/** The id of a column: its Id, else [table].[column]. */
	public static String getId(SchemaRow column)
	{
		String id = column.get("Id");
		return id != null ? id : "[" + column.get("TableName") + "].[" + getColumnName(column) + "]";
	}

	public static String getDataType(SchemaRow column)
	{
		return StringUtil.orDefault(column.get("DataType"), "string");
	}

	public static boolean isPrimaryKey(SchemaRow column)
	{
		return StringUtil.parseBool(column.get("IsKey"), false);
	}

	public static int getOrdinal(SchemaRow column)
	{
		return StringUtil.parseInt(column.get("Ordinal"), 0);
	}

	public static int isNullable(SchemaRow column)
	{
		return StringUtil.parseBool(column.get("IsNullable"), true) ? 1 : 0;
	}

	public static int isDbGenerated(SchemaRow column)
	{
		return StringUtil.parseBool(column.get("IsDBGenerated"), false) ? 1 : 0;
	}

	public static int isOwnedByDb(SchemaRow column)
	{
		return StringUtil.parseBool(column.get("IsOwnedByDB"), false) ? 1 : 0;
	}

	public static int getScale(SchemaRow column)
	{
		return StringUtil.parseInt(column.get("Scale"), 0);
	}

	/** A column row of a table. */
	public static SchemaRow createColumn(String catalog, String schema, String table, String column, String size, int ordinal, String type, boolean isKey, boolean isReadOnly, String isNullable, String description, String properties, String scale, boolean isDbGenerated, String isOwnedByDb, boolean isHidden)
	{
		ResultRowImpl row = (ResultRowImpl)ItemFactory.createItem();
		row.setIgnoreCase(true);
		row.put("Id", "[" + table + "].[" + column + "]");
		row.put("TABLE_CAT", catalog);
		row.put("TABLE_SCHEM", schema);
		row.put("TableName", table);
		row.put("ColumnName", column);
		row.put("COLUMN_NAME", column);
		row.put("DataType", type);
		row.put("SystemDataType", type);
		row.put("ColumnSize", size);
		row.put("COLUMN_SIZE", size);
		row.put("Ordinal", "" + ordinal);
		row.put("IsKey", "" + isKey);
		row.put("IsReadOnly", "" + isReadOnly);
		row.put("IsNullable", StringUtil.orDefault(isNullable, "" + !isKey));
		row.put("Description", description);
		row.put("Properties", properties);
		row.put("Scale", StringUtil.orDefault(scale, "0"));
		row.put("IsDBGenerated", "" + isDbGenerated);
		row.put("IsOwnedByDB", StringUtil.orDefault(isOwnedByDb, "false"));
		row.put("IsHidden", "" + isHidden);
		return row;
	}

	/** A column row with no size, scale or properties (a pseudo column, a constant or formula of a select list). */
	public static SchemaRow createColumnRowWithProps(String catalog, String schema, String table, String column, int ordinal, String type, boolean isKey, boolean isReadOnly, String description)
	{
		return createColumn(catalog, schema, table, column, null, ordinal, type, isKey, isReadOnly, null, description, null, null, false, null, false);
	}

	/** A table or view row. */
	public static SchemaRow createTable(String catalog, String schema, String table, ObjectType type, String properties)
	{
		SchemaRow row = ItemFactory.createItem();
		row.put("TABLE_CAT", catalog);
		row.put("TABLE_SCHEM", schema);
		row.put("TableName", table);
		row.put("TableType", type == ObjectType.ST_VIEW ? "VIEW" : "TABLE");
		row.put("Properties", properties);
		return row;
	}

	public static SchemaRow createProcedure(String catalog, String schema, String procedure)
	{
		SchemaRow row = createTable(catalog, schema, procedure, ObjectType.ST_STORED_PROCEDURE, null);
		row.put("TableType", "PROCEDURE");
		row.put("ProcedureName", procedure);
		return row;
	}

	public static String getTableName(SchemaRow row)
	{
		return row.get("TableName");
	}

	/** Copies of the rows, so that callers may change them. */
	public static java.util.List<SchemaRow> copyColumns(java.util.List<SchemaRow> columns)
	{
		java.util.List<SchemaRow> copy = new java.util.ArrayList<SchemaRow>();
		for (SchemaRow c : columns)
		{
			ResultRowImpl row = new ResultRowImpl(RsbItem.cloneItem(((ResultRowImpl)c).getRow(), false));
			row.setIgnoreCase(true);
			copy.add(row);
		}
		return copy;
	}

	/** The inputs of table that the PseudoColumns setting shows as columns: "table=input,..." ("*" for any). */
	public static java.util.List<String> parseArgs(String mode, String table)
	{
		java.util.List<String> inputs = new java.util.ArrayList<String>();
		if (StringUtil.isEmpty(mode)) return inputs;
		for (String entry : mode.split(","))
		{
			int eq = entry.indexOf('=');
			if (eq < 0) continue;
			String t = entry.substring(0, eq).trim();
			if (t.equals("*") || t.equalsIgnoreCase(table)) inputs.add(entry.substring(eq + 1).trim().toLowerCase());
		}
		return inputs;
	}

	public static boolean matchesArgs(java.util.List args, SchemaRow column)
	{
		String name = column.get("info:name");
		return args.contains("*") || (name != null && args.contains(name.toLowerCase()));
	}

	/** Whether the folder has the sys_data script that reads every table. */
	public static boolean hasSysData(String folder, ScriptSource source)
	{
		return StringUtil.exists(StringUtil.combine(folder, "sys_data.rsd")) || source.contains("sys_data.rsd");
	}

	/** Where the columns of table come from: its own script's rsb:info, else the sys_tablecolumns script, else its data. */
	public static MetadataSourceType getSourceType(String folder, ScriptSource source, String table)
	{
		String script = table + ".rsd";
		if (StringUtil.exists(StringUtil.combine(folder, script)) || source.contains(script)) return MetadataSourceType.FROM_SCRIPTINFO;
		if (StringUtil.exists(StringUtil.combine(folder, "sys_tablecolumns.rsd")) || source.contains("sys_tablecolumns.rsd")) return MetadataSourceType.FROM_COLUMNS;
		return MetadataSourceType.FROM_DATA;
	}

	/** Whether the select list is * alone (every column of the table). */
	public static boolean validateStarSelect(SelectStatement select)
	{
		return select.columns.size() == 1 && select.columns.get(0).table.equals("*");
	}

	/** The name of a java.sql.Types code (VARCHAR, INTEGER, ...). */
	public static String sqlTypeName(int sqlType)
	{
		return java.sql.JDBCType.valueOf(sqlType).getName();
	}
}
