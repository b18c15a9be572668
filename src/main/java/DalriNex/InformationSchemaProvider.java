/*
 * Serves catalog lookups and information-schema style queries for a database reached through a
 * MySqlMetadata source, and runs every other statement over a connection that source opens. Table,
 * view, index and column listings are fetched by database and connection name, both read from the
 * inherited catalog, which must name a non-empty database first. For INFORMATION_SCHEMA tables,
 * listMetadata turns those listings into rows for TABLES, VIEWS, COLUMNS, STATISTICS or SCHEMATA,
 * and buildFieldDescriptors describes their columns from SchemaTables. Other statements and
 * procedure calls go through runPreparedQuery, and their results become ColumnDefinition arrays
 * and string-valued rows. Walking TABLES or VIEWS across schemas changes the catalog's schema and
 * database as it goes and ends by switching to INFORMATION_SCHEMA.
 */
package DalriNex;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

class InformationSchemaProvider extends SchemaQueryBase {

    /**
     * Stores the metadata source that every listing method and every connection open in this class
     * goes through.
     */
    public InformationSchemaProvider(MySqlMetadata metadata_) {
        metadata = metadata_;
    }

    @Override
    public Object executeStatement(String commandText, String table,  int size) throws SqlException {
        try {
            // listColumns requires a non-empty database and table name, so an empty commandText
            // lands in the exception below.
            Vector tableRows = listColumns(commandText, null);
            // The rows are copied into an array because filterByColumn takes an array and writes
            // its picks into the output Vector v.
            SchemaRow tabletRowArray[] = new SchemaRow[tableRows.size()];
            for (int i = 0; i < tableRows.size(); i++)
                tabletRowArray[i] = (SchemaRow) tableRows.get(i);

            Vector v = new Vector();
            RowFilter.filterByColumn(tabletRowArray, "ColumnName", null, v);
            ColumnDefinition[] fields = new ColumnDefinition[v.size()];
            for (int i2 = 0; i2 < v.size(); i2++) {
                // Passing null as the table keeps each field's own column name as its display
                // name.
                fields[i2] = toFieldDescriptor((SchemaRow) v.get(i2), null, size);
            }

            return new ColumnArray(fields);
        } catch (Exception ex) {
        }
        // This line is reached only after the catch, so any failure above, including a
        // SqlException from listColumns, surfaces as this one generic message.
        throw new SqlException(4, ErrorFactory.message("Cannot list fields for table"));
    }

    @Override
    protected Vector listTables(Condition c, String table) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        try {
            String connName = catalog.getConnectionName();
            return metadata.getTables(dbName, connName);
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    @Override
    protected Vector listViews(Condition c) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        try {
            String connName = catalog.getConnectionName();
            return metadata.getTableTypes(dbName, connName, null);
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    @Override
    protected Vector listForeignKeys(String table, Condition c) throws SqlException {
        return new Vector();
    }

    @Override
    protected Vector listIndexes(String table, Condition c) throws SqlException {     
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        requireTable(table);
        try {
            String connName = catalog.getConnectionName();
            return metadata.getIndexInfo(dbName, table, connName);
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    @Override
    protected Vector listColumns(String table, Condition c) throws SqlException {        
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        requireTable(table);
        try {
            String connName = catalog.getConnectionName();
            return metadata.getColumns(dbName, table, connName);
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    @Override
    protected Object[] buildResultFromTable(String commandText, ColumnDefs tableDef, ArrayList<ParameterValue> parameters, int charsetNumber) throws SqlException {
        String dbName = catalog.getDatabaseName();
        // The check runs on both paths, so even an INFORMATION_SCHEMA query needs a database
        // selected first.
        requireDatabase(dbName);
        String schemaName = tableDef.schemaName;
        Object rst = null;
        ColumnDefinition fields[] = null;
        if (schemaName != null && schemaName.equalsIgnoreCase("INFORMATION_SCHEMA")) {
            String table = tableDef.tableName;
            // The last argument is the catalog's schema name read before the call; listMetadata
            // treats an empty value as a request to walk every schema.
            rst = listMetadata(schemaName, table, tableDef.columns, tableDef.condition, tableDef.sorts, catalog.getSchemaName());
            fields = buildFieldDescriptors(table, tableDef.columns, charsetNumber);
            // The name is read after listMetadata, which for TABLES and VIEWS on this path ends by
            // calling catalog.useSchema, so the reported name comes from the catalog as it stands
            // afterwards.
            dbName = catalog.getSchemaName();
        } else {
            rst = executeQuery(commandText, parameters);
            fields = getResultSetFields((ResultSetBase) rst, charsetNumber);
        }
        // listMetadata already yields a Vector of rows, which passes through unchanged; a result
        // set is drained into rows by readRows using the fields built above.
        return new Object[] { dbName, fields, rst instanceof Vector ? rst : readRows(fields, (ResultSetBase) rst, charsetNumber) };
    }

    @Override
    protected Object[] executeProcedure(String commandText, Term registryTable, int charsetNumber) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        String procName = registryTable.getName();
        if (procName == null)
            throw new SqlException(4, ErrorFactory.message("The procedure name cannot be null."));
        ResultSetBase rst = null;
        ColumnDefinition fields[] = null;
        Vector rows = null;
        Object obj[] = null;
        rst = prepareProcedureCall(procName, registryTable.getArguments());
        fields = getResultSetFields(rst, charsetNumber);
        rows = readRows(fields, rst, charsetNumber);
        obj = (new Object[] { dbName, fields, rows });
        return obj;
    }

    @Override
    protected int executeSettingValue(String commandText, SettingValue tableDef, ArrayList<ParameterValue> parameters) throws SqlException {
        ResultSetBase rst = executeQuery(commandText, parameters);
        return rst.getRecordsAffected();
    }

    @Override
    protected int executeTextColumn(String commandText, TextColumn tableDef, ArrayList<ParameterValue> parameters) throws SqlException {
        ResultSetBase rst = executeQuery(commandText, parameters);
        return rst.getRecordsAffected();
    }

    @Override
    protected int executeStatementNode(String commandText, StatementNode tableDef, ArrayList<ParameterValue> parameters) throws SqlException {
        ResultSetBase rst = executeQuery(commandText, parameters);
        return rst.getRecordsAffected();
    }

    @Override
    protected Vector listProcedures(Condition c) throws SqlException {
        return new Vector();
    }

    @Override
    protected Vector listFunctions(Condition c) throws SqlException {
        return new Vector();
    }

    @Override
    protected Vector selectRows(SelectStatement select, Vector rows) throws SqlException {
        try {
            // the provider's select (SchemaType) with the functions of the database's connection
            return new Vector(new SchemaType(metadata.openMetaData(catalog.getDatabaseName(), catalog.getConnectionName())).select(select, rows));
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    /**
     * Parse failures are wrapped before anything runs; the parsed statement then executes with
     * cursor type 1.
     */
    private ResultSetBase executeQuery(String commandText, ArrayList<ParameterValue> parameters) throws SqlException {
        ColumnIndex index = null;
        try {
            index = ColumnIndex.parse(commandText);
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
        return runPreparedQuery(index, 1, parameters);
    }

    /**
     * Opens the connection for the current database on each call and fails if none comes back. The
     * CommandContext must hold the connection, cursor type and statement before its handle is read
     * for the executor, and the executor starts at position 0.
     */
    private ResultSetBase runPreparedQuery(ColumnIndex index, int cursorCollection, ArrayList<ParameterValue> parameters) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        String conName = catalog.getConnectionName();
        Connection2 connection = metadata.openMetaData(dbName, conName);
        if (connection == null)
            throw new SqlException(2, ErrorFactory.message("The connection is not open."));
        CommandContext c = new CommandContext();
        c.setConnection(connection);
        c.setCursorType(cursorCollection);
        c.setStatement(index);
        ProviderStatementExecutor ccw = new ProviderStatementExecutor(connection);
        ccw.context = c;
        ccw.handle = c.getHandle();
        ccw.position = 0;
        // Both a null list and an empty list mean no parameters are bound.
        if (parameters != null && parameters.size() > 0)
            ccw.setParameters(parameters);
        try {
            ResultSetBase rst = ccw.execute(index);
            return rst;
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
    }

    private ResultSetBase prepareProcedureCall(String procName, Vector vals) throws SqlException {
        int i = 0;
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        String conName = catalog.getConnectionName();
        Connection2 connection = metadata.openMetaData(dbName, conName);
        if (connection == null)
            throw new SqlException(2, ErrorFactory.message("The connection is not open."));
        List parameters = null;
        try {
            // A null result from getProcedureParams leaves no IN names, so vals must then be null
            // or empty.
            parameters = connection.getProcedureParams(procName);
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
        Vector names = new Vector();
        if (parameters != null) {
            for (SchemaRow row : (List<SchemaRow>) parameters) {
                try {
                    // The direction test is case-sensitive, so only an exact "IN" counts; rows
                    // whose fields cannot be read are left out of the count.
                    if ("IN".equals(row.get("direction")))
                        names.add(row.get("parametername"));
                } catch (Exception ex) {
                    // parameters whose fields cannot be read are skipped
                }
            }

        }
        int count = names.size();
        // A null vals counts as zero values, so a procedure with no IN parameters may be called
        // with null arguments.
        if (count != (vals != null ? vals.size() : 0))
            throw new SqlException(2, ErrorFactory.message("The number of parameters specified is not valid."));
        ArrayList<ParameterValue> schemas = new ArrayList<>();
        for (i = 0; i < count; i++) {
            String s1 = (String) names.get(i);
            // A skipped empty name still uses up its position, because i indexes both names and
            // vals.
            if (StringUtil.isEmpty(s1))
                continue;
            // Only names starting with "@" are bound, with the "@" removed; each value is cast to
            // String, so vals must hold strings.
            if (s1.startsWith("@")) {
                String value = (String) vals.get(i);
                schemas.add(new ParameterValue(s1.substring(1), value));
            }
        }

        return runPreparedQuery(ColumnIndex.parse(procName), 4, schemas);
    }

    /**
     * Starts from the fixed column list SchemaTables gives for the table and fails if it has none.
     * Without a column filter, or when any selected item is "*", every column is returned;
     * otherwise one descriptor is returned per selected item, in selection order, and each entry
     * goes through ColumnDefinition.copyOf.
     */
    private static ColumnDefinition[] buildFieldDescriptors(String tableName, ArrayList<ColumnInfo> fixedFilter, int charsetNumber) throws SqlException {
        ColumnDefinition fullFields[] = SchemaTables.getColumns(tableName);
        if (fullFields == null)
            throw new SqlException(2, ErrorFactory.format("The table '{0}' cannot be found.", new Object[] { tableName }));
        if (fixedFilter != null) {
            for (int i = 0; i < fixedFilter.size(); i++)
                if (((ColumnInfo) fixedFilter.get(i)).table.equals("*")) {
                    fixedFilter = null;
                    break;
                }

        }
        ColumnDefinition fields[] = null;
        if (fixedFilter == null) {
            fields = new ColumnDefinition[fullFields.length];
            for (int i = 0; i < fullFields.length; i++) {
                fields[i] = ColumnDefinition.copyOf(fullFields[i]);
            }

        } else {
            fields = new ColumnDefinition[fixedFilter.size()];
            for (int i = 0; i < fixedFilter.size(); i++) {
                ColumnInfo cd = (ColumnInfo) fixedFilter.get(i);
                ColumnDefinition field = null;
                if (cd.type == ExpressionType.Constant) {
                    // A constant item is not looked up in the table; its descriptor takes the
                    // constant's name for its names and fixed values for the rest.
                    field = new ColumnDefinition(cd.name, "", "", cd.name, "", 83, 15, 253, 1, 0);
                } else {
                    String columnName = cd.table;
                    field = findColumn(fullFields, columnName);
                    // An alias is applied only when the column was found and the selected name
                    // differs; selecting TABLE_NAME as tn gives withAlias(field, "tn", "tn").
                    if (field != null && columnName != null && !columnName.equals(cd.name))
                        field = ColumnDefinition.withAlias(field, cd.name, cd.name);
                }
                // Names the source column held in cd.table, not the alias, when the lookup fails.
                if (field == null)
                    throw new SqlException(2, ErrorFactory.format("The column '{0}' cannot be found in table '{1}'.", new Object[] { cd.table, tableName }));
                fields[i] = ColumnDefinition.copyOf(field);
            }

        }
        return fields;
    }

    /**
     * Linear, case-insensitive search that returns the first match or null; name must not be null.
     */
    private static ColumnDefinition findColumn(ColumnDefinition a[], String name) {
        for (int i = 0; i < a.length; i++) {
            ColumnDefinition field = a[i];
            if (name.equalsIgnoreCase(field.getName()))
                return field;
        }

        return null;
    }

    /**
     * Describes each result column, preferring the per-column Hashtable from SqlResultSetMetaData
     * and falling back to standard JDBC metadata when none is given. Bit 1 of the flags is set for
     * non-nullable columns, bits 2 and 4 for key columns and bit 512 for auto-increment columns; a
     * result set of another class gets no fields.
     */
    private static ColumnDefinition[] getResultSetFields(ResultSetBase rset, int charsetNumber) throws SqlException {
        if (!(rset instanceof SqlResultSet))
            return new ColumnDefinition[0];
        try {
            SqlResultSet rs = (SqlResultSet) rset;
            SqlResultSetMetaData rsmd = (SqlResultSetMetaData) rs.getMetaData();
            // Missing metadata gives zero columns, so readRows then produces empty rows, one per
            // result row.
            int columns = rsmd == null ? 0 : rsmd.getColumnCount();
            ColumnDefinition fields[] = new ColumnDefinition[columns];
            // Result columns are 1-based while the array is 0-based, hence fields[i - 1].
            for (int i = 1; i <= columns; i++) {
                String name = "";
                String tableName = "";
                int maxLength = 0;
                int precesion = 0;
                boolean isNullable = true;
                boolean isIdentity = false;
                boolean isKey = false;
                int flags = 0;
                int fieldType = 253;
                Hashtable rsTable = rsmd.getColumnInfo(i);
                if (rsTable != null) {
                    // COLUMN_NAME must be present; a missing entry throws here and surfaces as a
                    // SqlException with code 2.
                    name = rsTable.get("COLUMN_NAME").toString();
                    name = StringUtil.normalizeName(name);
                    String sqlType = (String) rsTable.get("TYPE_NAME");
                    fieldType = MysqlPackets.getTypeCode(sqlType);
                    tableName = (String) rsTable.get("TABLE_NAME");
                    // Size and scale are read only when present; otherwise the zero defaults above
                    // stand.
                    if (rsTable.get("COLUMN_SIZE") != null)
                        maxLength = StringUtil.parseInt(rsTable.get("COLUMN_SIZE").toString(), 0);
                    if (rsTable.get("NUMERICSCALE") != null)
                        precesion = StringUtil.parseInt(rsTable.get("NUMERICSCALE").toString(), 0);
                    // Any value other than "YES" in any case, such as "NO", marks the column
                    // non-nullable and so sets bit 1.
                    if (rsTable.get("IS_NULLABLE") != null)
                        isNullable = rsTable.get("IS_NULLABLE").toString().equalsIgnoreCase("YES");
                    if (rsTable.get("ISKEY") != null) {
                        // The ISKEY entry is cast to String, so it must be stored as a string;
                        // "True" in any case marks a key.
                        String key = (String) rsTable.get("ISKEY".toString());
                        isKey = key.equalsIgnoreCase("True");
                    }
                    if (rsTable.get("IS_AUTOINCREMENT") != null)
                        isIdentity = rsTable.get("IS_AUTOINCREMENT").toString().equalsIgnoreCase("YES");
                } else {
                    ResultSetMetaData rsmd2 = rs.getMetaData();
                    name = rsmd2.getColumnName(i);
                    String sqlType = SchemaUtils.sqlTypeName(rsmd2.getColumnType(i));
                    fieldType = MysqlPackets.getTypeCode(sqlType);
                    tableName = rsmd2.getTableName(i);
                    maxLength = rsmd2.getColumnDisplaySize(i);
                    precesion = rsmd2.getScale(i);
                    // In JDBC, 1 is columnNullable; columnNullableUnknown counts as not nullable
                    // here.
                    isNullable = rsmd2.isNullable(i) == 1;
                    // Standard result-set metadata carries no key information, so this path never
                    // marks keys.
                    isKey = false;
                    isIdentity = rsmd2.isAutoIncrement(i);
                }
                // For example, a non-nullable auto-increment key column gets 1 | 2 | 4 | 512 =
                // 519.
                if (!isNullable)
                    flags |= 1;
                if (isKey)
                    flags |= 2;
                if (isIdentity)
                    flags |= 512;
                if (isKey)
                    flags |= 4;
                fields[i - 1] = new ColumnDefinition(name, tableName, tableName, name, name, charsetNumber, maxLength, fieldType, flags, precesion);
            }

            return fields;
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    /**
     * Reads every remaining row into a SchemaRow keyed by field name with string values. Types 7
     * and 12 are written as yyyy-MM-dd HH:mm:ss, 10 as yyyy-MM-dd and 11 as HH:mm:ss; other values
     * use toString and nulls stay null.
     */
    private static Vector readRows(ColumnDefinition fields[], ResultSetBase rst, int charsetNumber) throws SqlException {
        String name = "";
        Object value = null;
        Vector rows = new Vector();
        try {
            while (rst.moveNext()) {
                SchemaRow row = ItemFactory.createItem();
                for (int i = 0; i < fields.length; i++) {
                    ColumnDefinition field = fields[i];
                    name = field.getName();
                    int fieldType = field.getType();
                    // Values are read by position, so the fields must be in result-column order,
                    // as getResultSetFields builds them; the cast requires a SqlResultSet whenever
                    // there is at least one field.
                    value = ((SqlResultSet) rst).getObject(i + 1);
                    String item = null;
                    switch (fieldType) {
                        // date and time field types
                        case 7:
                        case 12:
                            item = formatValue(value, null);
                            break;

                        case 10:
                            // Date and time values must be java.util.Date instances, or the cast
                            // fails and surfaces as a SqlException.
                            item = value == null ? null : new DateUtil((Date) value).format("yyyy-MM-dd");
                            break;

                        case 11:
                            item = value == null ? null : new DateUtil((Date) value).format("HH:mm:ss");
                            break;

                        default:
                            item = objectToString(value, null);
                            break;
                    }
                    row.put(name, item);
                }

                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    /**
     * Fails with "No database selected." when the name is null or empty in StringUtil.isEmpty's
     * sense.
     */
    private static void requireDatabase(String dbName) throws SqlException {
        if (StringUtil.isEmpty(dbName))
            throw new SqlException(2, ErrorFactory.message("No database selected."));
        else
            return;
    }

    /**
     * Same check for table names; the message includes the empty name it was given.
     */
    private static void requireTable(String tableName) throws SqlException {
        if (StringUtil.isEmpty(tableName))
            throw new SqlException(2, ErrorFactory.format("The table '{0}' cannot be found.", new Object[] { tableName }));
        else
            return;
    }

    /**
     * Returns valueIfNull for null; any other value must be a Date.
     */
    private static String formatValue(Object obj, String valueIfNull) {
        if (obj == null)
            return valueIfNull;
        return new DateUtil((Date) obj).format("yyyy-MM-dd HH:mm:ss");
    }

    private static String objectToString(Object obj, String valueIfNull) {
        if (obj == null)
            return valueIfNull;
        else
            return obj.toString();
    }

    /**
     * Overwrites TABLE_SCHEMA with dbName, then applies the selection: a named constant is stored
     * under its name with its literal text, and an aliased column copies the source value to the
     * alias, so selecting TABLE_NAME as tn sets tn to the row's TABLE_NAME. A null filter sets
     * only TABLE_SCHEMA.
     */
    private SchemaRow fillRow(String dbName, SchemaRow r, ArrayList<ColumnInfo> fixedFilter) throws DataException {
        r.setValue("TABLE_SCHEMA", dbName);
        for (int i = 0; fixedFilter != null && i < fixedFilter.size(); i++) {
            ColumnInfo cd = (ColumnInfo) fixedFilter.get(i);
            if (cd.type == ExpressionType.Constant && cd.name != null)
                r.setValue(cd.name, cd.sqlType.text);
            else if (!cd.table.equals(cd.name))
                r.setValue(cd.name, r.get(cd.table));
        }

        return r;
    }

    // drops rows whose values in the given columns repeat an earlier row
    private void removeDuplicateRows(Vector rows, ArrayList<SortItem> sorts) throws DataException {
        // Rows are compared only on the sort columns, so with no sort columns nothing is removed;
        // sorts must not be null. With sorting on TABLE_NAME, rows t1, t2, t1 keep the first t1
        // and t2.
        if (sorts.size() == 0)
            return;
        Vector indices = new Vector();
        int i = 0;
        do {
            if (i >= rows.size())
                break;
            SchemaRow r = (SchemaRow) rows.get(i);
            String s[] = new String[sorts.size()];
            for (int j = 0; j < sorts.size(); j++)
                s[j] = r.get(((SortItem) sorts.get(j)).columnName);

            boolean match = false;
            for (int j = 0; j < indices.size(); j++) {
                String s2[] = (String[]) (String[]) indices.get(j);
                boolean allMatch = true;
                for (int k = 0; k < s2.length; k++)
                    if (!Objects.equals(s2[k], s[k])) {
                        allMatch = false;
                        break;
                    }

                if (allMatch) {
                    match = true;
                    break;
                }
            }

            if (match)
                rows.removeElementAt(i--);
            else
                indices.add(s);
            i++;
        } while (true);
    }

    /**
     * Chooses rows by tableName, compared case-insensitively, and returns an empty Vector for any
     * other name; commandText is the schema being queried and fromTable a schema name to restrict
     * to. Only DataException is caught here, so SqlExceptions from the listing methods pass
     * through unchanged.
     */
    private Vector listMetadata(String commandText, String tableName, ArrayList<ColumnInfo> fixedFilter, Condition c, ArrayList<SortItem> sorts, String fromTable) throws SqlException {
        Vector result = new Vector();
        try {
            if (tableName.equalsIgnoreCase("TABLES")) {
                if (commandText.equalsIgnoreCase("INFORMATION_SCHEMA")) {
                    String datasetNames[];
                    // An empty schema name means every schema the catalog knows.
                    if (StringUtil.isEmpty(fromTable))
                        datasetNames = catalog.getSchemaNames();
                    else
                        datasetNames = (new String[] { fromTable });
                    for (int i = 0; i < datasetNames.length; i++) {
                        // listTables reads the database from the catalog, so the catalog's schema
                        // and database are switched to each schema before listing it.
                        catalog.setSchemaName(datasetNames[i]);
                        catalog.setDatabaseName(metadata.getDatabase(datasetNames[i]).getName());
                        Vector tableRows = listTables(null, "TABLES");
                        for (int j = 0; j < tableRows.size(); j++) {
                            SchemaRow r = buildTableRow((SchemaRow) tableRows.get(j), catalog.getDatabaseName(), catalog.getSystemInfo());
                            r = fillRow(datasetNames[i], r, fixedFilter);
                            // The condition is tested after fillRow, so it sees TABLE_SCHEMA and
                            // any aliased or constant columns already set.
                            if (RowFilter.matches(c, r, "TABLE_NAME"))
                                result.add(r);
                        }

                    }

                    // Duplicates are removed only when several schemas were walked, and only by
                    // comparing the sort columns.
                    removeDuplicateRows(result, sorts);
                    catalog.useSchema("INFORMATION_SCHEMA");
                } else {
                    // Without the INFORMATION_SCHEMA name the catalog is left as it is and only
                    // its current database is listed.
                    Vector tableRows = listTables(null, "TABLES");
                    for (int i = 0; i < tableRows.size(); i++) {
                        SchemaRow r = fillRow(fromTable, buildTableRow((SchemaRow) tableRows.get(i), catalog.getDatabaseName(), catalog.getSystemInfo()), fixedFilter);
                        if (RowFilter.matches(c, r, "TABLE_NAME"))
                            result.add(r);
                    }

                }
            } else
            if (tableName.equalsIgnoreCase("VIEWS")) {
                if (commandText.equalsIgnoreCase("INFORMATION_SCHEMA")) {
                    String datasetNames[];
                    if (StringUtil.isEmpty(fromTable))
                        datasetNames = catalog.getSchemaNames();
                    else
                        datasetNames = (new String[] { fromTable });
                    for (int i = 0; i < datasetNames.length; i++) {
                        catalog.setSchemaName(datasetNames[i]);
                        catalog.setDatabaseName(metadata.getDatabase(datasetNames[i]).getName());
                        Vector viewRows = listViews(null);
                        for (int j = 0; j < viewRows.size(); j++) {
                            SchemaRow r = buildViewRow((SchemaRow) viewRows.get(j), catalog.getDatabaseName());
                            r = fillRow(datasetNames[i], r, fixedFilter);
                            if (RowFilter.matches(c, r, "TABLE_NAME"))
                                result.add(r);
                        }

                    }

                    removeDuplicateRows(result, sorts);
                    catalog.useSchema("INFORMATION_SCHEMA");
                } else {
                    Vector viewRows = listViews(null);
                    for (int i = 0; i < viewRows.size(); i++) {
                        SchemaRow r = fillRow(fromTable, buildViewRow((SchemaRow) viewRows.get(i), catalog.getDatabaseName()), fixedFilter);
                        if (RowFilter.matches(c, r, "TABLE_NAME"))
                            result.add(r);
                    }

                }
            } else
            if (tableName.equalsIgnoreCase("COLUMNS")) {
                // Views are appended to the tables so both get COLUMNS rows; all use the catalog's
                // current database.
                Vector tableRows = listTables(null, "TABLES");
                Vector viewRows = listViews(null);
                if (viewRows != null && viewRows.size() > 0)
                    tableRows.addAll(viewRows);
                for (int i = 0; i < tableRows.size(); i++) {
                    SchemaRow tabletRow = (SchemaRow) tableRows.get(i);
                    String tableRealName = null;
                    try {
                        // A table row whose name cannot be read gives a null name, which
                        // requireTable rejects and stops the listing.
                        tableRealName = StringUtil.orDefault(tabletRow.get("TableName"), "");
                    } catch (Exception exception) {
                        tableRealName = null;
                    }
                    Vector columnRows = listColumns(tableRealName, c);
                    for (int j = 0; j < columnRows.size(); j++) {
                        // The position comes from j before filtering, so a table's third column
                        // keeps ORDINAL_POSITION 3 even when the first two fail the condition.
                        SchemaRow r = buildColumnRow((SchemaRow) columnRows.get(j), j, catalog.getDatabaseName());
                        r = fillRow(fromTable, r, fixedFilter);
                        if (RowFilter.matches(c, r, "COLUMN_NAME"))
                            result.add(r);
                    }

                }

            } else
            if (tableName.equalsIgnoreCase("STATISTICS")) {
                String innerTableNames[] = null;
                // The table and schema are taken from values in the condition; TABLE_SCHEM is
                // tried when TABLE_SCHEMA gives nothing.
                String tableListName = RowFilter.getConditionValue(c, "TABLE_NAME", this);
                String dbName = RowFilter.getConditionValue(c, "TABLE_SCHEMA", this);
                if (StringUtil.isEmpty(dbName))
                    dbName = RowFilter.getConditionValue(c, "TABLE_SCHEM", this);
                // With no table named in the condition, every table of the current database is
                // walked.
                if (StringUtil.isEmpty(tableListName)) {
                    Vector tableRows = listTables(null, "TABLES");
                    innerTableNames = new String[tableRows.size()];
                    for (int i = 0; i < tableRows.size(); i++) {
                        SchemaRow r = (SchemaRow) tableRows.get(i);
                        innerTableNames[i] = r.get("TableName");
                    }

                } else {
                    innerTableNames = (new String[] {
                        tableListName
                    });
                }
                for (int i = 0; i < innerTableNames.length; i++) {
                    Vector columnRows = listColumns(innerTableNames[i], c);
                    Vector keyRows = listIndexes(innerTableNames[i], null);
                    int keyNumber = 0;
                    // Only columns whose IsKey reads "TRUE" in any case produce rows; keyNumber
                    // counts them from 1 in column order within each table.
                    for (int j = 0; j < columnRows.size(); j++) {
                        SchemaRow columnRow = (SchemaRow) columnRows.get(j);
                        String s = columnRow.get("IsKey");
                        if (s == null)
                            s = "";
                        s = s.toUpperCase();
                        if (!s.equals("TRUE"))
                            continue;
                        keyNumber++;
                        SchemaRow r = ItemFactory.createItem();
                        r.setValue("TABLE_CATALOG", "def");
                        r.setValue("TABLE_CAT", "def");
                        r.setValue("TABLE_SCHEMA", dbName);
                        r.setValue("TABLE_SCHEM", dbName);
                        r.setValue("TABLE_NAME", columnRow.get("TableName"));
                        String columnName = columnRow.get("ColumnName");
                        r.setValue("COLUMN_NAME", columnName);
                        boolean fined = false;
                        // The first index row whose COLUMN_NAME matches case-insensitively
                        // supplies the index name and sequence; ColumnName must not be null.
                        if (keyRows != null && keyRows.size() > 0) {
                            for (int k = 0; k < keyRows.size(); k++) {
                                SchemaRow keyRow = (SchemaRow) keyRows.get(k);
                                if (!columnName.equalsIgnoreCase(keyRow.get("COLUMN_NAME")))
                                    continue;
                                r.setValue("INDEX_NAME", keyRow.get("KEY_NAME"));
                                r.setValue("PK_NAME", keyRow.get("KEY_NAME"));
                                r.setValue("SEQ_IN_INDEX", keyRow.get("SEQ_IN_INDEX"));
                                r.setValue("ORDINAL_POSITION", keyRow.get("SEQ_IN_INDEX"));
                                r.setValue("KEY_SEQ", keyRow.get("SEQ_IN_INDEX"));
                                fined = true;
                                break;
                            }

                        }
                        // Without a matching index row the key is reported as PRIMARY at its key
                        // count, so key columns id and code give sequences 1 and 2.
                        if (!fined) {
                            r.setValue("SEQ_IN_INDEX", "" + keyNumber);
                            r.setValue("ORDINAL_POSITION", "" + keyNumber);
                            r.setValue("KEY_SEQ", "" + keyNumber);
                            r.setValue("INDEX_NAME", "PRIMARY");
                            r.setValue("PK_NAME", "PRIMARY");
                        }
                        result.add(r);
                    }

                }

            } else
            if (tableName.equalsIgnoreCase("SCHEMATA")) {
                // One row per catalog schema, with the charset and collation names of the
                // ProtocolHandler.UTF8_GENERAL_CI index; the condition is tested on each row.
                String datasetNames[] = catalog.getSchemaNames();
                CharsetInfo charsetInfo = CharsetInfo.forIndex(ProtocolHandler.UTF8_GENERAL_CI);
                for (int i = 0; i < datasetNames.length; i++) {
                    SchemaRow r = ItemFactory.createItem();
                    r.setValue("CATALOG_NAME", "def");
                    r.setValue("SCHEMA_NAME", datasetNames[i]);
                    r.setValue("DEFAULT_CHARACTER_SET_NAME", charsetInfo.getName());
                    r.setValue("DEFAULT_COLLATION_NAME", charsetInfo.getCollationName());
                    if (RowFilter.matches(c, r, "SCHEMA_NAME"))
                        result.add(r);
                }

            }
            return result;
        } catch (DataException ex) {
            // Row-building failures are rethrown with code 1.
            throw new SqlException(1, ExtensionException.describe(ex));
        }
    }

   
    /**
     * Builds a TABLES row: an empty or unreadable SchemaName falls back to dbName, CREATE_TIME is
     * connectionInfo formatted as yyyy-MM-dd HH:mm:ss, and every other column is a fixed value.
     */
    private static SchemaRow buildTableRow(SchemaRow r, String dbName, DateUtil connectionInfo) throws DataException {
        SchemaRow newRow = ItemFactory.createItem();
        newRow.setValue("TABLE_CATALOG", "def");
        String tableSchema = null;
        try {
            tableSchema = StringUtil.orDefault(r.get("SchemaName"), "");
        } catch (Exception ex) {
            tableSchema = "";
        }
        if ("".equals(tableSchema))
            tableSchema = dbName;
        newRow.setValue("TABLE_SCHEMA", tableSchema);
        newRow.setValue("TABLE_NAME", StringUtil.orDefault(r.get("TableName"), ""));
        newRow.setValue("TABLE_TYPE", "BASE TABLE");
        newRow.setValue("ENGINE", "MEMORY");
        newRow.setValue("VERSION", "10");
        newRow.setValue("ROW_FORMAT", "Fixed");
        newRow.setValue("TABLE_ROWS", "0");
        newRow.setValue("AVG_ROW_LENGTH", "4096");
        newRow.setValue("DATA_LENGTH", "0");
        newRow.setValue("MAX_DATA_LENGTH", "16384");
        newRow.setValue("INDEX_LENGTH", "0");
        newRow.setValue("DATA_FREE", "0");
        newRow.setValue("CREATE_TIME", connectionInfo.format("yyyy-MM-dd HH:mm:ss"));
        newRow.setValue("TABLE_COLLATION", "utf8_general_ci");
        newRow.setValue("CREATE_OPTIONS", "");
        newRow.setValue("TABLE_COMMENT", "");
        return newRow;
    }



    /**
     * Builds a VIEWS row the same way, with an empty SchemaName falling back to dbName; here a
     * failure to read SchemaName is not caught.
     */
    private static SchemaRow buildViewRow(SchemaRow r, String dbName) throws DataException {
        SchemaRow newRow = ItemFactory.createItem();
        newRow.setValue("TABLE_CATALOG", "def");
        String tableSchema = StringUtil.orDefault(r.get("SchemaName"), "");
        if ("".equals(tableSchema))
            tableSchema = dbName;
        newRow.setValue("TABLE_SCHEMA", tableSchema);
        newRow.setValue("TABLE_NAME", StringUtil.orDefault(r.get("TableName"), ""));
        newRow.setValue("TABLE_TYPE", "VIEW");
        newRow.setValue("VIEW_DEFINITION", "");
        newRow.setValue("CHECK_OPTION", "NONE");
        newRow.setValue("IS_UPDATABLE", "NO");
        newRow.setValue("DEFINER", "");
        newRow.setValue("SECURITY_TYPE", "");
        newRow.setValue("CHARACTER_SET_CLIENT", "utf8");
        newRow.setValue("COLLATION_CONNECTION", "utf8_general_ci");
        return newRow;
    }



    /**
     * Builds a COLUMNS row from one column listing; pos is 0-based, so pos 0 gives
     * ORDINAL_POSITION 1.
     */
    private static SchemaRow buildColumnRow(SchemaRow r, int pos, String dbName) throws DataException {
        SchemaRow newRow = ItemFactory.createItem();
        newRow.setValue("TABLE_CATALOG", "def");
        newRow.setValue("TABLE_SCHEMA", dbName);
        newRow.setValue("TABLE_NAME", StringUtil.orDefault(r.get("TableName"), ""));
        newRow.setValue("COLUMN_NAME", StringUtil.orDefault(r.get("ColumnName"), ""));
        newRow.setValue("ORDINAL_POSITION", "" + (pos + 1));
        if (StringUtil.parseBool(r.get("IsNullable"), false))
            newRow.setValue("IS_NULLABLE", "YES");
        else
            newRow.setValue("IS_NULLABLE", "NO");
        String dataType = StringUtil.orDefault(r.get("DataType"), "");
        int precision[] = new int[2];
        // FieldTypes.dataType also fills precision; NUMERIC_PRECISION and NUMERIC_SCALE are set
        // only for slots that are not -1 after the call.
        newRow.setValue("DATA_TYPE", FieldTypes.dataType(dataType, precision));
        int maxLength = StringUtil.parseInt(r.get("ColumnSize"), 0);
        newRow.setValue("CHARACTER_MAXIMUM_LENGTH", "" + maxLength);
        newRow.setValue("CHARACTER_OCTET_LENGTH", "" + maxLength);
        if (precision[0] != -1)
            newRow.setValue("NUMERIC_PRECISION", "" + precision[0]);
        if (precision[1] != -1)
            newRow.setValue("NUMERIC_SCALE", "" + precision[1]);
        newRow.setValue("CHARACTER_SET_NAME", "utf8");
        newRow.setValue("COLLATION_NAME", "utf8_general_ci");
        boolean unsigned = false;
        // COLUMN_TYPE is built with unsigned set to false for every column.
        newRow.setValue("COLUMN_TYPE", FieldTypes.columnType(dataType, maxLength, Boolean.valueOf(unsigned)));
        if (StringUtil.parseBool(r.get("IsKey"), false))
            newRow.setValue("COLUMN_KEY", "PRI");
        else
            newRow.setValue("COLUMN_KEY", "");
        newRow.setValue("EXTRA", "");
        newRow.setValue("PRIVILEGES", "");
        newRow.setValue("COLUMN_COMMENT", "");
        return newRow;
    }



    /**
     * Turns a column-listing row into a ColumnDefinition. A non-empty table argument replaces the
     * column name and display name while the original column name is kept; string types have their
     * length scaled by the charset, so ColumnSize 10 with a charset of 3 bytes per character gives
     * 30. Key columns get bits 2, 4 and 512, non-nullable ones bit 1, and decimals is always 5.
     */
    private ColumnDefinition toFieldDescriptor(SchemaRow columnzRow, String table, int charsetNumer) throws SqlException {
        try {
            String tableName = StringUtil.orDefault(columnzRow.get("TableName"), "");
            String orgTable = tableName;
            String columnName = StringUtil.orDefault(columnzRow.get("ColumnName"), "");
            String orgColumn = columnName;
            if (!StringUtil.isEmpty(table))
                columnName = table;
            int maxLength = StringUtil.parseInt(columnzRow.get("ColumnSize"), 0);
            String dataType = StringUtil.orDefault(columnzRow.get("DataType"), "");
            int fieldType = MysqlPackets.getTypeCode(dataType);
            // string field types: length is counted in bytes of the charset
            if (fieldType == 15 || fieldType == 253 || fieldType == 254) {
                CharsetInfo cs = CharsetInfo.forIndex(charsetNumer);
                // An unknown charset number leaves the length as listed.
                if (cs != null)
                    maxLength *= cs.getMaxBytesPerChar();
            }
            int flags = 0;
            boolean isNullable = StringUtil.parseBool(columnzRow.get("IsNullable"), false);
            if (!isNullable)
                flags |= 1;
            boolean isKey = StringUtil.parseBool(columnzRow.get("IsKey"), false);
            if (isKey) {
                flags |= 2;
                flags |= 4;
                flags |= 512;
            }
            int decimals = 5;
            return new ColumnDefinition(columnName, tableName, orgTable, columnName, orgColumn, charsetNumer, maxLength, fieldType, flags, decimals);
        } catch (Exception ex) {
            // Any failure, including a bad cast or parse, is rethrown as a SqlException with code
            // 4.
            throw new SqlException(4, ExtensionException.describe(ex));
        }
    }


    /**
     * Set once by the constructor and read by every listing method and every connection open.
     */
    private MySqlMetadata metadata;
}
