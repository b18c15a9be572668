/*
 * Column label strings used to read JDBC DatabaseMetaData results. The Alt schema and table keys
 * hold the same text as the primary ones.
 */
package DalriNex;

class DatabaseMetaDataColumns {
    
    public static String TableSchemaKey = "TABLE_SCHEM";
    public static String TableNameKey = "TABLE_NAME";
    public static String TableTypeKey = "TABLE_TYPE";
    public static String TableSchemaAltKey = "TABLE_SCHEM";
    public static String TableNameAltKey = "TABLE_NAME";
    public static String ColumnNameKey = "COLUMN_NAME";
    public static String OrdinalPositionKey = "ORDINAL_POSITION";
    public static String IsNullableKey = "IS_NULLABLE";
    public static String IsReadOnlyKey = "ISREADONLY";
    public static String DataTypeKey = "DATA_TYPE";
    
}
