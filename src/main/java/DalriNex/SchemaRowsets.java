/*
 * Answers schema rowset requests: it turns the caller's restriction values into filters, reads
 * table, view, key and column rows from a Connection2, and reshapes them into positional row
 * Vectors. Those rows are wrapped in a DataSetResult together with the column layout from
 * SchemaRowsetIds.buildColumns. Most public methods follow the same order: build the metadata,
 * read each restriction by its name (ignoring case) or, when the name is empty, by its position,
 * check any required restriction, then query and build rows. The public string fields supply the
 * names the restriction loops match against, and a fixed providerTypeTable backs the provider
 * types rowset. Errors inside the query steps are rethrown as SqlException with code 20.
 */
package DalriNex;

import java.util.Collection;
import java.util.Date;
import java.util.Vector;

class SchemaRowsets {
    // schema rowset procedure names and their parameters

    public static String tablesRowset = "sp_tables_rowset";
    public static String tablesTableNameParam = "@table_name";
    public static String tablesTableSchemaParam = "@table_schema";
    public static String tablesTableTypeParam = "@table_type";

    /**
     * getTables matches named restrictions against these two names only.
     */
    public static String tablesRowset2 = "sp_tables_rowset2";
    public static String tables2SchemaParam = "@table_schema";
    public static String tables2TypeParam = "@table_type";

    /**
     * getForeignKeysByPrimaryKey reads the five fk* names; see that method for which local
     * variable each one fills.
     */
    public static String foreignKeysRowset = "sp_foreign_keys_rowset";
    public static String fkPkTableNameParam = "@pk_table_name";
    public static String fkPkTableSchemaParam = "@pk_table_schema";
    public static String fkTableNameParam = "@foreignkey_tab_name";
    public static String fkTableSchemaParam = "@foreignkey_tab_schema";
    public static String fkTableCatalogParam = "@foreignkey_tab_catalog";
    public static String foreignKeysRowset2 = "sp_foreign_keys_rowset2";
    public static String foreignKeysRowsetVersion2 = "sp_foreign_keys_rowset;2";
    /**
     * The fk2* names are read by getForeignKeysByForeignTable, which maps them onto its locals in
     * its own way.
     */
    public static String fk2TableNameParam = "@foreignkey_tab_name";
    public static String fk2TableSchemaParam = "@foreignkey_tab_schema";
    public static String fk2PkTableNameParam = "@pk_table_name";
    public static String fk2PkTableSchemaParam = "@pk_table_schema";
    public static String fk2PkTableCatalogParam = "@pk_table_catalog";
    public static String foreignKeysRowset3 = "sp_foreign_keys_rowset3";
    public static String foreignKeysRowsetVersion3 = "sp_foreign_keys_rowset;3";
    /**
     * The fk3* names are parsed by getAllForeignKeys.
     */
    public static String fk3TableSchemaParam = "@foreignkey_tab_schema";
    public static String fk3TableCatalogParam = "@foreignkey_tab_catalog";
    public static String fk3PkSchemaParam = "@pk_table_schema";
    public static String fk3PkCatalogParam = "@pk_table_catalog";

    public static String catalogsRowset2 = "sp_catalogs_rowset2";

    public static String tablesInfoRowset = "sp_tables_info_90_rowset_64";
    public static String tablesInfoTableNameParam = "@table_name";
    public static String tablesInfoSchemaParam = "@table_schema";
    public static String tablesInfoTypeParam = "@table_type";

    public static String indexesRowset = "sp_indexes_100_rowset";
    public static String indexesRowset2 = "sp_indexes_100_rowset2";

    public static String columnsRowset = "sp_columns_100_rowset";
    /**
     * getColumns reads all three columns* names; getAllColumns reads only the schema and column
     * name ones.
     */
    public static String columnsTableNameParam = "@table_name";
    public static String columnsSchemaParam = "@table_schema";
    public static String columnsColumnNameParam = "@column_name";
    public static String columnsRowset2 = "sp_columns_100_rowset2";

    public static String tableStatisticsRowset2 = "sp_table_statistics2_rowset";

    public static String providerTypesRowset = "sp_provider_types_100_rowset";
    /**
     * getDataTypeNames matches these two names by key only; provider type restrictions have no
     * positional fallback.
     */
    public static String providerDataTypeParam = "@data_type";
    public static String providerBestMatchParam = "@best_match";

    public static String checkConstraintsRowset = "sp_check_constbytable_rowset";
    public static String checkTableNameParam = "@table_name";
    public static String checkSchemaParam = "@table_schema";
    public static String checkConstraintNameParam = "@constraint_name";
    public static String checkConstraintSchemaParam = "@constraint_schema";

    public static String resetConnectionProc = "sp_reset_connection";

    public static String getSchemaLockProc = "sp_getschemalock";
    public static String releaseSchemaLockProc = "sp_releaseschemalock";

    // other constants
    private static int stringType = 130;
    /**
     * These type codes are returned by getTypeCode and written into the columns rowset's type
     * column. getColumnsOfTable compares against them to decide which length, precision, scale and
     * datetime values to fill in. decimalType and timeType are each shared by several
     * providerTypeTable entries.
     */
    private static int intType = 3;
    private static int longType = 20;
    private static int bitType = 11;
    private static int floatType = 4;
    private static int doubleType = 5;
    private static int decimalType = 131;
    private static int timeType = 135;
    /**
     * intColumnSize and bigintColumnSize serve as the numeric precision of int and long columns
     * and as the size of the int and bigint provider types. timeScale is the datetime precision
     * reported for every timeType column. The providerTypeTable below holds twelve fixed entries
     * that getDataTypeNames filters.
     */
    private static int intColumnSize = 10;
    private static int bigintColumnSize = 19;
    private static int timeScale = 3;

    // a fixed table for the provider type rowset
    private static ProviderTypeInfo[] providerTypeTable =
        {
            new ProviderTypeInfo(
                "nvarchar", stringType, 4000, "N'", "'", "max length", 1, 0, 4,
                -1, 0, 0, "nvarchar", -1, -1, null, null, null, 0, 1, 0),

            new ProviderTypeInfo(
                "int", intType, intColumnSize, null, null, null, 1, 0, 3,
                0, 1, 1, "int", -1, -1, null, null, null, 0, 1, 1),
            new ProviderTypeInfo(
                "bigint", longType, bigintColumnSize, null, null, null, 1, 0, 3,
                0, 1, 1, "bigint", -1, -1, null, null, null, 0, 1, 1),
            new ProviderTypeInfo(
                "bit", bitType, 1, null, null, null, 1, 0, 3,
                -1, 0, 0, "bit", -1, -1, null, null, null, 0, 1, 1),

            new ProviderTypeInfo(
                "real", floatType, 7, null, null, null, 1, 0, 3,
                0, 0, 0, "real", -1, -1, null, null, null, 0, 1, 1),
            new ProviderTypeInfo(
                "float", doubleType, 15, null, null, null, 1, 0, 3,
                0, 0, 0, "float", -1, -1, null, null, null, 0, 1, 1),

            new ProviderTypeInfo(
                "decimal", decimalType, 38, null, null, "precision,scale", 1, 0, 3,
                0, 1, 1, "decimal", 0, 38, null, null, null, 0, 0, 1),
            new ProviderTypeInfo(
                "numeric", decimalType, 38, null, null, "precision,scale", 1, 0, 3,
                0, 1, 1, "numeric", 0, 38, null, null, null, 0, 1, 1),

            new ProviderTypeInfo(
                "date", timeType, 10, "'", "'", null, 1, 0, 4,
                -1, 0, 0, "date", -1, -1, null, null, null, 0, 0, 1),
            new ProviderTypeInfo(
                "smalldatetime", timeType, 16, "'", "'", null, 1, 0, 4,
                -1, 0, 0, "smalldatetime", -1, -1, null, null, null, 0, 0, 1),
            new ProviderTypeInfo(
                "datetime2", timeType, 27, "'", "'", "scale", 1, 0, 4,
                -1, 0, 0, "datetime2", 0, 7, null, null, null, 0, 1, 1),
            new ProviderTypeInfo(
                "datetime", timeType, 23, "'", "'", null, 1, 0, 4,
                -1, 0, 0, "datetime", -1, -1, null, null, null, 0, 0, 1)
    };

    //--------------------------------------------------------------------
    // tables rowset
    //--------------------------------------------------------------------
    public static RowsetResult getTables(Connection2 con, RestrictionValue[] restrictions, Date date, RequestInfo info) throws SqlException {
        // Slot 0 or @table_schema is stored in name and passed to listTables as its schema
        // argument, with null as the table-name argument. Slot 1 or @table_type selects tables,
        // views or both. The catalog comes from info.catalogName, and date is stamped on each row.
        String name = null;
        String tableType = null;

        // A named restriction is matched by its name wherever it sits; only unnamed ones use their
        // index, and unnamed entries past index 1 are ignored. A later restriction for the same
        // field overwrites an earlier one.
        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    name = (String) restrictions[i].value;
                else if (i == 1)
                    tableType = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                // "@table_name" is not recognised here, so a restriction with that name leaves
                // both locals untouched.
                if (key.equalsIgnoreCase(tables2SchemaParam)) // @table_schema
                    name = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(tables2TypeParam)) // @table_type
                    tableType = (String) restrictions[i].value;
            }
        }

        return listTables(con, info.catalogName, null, name, tableType, date);
    }

    //--------------------------------------------------------------------
    //  TABLES rowsets
    //--------------------------------------------------------------------
    public static RowsetResult getTablesByCatalog(Connection2 con, RestrictionValue[] restrictions, Date date, RequestInfo info) throws SqlException {
        // Unlike getTables, slot 0 or @table_name is the table name passed on to con.getTables and
        // con.getViews, slot 1 or @table_schema is the schema, and slot 2 or @table_type is the
        // type filter.
        String name = null;
        String schema = null;
        String tableType = null;

        // Unnamed entries past index 2 and named ones with an unknown name are ignored, so they
        // leave the field null rather than causing a failure.
        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    name = (String) restrictions[i].value;
                else if (i == 1)
                    schema = (String) restrictions[i].value;
                else if (i == 2)
                    tableType = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                if (key.equalsIgnoreCase(tablesTableNameParam)) // @table_name
                    name = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(tablesTableSchemaParam))
                    schema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(tablesTableTypeParam))
                    tableType = (String) restrictions[i].value;
            }
        }

        return listTables(con, info.catalogName, name, schema, tableType, date);
    }

    private static RowsetResult listTables(Connection2 con, String catalog, String tableName, String schemaName,
        String tableType, Date date) throws SqlException {
        // Builds one row per table or view, passing tableName as the name filter to both
        // con.getTables and con.getViews. tableType picks the source, ignoring case: null gives
        // tables then views, and "table" or "view" gives one list. Any other value leaves
        // tablesAndViews as the empty Vector created below, so the result has metadata but no
        // rows.
        try {
            Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.tablesId, (ColumnSpec) null);
            Vector rows = new Vector();
            Vector tables = null;
            Vector views = null;
            Vector tablesAndViews = new Vector();

            // filter out unwanted tables to start with
            if (tableType == null) {
                // no type given: tables and views
                tables = toVector(con.getTables(tableName));
                // Views are appended to the tables Vector returned by toVector, so in the combined
                // case all tables come before all views, each group in the order the connection
                // supplied it.
                views = toVector(con.getViews(tableName));
                tables.addAll(views);
                tablesAndViews = tables;
            } else if (tableType.equalsIgnoreCase("table")) {
                tables = toVector(con.getTables(tableName));
                tablesAndViews = tables;
            } else if (tableType.equalsIgnoreCase("view")) {
                views = toVector(con.getViews(tableName));
                tablesAndViews = views;
            }

            // Each row is a positional Vector, so the order of the add calls fixes the column each
            // value lands in: catalog, schema, name, type, three nulls, date, then null.
            for (int i = 0; i < tablesAndViews.size(); i++) {
                SchemaRow row = (SchemaRow) tablesAndViews.get(i);
                Vector out = new Vector();
                out.add(catalog);

                out.add(row.getValue(ColumnNames.TableSchemaKey));
                out.add(row.getValue(ColumnNames.TableNameKey));
                out.add(row.getValue(ColumnNames.TableTypeKey));

                out.add(null);
                out.add(null);
                out.add(null);

                // The same date object is placed in every row of this result.
                out.add(date);
                out.add(null);
                rows.add(out);
            }
            return new DataSetResult(metaData, rows);
        } catch (Exception e) {
            // Any exception from the connection or the row reads becomes SqlException 20 carrying
            // ExtensionException's description, so callers see a single exception type.
            throw new SqlException(20, ExtensionException.describe(e));
        }
    }

    //--------------------------------------------------------------------
    // FK Rowsets
    //--------------------------------------------------------------------

    // get all keys for a given primary key
    public static RowsetResult getForeignKeysByPrimaryKey(Connection2 con, RestrictionValue[] restrictions, RequestInfo info) throws SqlException {
        // Returns the foreign key columns that reference one given table. Named restrictions map
        // as follows: @pk_table_name fills pkCatalog, the referenced table name every kept row
        // must match; @foreignkey_tab_name fills pkName, which filters the tables scanned;
        // @foreignkey_tab_schema fills pkSchema; @foreignkey_tab_catalog fills fkCatalog;
        // @pk_table_schema fills fkSchema. Positional slots 0 to 4 fill pkCatalog, pkSchema,
        // pkName, fkCatalog and fkName.
        Vector metaData = null;
        Vector rows = null;
        String pkCatalog = null;
        String pkSchema = null;
        String pkName = null;
        String fkCatalog = null;
        String fkSchema = null;
        String fkName = null;

        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    pkCatalog = (String) restrictions[i].value;
                else if (i == 1)
                    pkSchema = (String) restrictions[i].value;
                else if (i == 2)
                    pkName = (String) restrictions[i].value;
                else if (i == 3)
                    fkCatalog = (String) restrictions[i].value;
                else if (i == 4)
                    fkName = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                if (key.equalsIgnoreCase(fkTableNameParam)) // @foreignkey_tab_name
                    pkName = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fkTableSchemaParam))
                    pkSchema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fkTableCatalogParam))
                    fkCatalog = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fkPkTableSchemaParam))
                    fkSchema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fkPkTableNameParam))
                    pkCatalog = (String) restrictions[i].value;
            }
        }

        // pkCatalog is the only required restriction. When it is empty the call fails before any
        // query, with a message naming @pk_table_name.
        if (StringUtil.isEmpty(pkCatalog)) {
            throw new SqlException(20, ErrorMessages2.parameterMissingMessage(fkPkTableNameParam));
        }

        try {
            metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.foreignKeysId, (ColumnSpec) null);
            rows = new Vector();
            // pkName narrows the tables scanned. Each table's key columns are then fetched with a
            // separate getKeyColumns call, so the work grows with the number of tables matched.
            Vector allTables = toVector(con.getTables(pkName));

            for (int i = 0; i < allTables.size(); i++) {
                SchemaRow table = (SchemaRow) allTables.get(i);
                String restrictionTableName = table.getValue(ColumnNames.TableNameKey);
                Vector vCols = toVector(con.getKeyColumns(restrictionTableName, SchemaType.Kind.ADO_NET_SCHEMA));

                for (int j = 0; j < vCols.size(); j++) {
                    SchemaRow col = (SchemaRow) vCols.get(j);

                    // if this guy is a FK, add a row to the rowsets
                    if ("true".equalsIgnoreCase(col.getValue("IsForeignKey"))) {
                        Vector out = new Vector();

                        // PK table catalog
                        out.add(info.catalogName);

                        // PK table schema
                        out.add(col.getValue(ColumnNames.ColumnTableSchemaKey));

                        // PK table name
                        String theRefTableName = col.getValue("ReferencedTableName");
                        // The comparison with pkCatalog ignores case; for example, with
                        // @pk_table_name "customers", a column referencing "Customers" is kept and
                        // one referencing "Products" is skipped. The catalog and schema already
                        // added to out are dropped along with it. A null ReferencedTableName
                        // throws here, and the whole call fails through the catch.
                        if (!theRefTableName.equalsIgnoreCase(pkCatalog)) // this FK refers to sth else, skip it
                            continue;
                        out.add(theRefTableName);

                        // PK column name
                        out.add(col.getValue("ReferencedColumnName"));

                        // Two nulls pad the positions after the PK column name; each row built
                        // here holds 18 values.
                        out.add(null);
                        out.add(null);

                        // FK table catalog, schema, name and column
                        out.add(info.catalogName);
                        // The FK schema repeats the value used for the PK schema; both are read
                        // from the key column's own ColumnTableSchemaKey.
                        out.add(col.getValue(ColumnNames.ColumnTableSchemaKey));
                        out.add(col.getValue(ColumnNames.ColumnTableNameKey));
                        out.add(col.getValue(ColumnNames.ColumnNameKey));

                        out.add(null);
                        out.add(null);

                        // ordinal
                        out.add(1);

                        // Update Rule
                        out.add("NO ACTION");

                        // Delete Rule
                        out.add("NO ACTION");

                        // Primary Key
                        String pkKey = "PK_" + col.getValue("ReferencedTableName") + "_" + col.getValue("ReferencedColumnName");
                        // Constraint names are built from names, not read: a column CustomerId in
                        // Orders that references Customers.Id gives PK_Customers_Id here and
                        // FK_Orders_Customers_CustomerId below. The ordinal is 1 for every row, so
                        // each column of a multi-column key appears as its own row with ordinal 1.
                        out.add(pkKey);

                        // Foreign Key
                        String fkKey = "FK_" + col.getValue(ColumnNames.ColumnTableNameKey) + "_" + col.getValue("ReferencedTableName") + "_"
                            + col.getValue(ColumnNames.ColumnNameKey);
                        out.add(fkKey);

                        // Deferrability
                        out.add(3);

                        // A column reaches rows only if IsForeignKey equals "true" ignoring case
                        // and its reference matched. Any other value, null included, excludes it,
                        // because the literal is the receiver of equalsIgnoreCase.
                        rows.add(out);
                    }
                }
            }
            return new DataSetResult(metaData, rows);
        } catch (Exception e) {
            throw new SqlException(20, ExtensionException.describe(e));
        }
    }

    public static RowsetResult getForeignKeysByForeignTable(Connection2 con, RestrictionValue[] restrictions, RequestInfo info) throws SqlException {
        Vector metaData = null;
        Vector rows = null;
        String pkCatalog = null;
        String pkSchema = null;

        String pkName = null;
        String fkCatalog = null;
        String fkName = null;

        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    pkCatalog = (String) restrictions[i].value;
                else if (i == 1)
                    pkSchema = (String) restrictions[i].value;
                else if (i == 2)
                    pkName = (String) restrictions[i].value;
                else if (i == 3)
                    fkCatalog = (String) restrictions[i].value;
                else if (i == 4)
                    fkName = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                if (key.equalsIgnoreCase(fk2TableNameParam)) // @foreignkey_tab_name
                    pkCatalog = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fk2TableSchemaParam))
                    pkSchema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fk2PkTableNameParam))
                    pkName = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fk2PkTableSchemaParam))
                    fkCatalog = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fk2PkTableCatalogParam))
                    fkName = (String) restrictions[i].value;
            }
        }

        // pkCatalog is required because it names the table passed to getKeyColumns. Without it the
        // call fails before querying, with a message naming @foreignkey_tab_name.
        if (StringUtil.isEmpty(pkCatalog)) {
            throw new SqlException(20, ErrorMessages2.parameterMissingMessage(fk2TableNameParam));
        }

        try {
            metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.foreignKeysId, (ColumnSpec) null);
            rows = new Vector();

            // Only one table's key columns are read, whereas the by-primary-key and all-keys
            // variants loop over con.getTables.
            Vector vCols = toVector(con.getKeyColumns(pkCatalog, SchemaType.Kind.ADO_NET_SCHEMA));

            for (int j = 0; j < vCols.size(); j++) {
                SchemaRow col = (SchemaRow) vCols.get(j);

                // if this guy is a FK, add a row to the rowsets
                if ("true".equalsIgnoreCase(col.getValue("IsForeignKey"))) {
                    Vector out = new Vector();

                    // PK table catalog
                    out.add(info.catalogName);

                    // PK table schema
                    out.add(col.getValue(ColumnNames.ColumnTableSchemaKey));

                    // PK table name
                    String theRefTableName = col.getValue("ReferencedTableName");
                    // No reference filter is applied while the row is built; the complete row is
                    // kept or dropped by the check at the end.
                    out.add(theRefTableName);

                    // PK column name
                    out.add(col.getValue("ReferencedColumnName"));

                    out.add(null);
                    out.add(null);

                    // foreign key catalog and schema
                    out.add(info.catalogName);
                    out.add(col.getValue(ColumnNames.ColumnTableSchemaKey));
                    // table name
                    out.add(col.getValue(ColumnNames.ColumnTableNameKey));
                    // column name
                    out.add(col.getValue(ColumnNames.ColumnNameKey));

                    out.add(null);
                    out.add(null);

                    // ordinal
                    out.add(1);

                    // Update Rule
                    out.add("NO ACTION");

                    // Delete Rule
                    out.add("NO ACTION");

                    // Primary Key
                    String pkKey = "PK_" + col.getValue("ReferencedTableName") + "_" + col.getValue("ReferencedColumnName");
                    out.add(pkKey);

                    // Foreign Key
                    String fkKey = "FK_" + col.getValue(ColumnNames.ColumnTableNameKey) + "_" + col.getValue("ReferencedTableName") + "_"
                        + col.getValue(ColumnNames.ColumnNameKey);
                    out.add(fkKey);

                    // Deferrability
                    out.add(3);

                    // add the row if the PK catalog restriction is not set, or if the referenced table matches the PK table name
                    String refTableName = col.getValue("ReferencedTableName");
                    // fkName acts as a switch and pkName as the value. When fkName is empty, every
                    // foreign key row is kept; otherwise only rows whose referenced table equals
                    // pkName, ignoring case, are kept. For example, fkName "x" with pkName
                    // "Customers" keeps only references to Customers. With fkName set and pkName
                    // null, every comparison is false and the result is empty.
                    if (StringUtil.isEmpty(fkName))
                        rows.add(out);
                    else if (refTableName.equalsIgnoreCase(pkName))
                        rows.add(out);
                }
            }
            return new DataSetResult(metaData, rows);
        } catch (Exception e) {
            throw new SqlException(20, ExtensionException.describe(e));
        }
    }

    // get all keys table
    public static RowsetResult getAllForeignKeys(Connection2 con, RestrictionValue[] restrictions, RequestInfo info) throws SqlException {
        // Lists every foreign key column in the database by reading con.getTables(null) and then
        // each table's key columns in turn. Restrictions are parsed positionally as pkCatalog,
        // pkSchema, fkCatalog and fkSchema, or by the fk3* names. Rows use the same 18-value
        // layout and built PK_/FK_ names as the other foreign key rowsets.
        Vector metaData = null;
        Vector rows = null;
        String pkCatalog = null;
        String pkSchema = null;
        String fkCatalog = null;
        String fkSchema = null;

        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    pkCatalog = (String) restrictions[i].value;
                else if (i == 1)
                    pkSchema = (String) restrictions[i].value;
                else if (i == 2)
                    fkCatalog = (String) restrictions[i].value;
                else if (i == 3)
                    fkSchema = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                if (key.equalsIgnoreCase(fk3TableCatalogParam)) // @foreignkey_tab_catalog
                    fkCatalog = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fk3TableSchemaParam))
                    fkSchema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fk3PkCatalogParam))
                    pkCatalog = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(fk3PkSchemaParam))
                    pkSchema = (String) restrictions[i].value;
            }
        }

        try {
            metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.foreignKeysId, (ColumnSpec) null);
            rows = new Vector();
            Vector allTables = toVector(con.getTables(null));

            for (int i = 0; i < allTables.size(); i++) {
                SchemaRow table = (SchemaRow) allTables.get(i);
                String restrictionTableName = table.getValue(ColumnNames.TableNameKey);
                // Table names come from TableNameKey on the table rows. A failure on any one table
                // aborts the whole rowset through the catch, discarding the rows already built.
                Vector vCols = toVector(con.getKeyColumns(restrictionTableName, SchemaType.Kind.ADO_NET_SCHEMA));

                for (int j = 0; j < vCols.size(); j++) {
                    SchemaRow col = (SchemaRow) vCols.get(j);

                    // if this guy is a FK, add a row to the rowsets
                    if ("true".equalsIgnoreCase(col.getValue("IsForeignKey"))) {
                        Vector out = new Vector();

                        // PK table catalog
                        out.add(info.catalogName);

                        // PK table schema
                        out.add(col.getValue(ColumnNames.ColumnTableSchemaKey));

                        // PK table name
                        String theRefTableName = col.getValue("ReferencedTableName");
                        out.add(theRefTableName);

                        // PK column name
                        out.add(col.getValue("ReferencedColumnName"));

                        out.add(null);
                        out.add(null);

                        // foreign key catalog and schema
                        out.add(info.catalogName);
                        out.add(col.getValue(ColumnNames.ColumnTableSchemaKey));
                        // table name
                        out.add(col.getValue(ColumnNames.ColumnTableNameKey));
                        // column name
                        out.add(col.getValue(ColumnNames.ColumnNameKey));

                        out.add(null);
                        out.add(null);

                        // ordinal
                        out.add(1);

                        // Update Rule
                        out.add("NO ACTION");

                        // Delete Rule
                        out.add("NO ACTION");

                        // Primary Key
                        String pkKey = "PK_" + col.getValue("ReferencedTableName") + "_" + col.getValue("ReferencedColumnName");
                        out.add(pkKey);

                        // Foreign Key
                        String fkKey = "FK_" + col.getValue(ColumnNames.ColumnTableNameKey) + "_" + col.getValue("ReferencedTableName") + "_"
                            + col.getValue(ColumnNames.ColumnNameKey);
                        out.add(fkKey);

                        // Deferrability
                        out.add(3);

                        // restrictions are not applied here
                        rows.add(out);
                    }
                }
            }
            return new DataSetResult(metaData, rows);
        } catch (Exception e) {
            throw new SqlException(20, ExtensionException.describe(e));
        }
    }

    //--------------------------------------------------------------------
    // CATALOGS
    //--------------------------------------------------------------------
    public static RowsetResult getCatalogs() throws SqlException {
        // Returns the catalogs layout with no rows.
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.catalogsId, (ColumnSpec) null);
        Vector rows = new Vector();
        return new DataSetResult(metaData, rows);
    }

    public static RowsetResult getCatalogList() throws SqlException {
        // Builds the same metadata and empty row list as getCatalogs, with a new row Vector on
        // each call.
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.catalogsId, (ColumnSpec) null);
        Vector rows = new Vector();
        return new DataSetResult(metaData, rows);

    }

    //--------------------------------------------------------------------
    // SCHEMAS
    // a single row for the "dbo" schema
    //--------------------------------------------------------------------
    public static RowsetResult getSchemas() throws SqlException {
        // The one row holds two values in order, "Y" then "dbo", placed against the schemataId
        // layout.
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.schemataId, (ColumnSpec) null);
        Vector rows = new Vector();
        Vector row = new Vector();
        row.add("Y");
        row.add("dbo");
        rows.add(row);
        return new DataSetResult(metaData, rows);
    }

    //--------------------------------------------------------------------
    // DATA TYPES
    // one row per given type name
    //--------------------------------------------------------------------
    public static RowsetResult getProviderTypes(TypeName[] typeNames) throws SqlException {
        // Echoes the requested names back without consulting providerTypeTable. Each TypeName
        // yields a two-value row of its name and null, in input order; an empty array gives an
        // empty rowset.
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.dataTypesId, (ColumnSpec) null);
        Vector rows = new Vector();
        for (int i = 0; i < typeNames.length; i++) {
            Vector row = new Vector();
            row.add(typeNames[i].name);
            row.add(null);
            rows.add(row);
        }
        return new DataSetResult(metaData, rows);

    }

    //--------------------------------------------------------------------
    // TABLE STATISTICS
    //--------------------------------------------------------------------
    public static RowsetResult getTableStatistics(Connection2 con, RestrictionValue[] restrictions, RequestInfo info) throws SqlException {
        // Produces one row per table or view in the tablesInfoId layout. Restrictions map
        // positionally to name, schema and type, or by the tablesInfo* names. The type filter
        // works as in listTables, and apart from catalog, schema, name and type, every value in a
        // row is a fixed constant or null.
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.tablesInfoId, (ColumnSpec) null);
        Vector rows = new Vector();

        String tableName = null;
        String tableSchema = null;
        String tableType = null;

        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    tableName = (String) restrictions[i].value;
                else if (i == 1)
                    tableSchema = (String) restrictions[i].value;
                else if (i == 2)
                    tableType = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                if (key.equalsIgnoreCase(tablesInfoTableNameParam)) // @table_name
                    tableName = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(tablesInfoSchemaParam)) // @table_schema
                    tableSchema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(tablesInfoTypeParam))
                    tableType = (String) restrictions[i].value;
            }
        }

        // This check sits outside the try, so its error carries the missing-parameter message
        // naming @table_name rather than an ExtensionException description.
        if (StringUtil.isEmpty(tableName)) {
            throw new SqlException(20, ErrorMessages2.parameterMissingMessage(tablesInfoTableNameParam));
        }

        try {
            Vector allTables = null;
            Vector views = null;
            Vector tables = null;

            // filter out unwanted tables to start with
            if (tableType == null) {
                // no type given: tables and views
                allTables = toVector(con.getTables(tableName));
                views = toVector(con.getViews(tableName));
                // With no type given, views are appended after tables, so tables are listed first.
                allTables.addAll(views);
                tables = allTables;
            } else if (tableType.equalsIgnoreCase("table")) {
                allTables = toVector(con.getTables(tableName));
                tables = allTables;
            } else if (tableType.equalsIgnoreCase("view")) {
                views = toVector(con.getViews(tableName));
                tables = views;
            }

            // tables stays null when tableType is neither "table" nor "view" (ignoring case); this
            // guard then lets the method return metadata with no rows.
            if (tables != null) {
                for (int i = 0; i < tables.size(); i++) {
                    SchemaRow row = (SchemaRow) tables.get(i);
                    Vector out = new Vector();
                    out.add(info.catalogName);
                    out.add(row.getValue(ColumnNames.TableSchemaKey));
                    out.add(row.getValue(ColumnNames.TableNameKey));
                    out.add(row.getValue(ColumnNames.TableTypeKey));
                    // Each row holds 15 values, and every position after the type is fixed, so all
                    // tables report the same numbers whatever their contents.
                    out.add(null);
                    out.add(1);
                    out.add(1);
                    out.add(21);
                    out.add(8);
                    out.add(0);
                    out.add(0);
                    out.add(0);
                    out.add(null);
                    out.add(null);
                    out.add(0);
                    rows.add(out);
                }
            }
        } catch (Exception e) {
            throw new SqlException(20, ExtensionException.describe(e));
        }

        return new DataSetResult(metaData, rows);
    }

    //--------------------------------------------------------------------
    // INDEX COLLECTIONS
    //--------------------------------------------------------------------
    public static RowsetResult getIndexCollections() throws SqlException {
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.indexCollectionsId, (ColumnSpec) null);
        Vector rows = new Vector();
        return new DataSetResult(metaData, rows);

    }

    //--------------------------------------------------------------------
    // COLUMNS
    //--------------------------------------------------------------------
    public static RowsetResult getColumns(Connection2 con, ColumnContext columnContext, RestrictionValue[] restrictions, RequestInfo info) throws SqlException {
        // Returns the columns rowset for one table. Restrictions map to table name, schema and
        // column name, either positionally or by the columns* names. The table name must be
        // non-empty and is passed with info.catalogName and columnContext to getColumnsOfTable.
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.columnsId, (ColumnSpec) null);
        Vector rows = new Vector();
        String tableName = null;
        String tableSchema = null;
        String columnName = null;

        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    tableName = (String) restrictions[i].value;
                else if (i == 1)
                    tableSchema = (String) restrictions[i].value;
                else if (i == 2)
                    columnName = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                if (key.equalsIgnoreCase(columnsTableNameParam)) // @table_name
                    tableName = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(columnsSchemaParam)) // @table_schema
                    tableSchema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(columnsColumnNameParam))
                    columnName = (String) restrictions[i].value;
            }
        }

        if (StringUtil.isEmpty(tableName)) {
            throw new SqlException(20, ErrorMessages2.parameterMissingMessage(columnsTableNameParam));
        }

        try {
            // Any exception from getColumnsOfTable becomes SqlException 20. This includes a null
            // data type name, which makes getTypeCode throw.
            rows = getColumnsOfTable(tableName, info.catalogName, con, columnContext);
        } catch (Exception e) {
            throw new SqlException(20, ExtensionException.describe(e));
        }


        return new DataSetResult(metaData, rows);

    }

    // get all the columns in this database
    public static RowsetResult getAllColumns(Connection2 con, ColumnContext colContext, RestrictionValue[] restrictions, RequestInfo info) throws SqlException {
        // Concatenates the getColumnsOfTable results for every table returned by
        // con.getTables(null), in table order, using the same row layout and colContext as
        // getColumns.
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.columnsId, (ColumnSpec) null);
        Vector rows = new Vector();

        String tableSchema = null;
        String tableColumn = null;
        for (int i = 0; i < restrictions.length; i++) {
            String key = restrictions[i].name;
            if (StringUtil.isEmpty(key)) {
                // if no keyword is provided, fall back on the position
                if (i == 0)
                    tableSchema = (String) restrictions[i].value;
                else if (i == 1)
                    tableColumn = (String) restrictions[i].value;
            } else { // the key has a value, do simple comparison to the right param
                if (key.equalsIgnoreCase(columnsSchemaParam)) // @table_schema
                    tableSchema = (String) restrictions[i].value;
                else if (key.equalsIgnoreCase(columnsColumnNameParam))
                    tableColumn = (String) restrictions[i].value;
            }
        }

        try {
            Vector tables = toVector(con.getTables(null));
            for (int j = 0; j < tables.size(); j++) {
                SchemaRow table = (SchemaRow) tables.get(j);
                String restrictionTableName = table.getValue(ColumnNames.ColumnTableNameKey);
                Vector vCols = getColumnsOfTable(restrictionTableName, info.catalogName, con, colContext);
                // Rows from all tables go into one list. A failure on any table skips the return,
                // so the call fails and no partial rowset comes back.
                rows.addAll(vCols);
            }
        } catch (Exception e) {
            throw new SqlException(20, ExtensionException.describe(e));
        }

        return new DataSetResult(metaData, rows);

    }

    private static Vector getColumnsOfTable(String tableName, String catalog, Connection2 connection, ColumnContext colContext) throws Exception {
        // Builds one positional row per column returned by connection.getColumns for the table.
        // The data type name picks a type code through getTypeCode, and that code decides which
        // length, precision, scale and datetime values are filled. String columns also take a
        // size, precision and scale from colContext, the same for every string column. Exceptions
        // propagate to the callers, which wrap them.
        Vector rows = new Vector();
        Vector columnEnum = toVector(connection.getColumns(tableName, SchemaType.Kind.ADO_NET_SCHEMA));
        for (int i = 0; i < columnEnum.size(); i++) {
            SchemaRow col = (SchemaRow) columnEnum.get(i);
            Vector out = new Vector();
            out.add(catalog);
            out.add(col.getValue(ColumnNames.ColumnTableSchemaKey));
            out.add(col.getValue(ColumnNames.ColumnTableNameKey));
            out.add(col.getValue(ColumnNames.ColumnNameKey));

            // fields 5 and 6 are not provided
            out.add(null);
            out.add(null);
            // The ordinal is added as the string the connection returns, without parsing.
            out.add(col.getValue(ColumnNames.OrdinalPositionKey));

            // default
            out.add(0);
            // default guid
            out.add(null);

            // parseBool is called with false as its default for both IsNullable and IsReadOnly.
            // The parsed nullable value is used twice: for the flags and for the 1/0 nullable
            // column.
            boolean nullable = StringUtil.parseBool(col.getValue(ColumnNames.IsNullableKey), false);
            // flags
            out.add(buildFlags(StringUtil.parseBool(col.getValue(ColumnNames.IsReadOnlyKey), false), nullable));

            // nullable
            if (nullable)
                out.add(1); // TRUE
            else
                out.add(0); // FALSE

            // The type code is written as-is and then steers the branches below. A data type name
            // that getTypeCode does not recognise is treated as a string column here.
            int type = getTypeCode(col.getValue(ColumnNames.DataTypeKey));
            // type code
            out.add(type);

            // type guid
            out.add(null);

            // character max length and max bytes length
            if (type != stringType) {
                out.add(null);
                out.add(null);
            } else {
                // String columns report the parsed ColumnSize as the character length and twice
                // that as the byte length; for example, ColumnSize "50" gives 50 and 100. A parse
                // that yields the default 0 gives 0 and 0.
                int columnSize = StringUtil.parseInt(col.getValue("ColumnSize"), 0);
                out.add(columnSize);
                out.add(columnSize * 2);
            }

            // numeric precision and scale
            if (type == longType) {
                // long and int columns report the fixed precisions 19 and 10 with a null scale.
                // Decimal columns parse NumericPrecision and NumericScale with a default of 0, so
                // values "18" and "4" give 18 and 4. Every other type leaves both null.
                out.add(bigintColumnSize);
                out.add(null);
            } else if (type == intType) {
                out.add(intColumnSize);
                out.add(null);
            } else if (type == decimalType) {
                int precision = StringUtil.parseInt(col.getValue("NumericPrecision"), 0);
                int scale = StringUtil.parseInt(col.getValue("NumericScale"), 0);
                out.add(precision);
                out.add(scale);
            } else {
                out.add(null);
                out.add(null);
            }

            // datetime precision
            if (type == timeType)
                out.add(timeScale);
            else
                out.add(null);

            // Five nulls fill the positions between the datetime precision and the string-only
            // size value.
            out.add(null);
            out.add(null);
            out.add(null);
            out.add(null);
            out.add(null);

            // only set for string columns
            if (type == stringType)
                out.add(colContext.getColumnSize());
            else
                out.add(null);

            // Four more nulls come before the block that differs between string and non-string
            // columns.
            out.add(null);
            out.add(null);
            out.add(null);
            out.add(null);

            // string columns take their values from the column context
            if (type == stringType) {
                // String columns get colContext's precision and scale in the first and third of
                // these positions, with fixed constants in the second and fourth; the fourth is
                // added as a long. Non-string columns get null, null, 52, null instead.
                out.add(colContext.getPrecision());
                out.add(196609);
                out.add(colContext.getScale());
                out.add(38735446068l);
            } else {
                out.add(null);
                out.add(null);
                out.add(52);
                out.add(null);
            }

            // The remaining ten values are fixed for every column: 0, then seven nulls, then 0 and
            // 0.
            out.add(0);
            out.add(null);
            out.add(null);
            out.add(null);

            out.add(null);
            out.add(null);
            out.add(null);
            out.add(null);

            out.add(0);

            out.add(0);

            // Rows are returned without metadata; getColumns and getAllColumns pair them with the
            // columnsId layout.
            rows.add(out);
        }

        return rows;

    }

    //--------------------------------------------------------------------
    // PROVIDER TYPES ROWSET
    //--------------------------------------------------------------------
    public static RowsetResult getDataTypeNames(RestrictionValue[] restrictions) throws SqlException {
        // Filters providerTypeTable by @data_type and @best_match, matched by name only. A null
        // restriction name makes equalsIgnoreCase throw, which the catch turns into SqlException
        // 20. A value that parses to 0 counts as absent, because 0 is also the starting value of
        // both filters.
        int dataType = 0;
        int bestMatch = 0;

        // build the rowset and prepare a few locals
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.providerTypesId, (ColumnSpec) null);
        Vector rows = new Vector();

        try {
            // build the restrictions
            for (int i = 0; i < restrictions.length; i++) {
                String key = restrictions[i].name;
                if (key.equalsIgnoreCase(providerDataTypeParam))
                    dataType = StringUtil.parseInt((String) restrictions[i].value, 0);
                else if (key.equalsIgnoreCase(providerBestMatchParam))
                    bestMatch = StringUtil.parseInt((String) restrictions[i].value, 0);
            }

            // filter the data type table
            for (int i = 0; i < providerTypeTable.length; i++) {
                // There are four cases. Neither filter set returns all twelve entries in table
                // order; only dataType keeps entries whose getDataType equals it; only bestMatch
                // keeps entries whose getBestMatch equals it; both set requires both to match. For
                // example, a @data_type equal to decimalType alone returns decimal and numeric,
                // and one equal to timeType returns date, smalldatetime, datetime2 and datetime.
                if (dataType == 0 || bestMatch == 0)
                    if (dataType != 0) {
                        if (providerTypeTable[i].getDataType() == dataType)
                            rows.add(providerTypeTable[i].toRow());
                    } else if (bestMatch != 0) {
                        if (providerTypeTable[i].getBestMatch() == bestMatch)
                            rows.add(providerTypeTable[i].toRow());
                    } else
                        // just add everything
                        rows.add(providerTypeTable[i].toRow());
                else if (providerTypeTable[i].getDataType() == dataType && providerTypeTable[i].getBestMatch() == bestMatch)
                    rows.add(providerTypeTable[i].toRow());
            }

        } catch (Exception e) {
            throw new SqlException(20, ExtensionException.describe(e));
        }

        // Entries are converted with toRow only when they pass the filter, so the row order
        // follows providerTypeTable.
        return new DataSetResult(metaData, rows);

    }

    //--------------------------------------------------------------------
    // RESERVED WORDS
    // Return an empty rowset
    //--------------------------------------------------------------------
    public static RowsetResult getReservedWords() throws SqlException {
        Vector metaData = SchemaRowsetIds.buildColumns(SchemaRowsetIds.reservedWordsId, (ColumnSpec) null);
        Vector rows = new Vector();
        return new DataSetResult(metaData, rows);
    }

    //--------------------------------------------------------------------
    // Utility methods
    //--------------------------------------------------------------------

    // copy a collection of SchemaRow into a Vector
    private static Vector<SchemaRow> toVector(Collection<SchemaRow> collection) {
        // Copies in the collection's iteration order into a new Vector, which listTables and
        // getTableStatistics then extend with views. A null collection throws at the loop.
        Vector<SchemaRow> vector = new Vector<SchemaRow>();
        for (SchemaRow row : collection) {
            vector.add(row);
        }
        return vector;
    }

    // build the flags column
    private static int buildFlags(boolean readOnly, boolean nullable) {
        // Combines bits: read-only sets 0x4 and nullable sets 0x20. So a read-only nullable column
        // gives 0x24 (36), and a writable, non-nullable column gives 0.
        int flags = 0;
        if (readOnly)
            flags |= 0x4;
        if (nullable)
            flags |= 0x20;

        return flags;
    }

    // map a data type name to a type code
    private static int getTypeCode(String type) {
        // Matching is exact and case-sensitive, and any name not listed falls through to
        // stringType, so "Int" or "Boolean" come back as stringType rather than intType or
        // bitType. date, datetime and time all map to timeType. A null name throws at the first
        // equals call.
        if (type.equals("string"))
            return stringType;
        else if (type.equals("int") || type.equals("integer"))
            return intType;
        else if (type.equals("long"))
            return longType;
        else if (type.equals("boolean") || type.equals("bool"))
            return bitType;
        else if (type.equals("float"))
            return floatType;
        else if (type.equals("double"))
            return doubleType;
        else if (type.equals("decimal"))
            return decimalType;
        else if (type.equals("datetime") || type.equals("date"))
            return timeType;
        else if (type.equals("time"))
            return timeType;
        else
            return stringType;
    }

}
