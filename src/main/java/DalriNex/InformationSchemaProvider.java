package DalriNex;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class InformationSchemaProvider extends SchemaQueryBase {

    public InformationSchemaProvider(MySqlMetadata metadata_) {
        metadata = metadata_;
    }

    @Override
    public Object executeStatement(String commandText, String table,  int size) throws SqlException {
        try {
            Vector tableRows = listColumns(commandText, null);
            ConnectionConfig tabletRowArray[] = new ConnectionConfig[tableRows.size()];
            for (int i = 0; i < tableRows.size(); i++)
                tabletRowArray[i] = (ConnectionConfig) tableRows.get(i);

            Vector v = new Vector();
            RowFilter.filterByColumn(tabletRowArray, "ColumnName", null, v);
            ColumnMeta2[] fields = new ColumnMeta2[v.size()];
            for (int i2 = 0; i2 < v.size(); i2++) {
                fields[i2] = toFieldDescriptor((ConnectionConfig) v.get(i2), null, size);
            }

            return new ColumnArray(fields);
        } catch (Exception ex) {
        }
        throw new SqlException(4, ErrorFactory2.message("Cannot list fields for table"));
    }

    @Override
    protected Vector listTables(Condition c, String table) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        try {
            String connName = catalog.getConnectionName();
            Vector tableList = metadata.listTables(dbName, connName);
            return tableList;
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
            Vector tableList = metadata.listViews(dbName, connName, null);
            return tableList;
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
            Vector keyList = metadata.listIndexes(dbName, table, connName);
            return keyList;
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
            Vector columnList = metadata.listColumns(dbName, table, connName);
            return columnList;
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    @Override
    protected Object[] buildResultFromTable(String commandText, ColumnDefs tableDef, ArrayList<ParameterValue> parameters, int charsetNumber) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        String schemaName = tableDef.schemaName;
        Object rst = null;
        ColumnMeta2 fields[] = null;
        Object obj[] = null;
        if (schemaName != null && schemaName.equalsIgnoreCase("INFORMATION_SCHEMA")) {
            String table = tableDef.tableName;
            rst = listMetadata(schemaName, table, tableDef.columns, tableDef.condition, tableDef.sorts, catalog.getSchemaName());
            fields = buildFieldDescriptors(table, tableDef.columns, charsetNumber);
            dbName = catalog.getSchemaName();
        } else {
            rst = executeQuery(commandText, parameters);
            fields = getResultSetFields((ResultSetBase) rst, charsetNumber);
        }
        obj = new Object[] { dbName, fields, rst };
        return obj;
    }

    @Override
    protected Object[] executeProcedure(String commandText, Term registryTable, int charsetNumber) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        String procName = registryTable.getName();
        if (procName == null)
            throw new SqlException(4, ErrorFactory2.message("The procedure name cannot be null."));
        ResultSetBase rst = null;
        ColumnMeta2 fields[] = null;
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

    private ResultSetBase executeQuery(String commandText, ArrayList<ParameterValue> parameters) throws SqlException {
        ColumnIndex index = null;
        try {
            index = ColumnIndex.parse(commandText);
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
        return runPreparedQuery(index, 1, parameters);
    }

    private ResultSetBase runPreparedQuery(ColumnIndex index, int cursorCollection, ArrayList<ParameterValue> parameters) throws SqlException {
        String dbName = catalog.getDatabaseName();
        requireDatabase(dbName);
        String conName = catalog.getConnectionName();
        Connection2 connection = metadata.getConnection(dbName, conName);
        if (connection == null)
            throw new SqlException(2, ErrorFactory2.message("The connection is not open."));
        CommandContext c = new CommandContext();
        c.setConnection(connection);
        c.setCursorType(cursorCollection);
        c.setStatement(index);
        StatementExecutor ccw = new StatementExecutor(connection);
        ccw.context = c;
        ccw.handle = c.getHandle();
        ccw.position = 0;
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
        Connection2 connection = metadata.getConnection(dbName, conName);
        if (connection == null)
            throw new SqlException(2, ErrorFactory2.message("The connection is not open."));
        List parameters = null;
        try {
            parameters = connection.getProcedureParameters(procName);
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
        Vector names = new Vector();
        if (parameters != null) {
            for (ConnectionConfig row : (List<ConnectionConfig>) parameters) {
                try {
                    if ("IN".equals(row.get("direction")))
                        names.add(row.get("parametername"));
                } catch (DataException ex) {
                    // parameters whose fields cannot be read are skipped
                }
            }

        }
        int count = names.size();
        if (count != (vals != null ? vals.size() : 0))
            throw new SqlException(2, ErrorFactory2.message("The number of parameters specified is not valid."));
        ArrayList<ParameterValue> schemas = new ArrayList<>();
        for (i = 0; i < count; i++) {
            String s1 = (String) names.get(i);
            if (StringUtil.isNullOrEmpty(s1))
                continue;
            if (s1.startsWith("@")) {
                String value = (String) vals.get(i);
                schemas.add(new ParameterValue(s1.substring(1), value));
            }
        }

        return runPreparedQuery(ColumnIndex.parse(procName), 4, schemas);
    }

    private static ColumnMeta2[] buildFieldDescriptors(String tableName, ArrayList<ColumnInfo> fixedFilter, int charsetNumber) throws SqlException {
        ColumnMeta2 fullFields[] = SchemaTables.getColumns(tableName);
        if (fullFields == null)
            throw new SqlException(2, ErrorFactory2.format("The table '{0}' cannot be found.", new Object[] { tableName }));
        if (fixedFilter != null) {
            for (int i = 0; i < fixedFilter.size(); i++)
                if (((ColumnInfo) fixedFilter.get(i)).table.equals("*")) {
                    fixedFilter = null;
                    break;
                }

        }
        ColumnMeta2 fields[] = null;
        if (fixedFilter == null) {
            fields = new ColumnMeta2[fullFields.length];
            for (int i = 0; i < fullFields.length; i++) {
                fields[i] = ColumnMeta2.copyOf(fullFields[i]);
            }

        } else {
            fields = new ColumnMeta2[fixedFilter.size()];
            for (int i = 0; i < fixedFilter.size(); i++) {
                ColumnInfo cd = (ColumnInfo) fixedFilter.get(i);
                ColumnMeta2 field = null;
                if (cd.type == ExpressionType.Constant) {
                    field = new ColumnMeta2(cd.name, "", "", cd.name, "", 83, 15, 253, 1, 0);
                } else {
                    String columnName = cd.table;
                    field = findColumn(fullFields, columnName);
                    if (field != null && columnName != null && !columnName.equals(cd.name))
                        field = ColumnMeta2.withAlias(field, cd.name, cd.name);
                }
                if (field == null)
                    throw new SqlException(2, ErrorFactory2.format("The column '{0}' cannot be found in table '{1}'.", new Object[] { cd.table, tableName }));
                fields[i] = ColumnMeta2.copyOf(field);
            }

        }
        return fields;
    }

    private static ColumnMeta2 findColumn(ColumnMeta2 a[], String name) {
        for (int i = 0; i < a.length; i++) {
            ColumnMeta2 field = a[i];
            if (name.equalsIgnoreCase(field.getColumnName()))
                return field;
        }

        return null;
    }

    private static ColumnMeta2[] getResultSetFields(ResultSetBase rset, int charsetNumber) throws SqlException {
        if (!(rset instanceof SqlResultSet))
            return new ColumnMeta2[0];
        try {
            SqlResultSet rs = (SqlResultSet) rset;
            SqlResultSetMetaData rsmd = (SqlResultSetMetaData) rs.getMetaData();
            int columns = rsmd == null ? 0 : rsmd.getColumnCount();
            ColumnMeta2 fields[] = new ColumnMeta2[columns];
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
                    name = rsTable.get("COLUMN_NAME").toString();
                    name = StringUtil.normalizeName(name);
                    String sqlType = (String) rsTable.get("TYPE_NAME");
                    fieldType = FieldTypes.fromTypeName(sqlType);
                    tableName = (String) rsTable.get("TABLE_NAME");
                    if (rsTable.get("COLUMN_SIZE") != null)
                        maxLength = StringUtil.toInt(rsTable.get("COLUMN_SIZE").toString(), 0);
                    if (rsTable.get("NUMERICSCALE") != null)
                        precesion = StringUtil.toInt(rsTable.get("NUMERICSCALE").toString(), 0);
                    if (rsTable.get("IS_NULLABLE") != null)
                        isNullable = rsTable.get("IS_NULLABLE").toString().equalsIgnoreCase("YES");
                    if (rsTable.get("ISKEY") != null) {
                        String key = (String) rsTable.get("ISKEY".toString());
                        isKey = key.equalsIgnoreCase("True");
                    }
                    if (rsTable.get("IS_AUTOINCREMENT") != null)
                        isIdentity = rsTable.get("IS_AUTOINCREMENT").toString().equalsIgnoreCase("YES");
                } else {
                    ResultSetMetaData rsmd2 = rs.getMetaData();
                    name = rsmd2.getColumnName(i);
                    String sqlType = SchemaUtils.sqlTypeName(rsmd2.getColumnType(i));
                    fieldType = FieldTypes.fromTypeName(sqlType);
                    tableName = rsmd2.getTableName(i);
                    maxLength = rsmd2.getColumnDisplaySize(i);
                    precesion = rsmd2.getScale(i);
                    isNullable = rsmd2.isNullable(i) == 1;
                    isKey = false;
                    isIdentity = rsmd2.isAutoIncrement(i);
                }
                if (!isNullable)
                    flags |= 1;
                if (isKey)
                    flags |= 2;
                if (isIdentity)
                    flags |= 512;
                if (isKey)
                    flags |= 4;
                fields[i - 1] = new ColumnMeta2(name, tableName, tableName, name, name, charsetNumber, maxLength, fieldType, flags, precesion);
            }

            return fields;
        } catch (Exception e) {
            throw new SqlException(2, ExtensionException.describe(e));
        }
    }

    private static Vector readRows(ColumnMeta2 fields[], ResultSetBase rst, int charsetNumber) throws SqlException {
        String name = "";
        Object value = null;
        Vector rows = new Vector();
        try {
            while (rst.moveNext()) {
                RowData row = new RowData();
                for (int i = 0; i < fields.length; i++) {
                    ColumnMeta2 field = fields[i];
                    name = field.getName();
                    int fieldType = field.getType();
                    value = ((SqlResultSet) rst).getObject(i + 1);
                    String item = null;
                    switch (fieldType) {
                        // date and time field types
                        case 7:
                        case 10:
                        case 11:
                        case 12:
                            item = formatValue(value, null);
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

    private static void requireDatabase(String dbName) throws SqlException {
        if (StringUtil.isNullOrEmpty(dbName))
            throw new SqlException(2, ErrorFactory2.message("No database selected."));
        else
            return;
    }

    private static void requireTable(String tableName) throws SqlException {
        if (StringUtil.isNullOrEmpty(tableName))
            throw new SqlException(2, ErrorFactory2.format("The table '{0}' cannot be found.", new Object[] { tableName }));
        else
            return;
    }

    private static String formatValue(Object obj, String valueIfNull) {
        if (obj == null)
            return valueIfNull;
        return new DateTimeValue((Date) obj).format("yyyy-MM-dd HH:mm:ss");
    }

    private static String objectToString(Object obj, String valueIfNull) {
        if (obj == null)
            return valueIfNull;
        else
            return obj.toString();
    }

    private ConnectionConfig fillRow(String dbName, ConnectionConfig r, ArrayList<ColumnInfo> fixedFilter) throws DataException {
        r.set("TABLE_SCHEMA", dbName);
        for (int i = 0; fixedFilter != null && i < fixedFilter.size(); i++) {
            ColumnInfo cd = (ColumnInfo) fixedFilter.get(i);
            if (cd.type == ExpressionType.Constant && cd.name != null)
                r.set(cd.name, cd.sqlType.value);
            else if (!cd.table.equals(cd.name))
                r.set(cd.name, r.get(cd.table));
        }

        return r;
    }

    // drops rows whose values in the given columns repeat an earlier row
    private void removeDuplicateRows(Vector rows, ArrayList<SortItem> sorts) throws DataException {
        if (sorts.size() == 0)
            return;
        Vector indices = new Vector();
        int i = 0;
        do {
            if (i >= rows.size())
                break;
            ConnectionConfig r = (ConnectionConfig) rows.get(i);
            String s[] = new String[sorts.size()];
            for (int j = 0; j < sorts.size(); j++)
                s[j] = r.get(((SortItem) sorts.get(j)).columnName);

            boolean match = false;
            for (int j = 0; j < indices.size(); j++) {
                String s2[] = (String[]) (String[]) indices.get(j);
                boolean allMatch = true;
                for (int k = 0; k < s2.length; k++)
                    if (!s2[k].equals(s[k])) {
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

    private Vector listMetadata(String commandText, String tableName, ArrayList<ColumnInfo> fixedFilter, Condition c, ArrayList<SortItem> sorts, String fromTable) throws SqlException {
        Vector result = new Vector();
        try {
            if (tableName.equalsIgnoreCase("TABLES")) {
                if (commandText.equalsIgnoreCase("INFORMATION_SCHEMA")) {
                    String datasetNames[];
                    if (StringUtil.isNullOrEmpty(fromTable))
                        datasetNames = catalog.getSchemaNames();
                    else
                        datasetNames = (new String[] { fromTable });
                    for (int i = 0; i < datasetNames.length; i++) {
                        catalog.setSchemaName(datasetNames[i]);
                        catalog.setDatabaseName(metadata.getDatabase(datasetNames[i]).getName());
                        Vector tableRows = listTables(null, "TABLES");
                        for (int j = 0; j < tableRows.size(); j++) {
                            ConnectionConfig r = buildTableRow((ConnectionConfig) tableRows.get(j), catalog.getDatabaseName(), catalog.getSystemInfo());
                            r = fillRow(datasetNames[i], r, fixedFilter);
                            if (RowFilter.matches(c, r, "TABLE_NAME"))
                                result.add(r);
                        }

                    }

                    removeDuplicateRows(result, sorts);
                    catalog.useSchema("INFORMATION_SCHEMA");
                } else {
                    Vector tableRows = listTables(null, "TABLES");
                    for (int i = 0; i < tableRows.size(); i++) {
                        ConnectionConfig r = fillRow(fromTable, buildTableRow((ConnectionConfig) tableRows.get(i), catalog.getDatabaseName(), catalog.getSystemInfo()), fixedFilter);
                        if (RowFilter.matches(c, r, "TABLE_NAME"))
                            result.add(r);
                    }

                }
            } else
            if (tableName.equalsIgnoreCase("VIEWS")) {
                if (commandText.equalsIgnoreCase("INFORMATION_SCHEMA")) {
                    String datasetNames[];
                    if (StringUtil.isNullOrEmpty(fromTable))
                        datasetNames = catalog.getSchemaNames();
                    else
                        datasetNames = (new String[] { fromTable });
                    for (int i = 0; i < datasetNames.length; i++) {
                        catalog.setSchemaName(datasetNames[i]);
                        catalog.setDatabaseName(metadata.getDatabase(datasetNames[i]).getName());
                        Vector viewRows = listViews(null);
                        for (int j = 0; j < viewRows.size(); j++) {
                            ConnectionConfig r = buildViewRow((ConnectionConfig) viewRows.get(j), catalog.getDatabaseName());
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
                        ConnectionConfig r = fillRow(fromTable, buildViewRow((ConnectionConfig) viewRows.get(i), catalog.getDatabaseName()), fixedFilter);
                        if (RowFilter.matches(c, r, "TABLE_NAME"))
                            result.add(r);
                    }

                }
            } else
            if (tableName.equalsIgnoreCase("COLUMNS")) {
                Vector tableRows = listTables(null, "TABLES");
                Vector viewRows = listViews(null);
                if (viewRows != null && viewRows.size() > 0)
                    tableRows.addAll(viewRows);
                for (int i = 0; i < tableRows.size(); i++) {
                    ConnectionConfig tabletRow = (ConnectionConfig) tableRows.get(i);
                    String tableRealName = null;
                    try {
                        tableRealName = StringUtil.nvl(tabletRow.get("TableName"), "");
                    } catch (Exception exception) {
                        tableRealName = null;
                    }
                    Vector columnRows = listColumns(tableRealName, c);
                    for (int j = 0; j < columnRows.size(); j++) {
                        ConnectionConfig r = buildColumnRow((ConnectionConfig) columnRows.get(j), j, catalog.getDatabaseName());
                        r = fillRow(fromTable, r, fixedFilter);
                        if (RowFilter.matches(c, r, "COLUMN_NAME"))
                            result.add(r);
                    }

                }

            } else
            if (tableName.equalsIgnoreCase("STATISTICS")) {
                String innerTableNames[] = null;
                String tableListName = RowFilter.getConditionValue(c, "TABLE_NAME", this);
                String dbName = RowFilter.getConditionValue(c, "TABLE_SCHEMA", this);
                if (StringUtil.isEmpty(dbName))
                    dbName = RowFilter.getConditionValue(c, "TABLE_SCHEM", this);
                if (StringUtil.isEmpty(tableListName)) {
                    Vector tableRows = listTables(null, "TABLES");
                    innerTableNames = new String[tableRows.size()];
                    for (int i = 0; i < tableRows.size(); i++) {
                        ConnectionConfig r = (ConnectionConfig) tableRows.get(i);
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
                    for (int j = 0; j < columnRows.size(); j++) {
                        ConnectionConfig columnRow = (ConnectionConfig) columnRows.get(j);
                        String s = columnRow.get("IsKey");
                        if (s == null)
                            s = "";
                        s = s.toUpperCase();
                        if (!s.equals("TRUE"))
                            continue;
                        keyNumber++;
                        ConnectionConfig r = ItemFactory.create();
                        r.set("TABLE_CATALOG", "def");
                        r.set("TABLE_CAT", "def");
                        r.set("TABLE_SCHEMA", dbName);
                        r.set("TABLE_SCHEM", dbName);
                        r.set("TABLE_NAME", columnRow.get("TableName"));
                        String columnName = columnRow.get("ColumnName");
                        r.set("COLUMN_NAME", columnName);
                        boolean fined = false;
                        if (keyRows != null && keyRows.size() > 0) {
                            for (int k = 0; k < keyRows.size(); k++) {
                                ConnectionConfig keyRow = (ConnectionConfig) keyRows.get(k);
                                if (!columnName.equalsIgnoreCase(keyRow.get("column_name")))
                                    continue;
                                r.set("INDEX_NAME", keyRow.get("key_name"));
                                r.set("PK_NAME", keyRow.get("key_name"));
                                r.set("SEQ_IN_INDEX", keyRow.get("seq_in_index"));
                                r.set("ORDINAL_POSITION", keyRow.get("seq_in_index"));
                                r.set("KEY_SEQ", keyRow.get("seq_in_index"));
                                fined = true;
                                break;
                            }

                        }
                        if (!fined) {
                            r.set("SEQ_IN_INDEX", "" + keyNumber);
                            r.set("ORDINAL_POSITION", "" + keyNumber);
                            r.set("KEY_SEQ", "" + keyNumber);
                            r.set("INDEX_NAME", "PRIMARY");
                            r.set("PK_NAME", "PRIMARY");
                        }
                        result.add(r);
                    }

                }

            } else
            if (tableName.equalsIgnoreCase("SCHEMATA")) {
                String datasetNames[] = catalog.getSchemaNames();
                CharsetInfo2 charsetInfo = CharsetInfo2.forId(33);
                for (int i = 0; i < datasetNames.length; i++) {
                    ConnectionConfig r = ItemFactory.create();
                    r.set("CATALOG_NAME", "def");
                    r.set("SCHEMA_NAME", datasetNames[i]);
                    r.set("DEFAULT_CHARACTER_SET_NAME", charsetInfo.getName());
                    r.set("DEFAULT_COLLATION_NAME", charsetInfo.getCollationName());
                    if (RowFilter.matches(c, r, "SCHEMA_NAME"))
                        result.add(r);
                }

            }
            return result;
        } catch (DataException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }
    }

   
    private static ConnectionConfig buildTableRow(ConnectionConfig r, String dbName, SystemInfo connectionInfo) throws DataException {
        ConnectionConfig newRow = ItemFactory.create();
        newRow.set("TABLE_CATALOG", "def");
        String tableSchema = null;
        try {
            tableSchema = StringUtil.nvl(r.get("SchemaName"), "");
        } catch (Exception ex) {
            tableSchema = "";
        }
        if ("".equals(tableSchema))
            tableSchema = dbName;
        newRow.set("TABLE_SCHEMA", tableSchema);
        newRow.set("TABLE_NAME", StringUtil.nvl(r.get("TableName"), ""));
        newRow.set("TABLE_TYPE", "BASE TABLE");
        newRow.set("ENGINE", "MEMORY");
        newRow.set("VERSION", "10");
        newRow.set("ROW_FORMAT", "Fixed");
        newRow.set("TABLE_ROWS", "0");
        newRow.set("AVG_ROW_LENGTH", "4096");
        newRow.set("DATA_LENGTH", "0");
        newRow.set("MAX_DATA_LENGTH", "16384");
        newRow.set("INDEX_LENGTH", "0");
        newRow.set("DATA_FREE", "0");
        newRow.set("CREATE_TIME", connectionInfo.getCreateTime());
        newRow.set("TABLE_COLLATION", "utf8_general_ci");
        newRow.set("CREATE_OPTIONS", "");
        newRow.set("TABLE_COMMENT", "");
        return newRow;
    }



    private static ConnectionConfig buildViewRow(ConnectionConfig r, String dbName) throws DataException {
        ConnectionConfig newRow = ItemFactory.create();
        newRow.set("TABLE_CATALOG", "def");
        String tableSchema = StringUtil.nvl(r.get("SchemaName"), "");
        if ("".equals(tableSchema))
            tableSchema = dbName;
        newRow.set("TABLE_SCHEMA", tableSchema);
        newRow.set("TABLE_NAME", StringUtil.nvl(r.get("TableName"), ""));
        newRow.set("TABLE_TYPE", "VIEW");
        newRow.set("VIEW_DEFINITION", "");
        newRow.set("CHECK_OPTION", "NONE");
        newRow.set("IS_UPDATABLE", "NO");
        newRow.set("DEFINER", "");
        newRow.set("SECURITY_TYPE", "");
        newRow.set("CHARACTER_SET_CLIENT", "utf8");
        newRow.set("COLLATION_CONNECTION", "utf8_general_ci");
        return newRow;
    }



    private static ConnectionConfig buildColumnRow(ConnectionConfig r, int pos, String dbName) throws DataException {
        ConnectionConfig newRow = ItemFactory.create();
        newRow.set("TABLE_CATALOG", "def");
        newRow.set("TABLE_SCHEMA", dbName);
        newRow.set("TABLE_NAME", StringUtil.nvl(r.get("TableName"), ""));
        newRow.set("COLUMN_NAME", StringUtil.nvl(r.get("ColumnName"), ""));
        newRow.set("ORDINAL_POSITION", "" + (pos + 1));
        if (StringUtil.toBoolean(r.get("IsNullable"), false))
            newRow.set("IS_NULLABLE", "YES");
        else
            newRow.set("IS_NULLABLE", "NO");
        String dataType = StringUtil.nvl(newRow.get("MetadataUtil.COL_DATATYPE"), "");
        int precision[] = new int[2];
        newRow.set("DATA_TYPE", FieldTypes.dataType(dataType, precision));
        int maxLength = StringUtil.toInt(r.get("ColumnSize"), 0);
        newRow.set("CHARACTER_MAXIMUM_LENGTH", "" + maxLength);
        newRow.set("CHARACTER_OCTET_LENGTH", "" + maxLength);
        if (precision[0] != -1)
            newRow.set("NUMERIC_PRECISION", "" + precision[0]);
        if (precision[1] != -1)
            newRow.set("NUMERIC_SCALE", "" + precision[1]);
        newRow.set("CHARACTER_SET_NAME", "utf8");
        newRow.set("COLLATION_NAME", "utf8_general_ci");
        boolean unsigned = false;
        newRow.set("COLUMN_TYPE", FieldTypes.columnType(dataType, maxLength, Boolean.valueOf(unsigned)));
        if (StringUtil.toBoolean(r.get("IsKey"), false))
            newRow.set("COLUMN_KEY", "PRI");
        else
            newRow.set("COLUMN_KEY", "");
        newRow.set("EXTRA", "");
        newRow.set("PRIVILEGES", "");
        newRow.set("COLUMN_COMMENT", "");
        return newRow;
    }



    private ColumnMeta2 toFieldDescriptor(ConnectionConfig columnzRow, String table, int charsetNumer) throws SqlException {
        try {
            String tableName = StringUtil.nvl(columnzRow.get("TableName"), "");
            String orgTable = tableName;
            String columnName = StringUtil.nvl(columnzRow.get("ColumnName"), "");
            String orgColumn = columnName;
            if (!StringUtil.isNullOrEmpty(table))
                columnName = table;
            int maxLength = StringUtil.toInt(columnzRow.get("ColumnSize"), 0);
            String dataType = StringUtil.nvl(columnzRow.get("DataType"), "");
            int fieldType = FieldTypes.fromTypeName(dataType);
            // string field types: length is counted in bytes of the charset
            if (fieldType == 15 || fieldType == 253 || fieldType == 254) {
                CharsetInfo2 cs = CharsetInfo2.forId(charsetNumer);
                if (cs != null)
                    maxLength *= cs.getMaxBytesPerChar();
            }
            int flags = 0;
            boolean isNullable = StringUtil.toBoolean(columnzRow.get("IsNullable"), false);
            if (!isNullable)
                flags |= 1;
            boolean isKey = StringUtil.toBoolean(columnzRow.get("IsKey"), false);
            if (!isKey) {
                flags |= 2;
                flags |= 4;
                flags |= 512;
            }
            int decimals = 5;
            return new ColumnMeta2(columnName, tableName, orgTable, columnName, orgColumn, charsetNumer, maxLength, fieldType, flags, decimals);
        } catch (Exception ex) {
            throw new SqlException(4, StringUtil.errorMessage(ex));
        }
    }


    private MySqlMetadata metadata;
}
