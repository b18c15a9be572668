package DalriNex;

/** The names under which the provider connection's table and column rows hold their values. */
class ColumnNames
{
	public static final String TableSchemaKey = "TABLE_SCHEM";
	public static final String TableNameKey = "TableName";
	public static final String TableTypeKey = "TableType";
	public static final String ColumnTableSchemaKey = "TABLE_SCHEM";
	public static final String ColumnTableNameKey = "TableName";
	public static final String ColumnNameKey = "ColumnName";
	public static final String OrdinalPositionKey = "Ordinal";
	public static final String IsNullableKey = "IsNullable";
	public static final String IsReadOnlyKey = "IsReadOnly";
	public static final String DataTypeKey = "DataType";
}
