package DalriNex;

/** The columns of the INFORMATION_SCHEMA tables the wire server answers. */
class SchemaTables
{
	private static final String[][] TABLES = {
		{ "TABLES", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE", "VERSION", "ROW_FORMAT",
			"TABLE_ROWS", "AVG_ROW_LENGTH", "DATA_LENGTH", "MAX_DATA_LENGTH", "INDEX_LENGTH", "DATA_FREE", "CREATE_TIME",
			"TABLE_COLLATION", "CREATE_OPTIONS", "TABLE_COMMENT" },
		{ "VIEWS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "VIEW_DEFINITION", "CHECK_OPTION",
			"IS_UPDATABLE", "DEFINER", "SECURITY_TYPE", "CHARACTER_SET_CLIENT", "COLLATION_CONNECTION" },
		{ "COLUMNS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "COLUMN_DEFAULT", "IS_NULLABLE",
			"DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE",
			"CHARACTER_SET_NAME", "COLLATION_NAME", "COLUMN_TYPE", "COLUMN_KEY", "EXTRA", "PRIVILEGES", "COLUMN_COMMENT" },
		{ "STATISTICS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "INDEX_NAME", "SEQ_IN_INDEX" },
		{ "SCHEMATA", "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME" } };

	/** The columns of an INFORMATION_SCHEMA table, all text; null for a table the server does not have. */
	static ColumnDefinition[] getColumns(String tableName)
	{
		for (String[] t : TABLES)
		{
			if (t[0].equalsIgnoreCase(tableName))
			{
				ColumnDefinition[] columns = new ColumnDefinition[t.length - 1];
				for (int i = 1; i < t.length; i++)
					columns[i - 1] = new ColumnDefinition(t[i], t[0], t[0], t[i], t[i], ProtocolHandler.UTF8_GENERAL_CI, 192, 253, 0, 0);
				return columns;
			}
		}
		return null;
	}
}
