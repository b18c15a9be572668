/*
 * Keeps one reference-counted connection to a cache database and writes rows into a named cache
 * table through it. A caller starts a session with cache(), which opens the connection, creates
 * the table or adds any missing columns, and switches off auto-commit. Rows are then written with
 * insertRow, updateRow or saveRow, using prepared statements supplied by a per-session
 * StatementCache. stopCache ends the session with a commit or a rollback and releases the
 * connection that cache() acquired. Separate helpers build the asys_* system tables and insert
 * table, column, key and procedure metadata into them, with each step opening and releasing the
 * same shared connection.
 */
package DalriNex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CacheSession {
    
    /**
     * The object used to synchronize schema modifications.
     */
    private final static Object schemaLock = new Object();
    
    /** The name of the cache table. */
    private String _cacheName = null;

    /** Count of outstanding connection attempts. */
    private int _connectionCount = 0;
    
    /** {@code true} to keep the connection to the cache open. */
    private boolean _keepOpen = false;

    private int _timeoutMillis = 5000;

    public boolean commitOnClose = true;

    public CacheLogger logger;

    static final int LEVEL_ERROR = 1;
    static final int LEVEL_WARN = 2;
    static final int LEVEL_DEBUG = 4;

    static final int STATE_NEW = 1;
    static final int STATE_OPEN = 2;
    static final int STATE_CLOSED = 3;
    static final int STATE_ACTIVE = 4;

    /** Map containing all of the column names for each table. */
    private Hashtable<String, List<String>> columnCache = new Hashtable<String, List<String>>();

    /** {@code true} if a cache operation is in progress, {@code false} if not. */
    private boolean cacheInProgress;

    /** The information about the connection to the cache. */
    private String _connectionInfo;

    /** The connection to the cache. */
    private CacheDriverConnection _driver;

    /**
     * Read by stopCache: when true, the session is committed even if forceCommit is false.
     */
    private boolean _truncateOnCache;

    /** The cache listener for events. */
    private CacheListener _listener;

    /** The statements and information necessary for doing bulk inserts/updates/deletes. */
    private StatementCache _statements;

    private ConnectionOptions _options = new ConnectionOptions();

    /** The schema of the table being cached. */
    ColumnCollection _schema;

    /**
     * Number of row changes made since the last intermediate commit. countTransaction uses it and
     * resets it.
     */
    private int _batchCount = 0;

    /** Whether the schemas of the connection were written to the asys_* tables (Connection2.cacheAllSchemas). */
    private boolean _loaded = false;

    /**
     * When true, the session never changes auto-commit and never commits or rolls back.
     * countTransaction also does no batching.
     */
    boolean _noTransactions = (false);

    /**
     * Creates an instance of the CacheSession class with the specified properties.
     * 
     * @param driverName     A driver class for managing communication with the cache database.
     * @param connectionInfo A connection string for connecting to the cache database.
     */
    public CacheSession(String driverName, String connectionInfo) throws Exception {
        this(driverName, connectionInfo, CacheMode.Generic, new ConnectionOptions());
    }

    /**
     * Both strings are checked before any driver object is built. An empty driver name or an empty
     * connection string fails fast with a DataException and leaves the session unusable.
     */
    public CacheSession(String driverName, String connectionInfo, CacheMode mode, ConnectionOptions options) throws Exception {
        if (driverName == null || driverName.length() == 0) {
            throw ErrorFactory.create("DataException", "No driver for the cache database was configured. Set" +
                    " this with the CacheDriver property.");
        }
        if (connectionInfo == null || connectionInfo.length() == 0) {
            throw ErrorFactory.create("DataException", "The connection string to the cache was not " +
                    "configured. Set this with the CacheConnection property.");
        }

        _driver = new CacheDriverConnection(driverName, connectionInfo, mode, options);
        // Must run after _driver is assigned, because applySettings writes into the driver's
        // settings.
        applySettings(options);
        _statements = new StatementCache(this);
    }

    /**
     * Must be paired with stopCache, since the openConnection call here is released only there.
     * The steps run in a fixed order: connect, make sure the table matches the schema, cache its
     * column names, and then turn off auto-commit, so the DDL is not part of the row transaction.
     * truncateOnExisting is passed to ensureTable as permission to add missing columns.
     * truncateOnCache is used later, by stopCache, to decide whether to commit.
     */
    public void cache(String cacheName, ColumnCollection schema, boolean truncateOnExisting, boolean truncateOnCache, CacheListener listener)
            throws Exception {
        if (cacheInProgress) {
            throw ErrorFactory.create("DataException", "Cannot cache until the previous caching operation has completed.");
        }
        _cacheName = cacheName;
        _listener = listener;

        openConnection();

        ensureTable(cacheName, schema, truncateOnExisting);
        cacheColumnNames(_cacheName);

        if (!_noTransactions) {
            _driver.setAutoCommit(false);
        }
        cacheInProgress = true;
        _statements = new StatementCache(this);
        _schema = schema;
        _truncateOnCache = truncateOnCache;
    }

    /**
     * Cache the column names for the specified table.
     * 
     * @param tableName The name of the table to get the columns for.
     */
    private void cacheColumnNames(String tableName) throws SQLException {
        if (columnCache.containsKey(tableName.toUpperCase())) {
            return;
        }
        String[] cols = _driver.getColumnNames(tableName);
        List<String> colList = new ArrayList<String>();
        for (String c : cols) {
            colList.add(c);
        }
        columnCache.put(tableName.toUpperCase(), colList);
    }

    /**
     * Retreive the column names for the specified table.
     * 
     * @param tableName The name of the table to get the columns for.
     * @return A list of the columns as a 0-based list.
     */
    public List<String> getColumnNames(String tableName) throws SQLException {
        cacheColumnNames(tableName);
        String key = tableName.toUpperCase();
        if (columnCache.containsKey(key)) {
            return (List<String>) columnCache.get(key);
        }
        return new ArrayList<String>();
    }

    /**
     * The forceReconnect and allowMultiQueries values are copied to the driver only when option
     * flags 1 and 2 are set, so an unset flag leaves the driver's default in place. The
     * cacheResults setting is always copied.
     */
    void applySettings(ConnectionOptions options) {
        _options = options;
        if (_options.hasFlag(1)) {
            boolean isForceReconnect = _options.isForceReconnect();
            _driver.getSettings().getProperties().setForceReconnect((isForceReconnect));
        }
        if (_options.hasFlag(2)) {
            boolean isAllowMultiQueries = _options.isAllowMultiQueries();
            _driver.getSettings().getProperties().setAllowMultiQueries((isAllowMultiQueries));
        }
        _driver.getSettings().setCacheResults((_options.isCacheResults()));
    }

    ConnectionOptions getOptions() {
        return _options;
    }

    /** Gets the name of the cache table. */
    public String getCacheName() {
        return _cacheName;
    }

    /**
     * _cacheName is cleared first, so any row write after this point fails assertNotInChangeSet.
     * Commit or rollback happens only if a session was actually running. The finally block always
     * closes the statements, ignoring errors, resets the session state and releases one connection
     * count, even when the commit or rollback throws.
     */
    public void stopCache(boolean forceCommit) throws SQLException {
        try {
            _cacheName = null;

            if (cacheInProgress && !_noTransactions) {
                if (forceCommit || _truncateOnCache) {
                    _driver.commit();
                } else {
                    _driver.rollback();
                }
            }
        } finally {
            if (_statements != null) {
                try {
                    _statements.close();
                } catch (Exception e1) {
                }
            }

            cacheInProgress = (false);
            _schema = null;
            _listener = null;
            releaseConnection();
        }
    }

    /**
     * When the driver is closed, it is opened and the count is reset to 0 before the increment.
     * This means a stale count from an earlier, forced close cannot keep the new connection open.
     * Example: with a closed driver, two nested calls leave the count at 2, and the driver is
     * closed only after the second release.
     */
    public void openConnection() throws SQLException {
        if (_driver.isClosed()) {
            _driver.open();
            _connectionInfo = _driver.getSettings().getName() + "[" + StringUtil.toLogString(_driver.getConnectionString()) + "]";
            log(StringUtil.format("Opening connection: {0}.", _connectionInfo), LEVEL_DEBUG);
            _connectionCount = 0;
        }
        _connectionCount++;
    }

    /**
     * Each call undoes one openConnection. When the driver is already closed, the count is left
     * unchanged.
     */
    public void releaseConnection() throws SQLException {
        if (!_driver.isClosed()) {
            if (_keepOpen) {
                return;
            }

            if (--_connectionCount <= 0) {
                _driver.close();
                log(StringUtil.format("Releasing connection: {0}.", _connectionInfo), LEVEL_DEBUG);
            }
        }
    }

    /**
     * Closes the driver immediately, no matter how many openConnection calls are outstanding, and
     * resets the count. Callers that later call releaseConnection just find the driver closed.
     */
    public void disconnect() throws SQLException {
        if (_driver != null && !_driver.isClosed()) {
            log(StringUtil.format("Closing connection: {0}.", _connectionInfo), LEVEL_WARN);

            _connectionCount = 0;
            _driver.close();

            if (_keepOpen) {
                if (commitOnClose) {
                }
            }
        }
    }

    boolean isLoaded() {
        return _loaded;
    }

    void markLoaded() {
        _loaded = true;
    }

    CacheDriverConnection getDriver() {
        return _driver;
    }

    public ResultSet executeQuery(String query, int offset, List<ParameterValue> parameters) throws Exception {
        return executeQueryWithType(query, offset, parameters, LEVEL_WARN);
    }

    /**
     * Runs the query with the given log level and returns the driver's current result set.
     * parameters may be null and then counts as no parameters.
     */
    public ResultSet executeQueryWithType(String query, int offset, List<ParameterValue> parameters, int logLevel) throws Exception {
        return runQuery(query, offset, toParameters(parameters), logLevel);
    }

    private ResultSet runQuery(String command, int offset, List<QueryParameter> parameters, int logLevel) throws Exception {
        runQueryStatement(command, offset, parameters, logLevel);
        return _driver.getResultSet();
    }

    /**
     * Logs the statement before checking the connection, so a call made while disconnected is
     * still logged before it throws. Unlike runQueryStatement, this goes through the driver's
     * prepareQuery path.
     */
    public ResultSet runPreparedQuery(String sql, int offset, List<ParameterValue> parameters) throws Exception {
        List<QueryParameter> coreParams = toParameters(parameters);
        log(buildLogMessage(sql, coreParams), LEVEL_WARN);

        if (_driver.isClosed()) {
            throw new Exception("You must first connect.");
        }

        _driver.prepareQuery(sql);
        _driver.setOffset((offset));
        for (QueryParameter param : coreParams) {
            _driver.addParameter(param);
        }
        _driver.executeQuery();

        return _driver.getResultSet();
    }

    public int executeUpdate(String query, List<ParameterValue> parameters) throws Exception {
        return runUpdate(query, toParameters(parameters));
    }

    /**
     * A null list gives an empty list rather than null, so the loops that add parameters further
     * down can iterate over the result without a null check.
     */
    private List<QueryParameter> toParameters(List<ParameterValue> parameterValues) throws Exception {
        List<QueryParameter> coreList = new ArrayList<QueryParameter>();
        if (parameterValues == null) {
            return coreList;
        }
        for (ParameterValue pv : parameterValues) {
            QueryParameter qp = new QueryParameter(toJdbcType(pv.type), pv.value);
            qp.setName(pv.name);
            coreList.add((qp));
        }
        return coreList;
    }

    /**
     * Matches type names ignoring case, with or without the "xs:" prefix. For example, "XS:Int"
     * lowercases to "xs:int" and maps to INTEGER. Booleans map to TINYINT, and both date and
     * datetime map to TIMESTAMP. Any name not listed falls back to VARCHAR. A null type throws on
     * the toLowerCase call.
     */
    protected int toJdbcType(String type) throws java.sql.SQLException {
        String lowerType = type.toLowerCase();
        if (lowerType.equals("int") || lowerType.equals("xs:int") || lowerType.equals("integer") || lowerType.equals("xs:integer") || lowerType.equals("int32")) {
            return Types.INTEGER;
        }
        if (lowerType.equals("decimal") || lowerType.equals("xs:decimal")) {
            return Types.DECIMAL;
        }
        if (lowerType.equals("time") || lowerType.equals("xs:time")) {
            return Types.TIME;
        }
        if (lowerType.equals("long") || lowerType.equals("xs:long")) {
            return Types.BIGINT;
        }
        if (lowerType.equals("boolean") || lowerType.equals("xs:boolean")) {
            return Types.TINYINT;
        }
        if (lowerType.equals("datetime") || lowerType.equals("xs:datetime") || lowerType.equals("date") || lowerType.equals("xs:date")) {
            return Types.TIMESTAMP;
        }
        if (lowerType.equals("double") || lowerType.equals("xs:double")) {
            return Types.DOUBLE;
        }
        if (lowerType.equals("object")) {
            return Types.JAVA_OBJECT;
        }
        return Types.VARCHAR;
    }

    private int runUpdate(String sqlQuery, List<QueryParameter> parameters) throws Exception {
        return runUpdateWithType(sqlQuery, parameters, LEVEL_DEBUG);
    }

    /**
     * Every update goes through the driver's own prepared statement, so each call re-prepares the
     * SQL. Parameters are bound in list order and the driver's update count is returned.
     */
    private int runUpdateWithType(String sqlQuery, List<QueryParameter> parameters, int logLevel) throws Exception {
        log(buildLogMessage(sqlQuery, parameters), logLevel);

        if (_driver.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.");
        }

        _driver.prepareStatement(sqlQuery, false);
        if (parameters != null) {
            for (QueryParameter qp : parameters) {
                _driver.addParameter(qp);
            }
        }

        _driver.executeUpdate();
        return _driver.getUpdateCount();
    }

    /**
     * Reuses a statement already prepared by StatementCache instead of preparing the SQL again.
     * The SQL text is passed in only for logging.
     */
    private int runPreparedUpdate(PreparedStatement preparedStmt, String sqlQuery, List<QueryParameter> parameters) throws Exception {
        log(buildLogMessage(sqlQuery, parameters), LEVEL_DEBUG);

        if (_driver.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.");
        }

        _driver.setStatement(preparedStmt);
        if (parameters != null) {
            for (QueryParameter qp : parameters) {
                _driver.addParameter(qp);
            }
        }

        _driver.executeUpdate();
        return _driver.getUpdateCount();
    }

    /**
     * Runs the given prepared statement as a query, so the caller can read the returned rows with
     * _driver.nextRow(). Unlike runPreparedUpdate, a null parameter list is not accepted here.
     */
    private void runPreparedBatch(PreparedStatement preparedStmt, String sqlQuery, int offset, List<QueryParameter> parameters, int logLevel)
            throws Exception {
        log(buildLogMessage(sqlQuery, parameters), logLevel);
        if (_driver.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.");
        }
        _driver.setStatement(preparedStmt);
        _driver.setOffset(offset);
        for (QueryParameter qp : parameters) {
            _driver.addParameter(qp);
        }
        _driver.executeQuery();
    }

    private void runPreparedBatchDefault(PreparedStatement preparedStmt, String sqlQuery, int offset, List<QueryParameter> parameters) throws Exception {
        runPreparedBatch(preparedStmt, sqlQuery, offset, parameters, LEVEL_WARN);
    }

    public int getUpdateCount() {
        return _driver.getUpdateCount();
    }

    /**
     * Same sequence as runPreparedQuery, but it uses prepareStatement and the given log level.
     * Callers read the rows afterwards through _driver.getResultSet().
     */
    private void runQueryStatement(String queryCommand, int offset, List<QueryParameter> parameters, int logLevel) throws Exception {
        log(buildLogMessage(queryCommand, parameters), logLevel);

        if (_driver.isClosed()) {
            throw ErrorFactory.create("ExecuteException", "You must first connect.");
        }

        _driver.prepareStatement(queryCommand, false);
        _driver.setOffset((offset));
        for (QueryParameter qp : parameters) {
            _driver.addParameter(qp);
        }

        _driver.executeQuery();
    }

    /**
     * Unnamed parameters are labelled by their 1-based position. For example, values 5 (no name)
     * and null (named "id") give "Executing cache query: [sql] Args: [p1='5',id='NULL']". The Args
     * part is left out entirely when there are no parameters.
     */
    private String buildLogMessage(String queryCommand, List<QueryParameter> parameters) {
        StringBuffer logStr = new StringBuffer();
        logStr.append("Executing cache query: [").append(queryCommand).append("] ");
        if (parameters != null && parameters.size() > 0) {
            logStr.append("Args: [");
            final boolean bFirst = true;
            int i = 1;
            for (boolean first = bFirst; i <= parameters.size(); first = false) {
                if (!first) {
                    logStr.append(",");
                }
                QueryParameter qp = parameters.get(i - 1);
                String parameterName = qp.getName() == null ? "p" + i : qp.getName();
                String parameterValue = qp.getValue() == null ? "NULL" : qp.getValue().toString();
                logStr.append(parameterName).append("=").append("'").append(parameterValue).append("'");
                i++;
            }
            logStr.append("]");
        }
        return logStr.toString();
    }

    /**
     * Does nothing unless the schema's owner has no source. A missing table is created, while an
     * existing table is compared with the schema and altered.
     */
    private void ensureTable(String tableName, ColumnCollection obj, boolean alterExisting) throws Exception {
        if (obj.getOwner().getSource() == null) {
            if (!tableExists(tableName)) {
                createTable(tableName, obj);
            } else {
                alterTable(tableName, obj, alterExisting);
            }
        }
    }

    /**
     * Probes the table with a query whose WHERE 0=1 matches no rows, so only the table's existence
     * is tested and no data is read. Any exception, including a connection failure, is reported as
     * false. Cleanup errors are ignored so they cannot hide the answer.
     */
    public boolean tableExists(String tableName) {
        ResultSet tableResults = null;
        boolean doExist = false;
        try {
            openConnection();
            String sql = getDriver().getSettings().translate(ColumnIndex.parse("SELECT * FROM [" + tableName + "] WHERE 0=1", true));
            // If the table does not exist, an exception will be thrown.
            tableResults = executeQueryWithType(sql, 0, null, LEVEL_DEBUG);
            doExist = true;
        } catch (Exception e) {
            doExist = false;
        } finally {
            try {
                releaseConnection();
            } catch (Exception e) {
            }

            if (tableResults != null) {
                try {
                    tableResults.close();
                } catch (Exception e) {
                }
            }
        }
        return doExist;
    }

    /**
     * Builds one CREATE TABLE statement from the schema's columns, in their schema order.
     * Primary-key columns are collected separately. Example: key column A and plain column B give
     * CREATE TABLE t (A type, B type, PRIMARY KEY (A)), with names quoted by the driver. The key
     * clause is left out when no column is a key or when the options do not enforce primary keys.
     */
    private void createTable(String tableName, ColumnCollection schema) throws Exception {
        openConnection();
        StringBuilder sb = new StringBuilder();
        StringBuilder pk = new StringBuilder();

        sb.append("CREATE TABLE ").append(_driver.quoteIdentifier(tableName)).append(" (");
        boolean bFirst = (true);

        try {
            for (ColumnEntry entry : schema.columns) {
                if (!bFirst) {
                    sb.append(", ");
                }
                String columnName = entry.getColumnName();
                String sqlType = _driver.getColumnType(entry);
                sb.append(_driver.quoteIdentifier(columnName)).append(" ").append(sqlType);

                if (entry.isPrimaryKey()) {
                    if (pk.length() > 0) {
                        pk.append(", ");
                    }
                    pk.append(_driver.quoteIdentifier(columnName));
                }
                bFirst = (false);
            }

            if (pk.length() > 0 && _options.isEnforcePrimaryKeys()) {
                sb.append(", PRIMARY KEY (").append(pk).append("))");
            } else {
                sb.append(")");
            }
            logMessage(3, sb.toString());
            runUpdateWithType(sb.toString(), new ArrayList<QueryParameter>(), LEVEL_WARN);
        } finally {
            releaseConnection();
        }
    }

    /**
     * The rename check only logs a message: a column whose name appears on both lists is still
     * added and dropped like any other. Adding columns needs both alterExisting and driver
     * support. The exception thrown when adding is not allowed is caught by the catch below and
     * raised again, wrapped in the "Unable to alter" message.
     */
    private void alterTable(String tableName, ColumnCollection newSchema, boolean alterExisting) throws Exception {
        List<ColumnEntry> columnsToAdd = new ArrayList<ColumnEntry>();
        List<String> columnsToDrop = new ArrayList<String>();
        compareColumns(tableName, newSchema, columnsToAdd, columnsToDrop);

        for (ColumnEntry entry : columnsToAdd) {
            for (String column : columnsToDrop) {
                if (entry.getName().toLowerCase().equals(column.toLowerCase())) {
                    logMessage(LEVEL_DEBUG,
                            "Possible renaming of columns was detected. Columns have been added and removed from the table. Column: [" + entry.getName() + "].");
                    break;
                }
            }
        }

        try {
            if (columnsToAdd.size() > 0) {
                if (!alterExisting || !_driver.canAddColumns()) {
                    throw ErrorFactory.create("EnsureSchemaException", "Unable to cache data. The " +
                            "table schema has been modified.");
                }
                
                for (ColumnEntry entry : columnsToAdd) {
                    String sqlType = _driver.getColumnType(entry);
                    String columnName = entry.getColumnName();
                    addColumn(tableName, columnName, sqlType);
                }
            }
            // Dropping is skipped without any error when the driver cannot drop columns. Even when
            // it can, dropColumn only logs a message and runs no SQL.
            if (columnsToDrop.size() > 0 && _driver.canDropColumns()) {
                for (String col : columnsToDrop) {
                    dropColumn(tableName, col);
                }
            }
        } catch (Exception ex) {
            throw ErrorFactory.create("EnsureSchemaException", "Unable to alter the table schema. Error: {0}", ExtensionException.describe(ex));
        }
    }

    /**
     * Returns the same result as compareColumns but throws away the lists of columns to add and
     * drop.
     */
    int compareSchema(String tableName, ColumnCollection newSchema) throws Exception {
        return compareColumns(tableName, newSchema, new ArrayList<ColumnEntry>(), new ArrayList<String>());
    }

    /**
     * Reads the table's column names from the metadata of a query that returns no rows, then
     * compares them with the schema ignoring case, in both directions. The return value gives
     * adding priority over dropping. Example: the table has A and B and the schema has B and C, so
     * C is to add and A is to drop, and the result is 1. With no differences at all, the result is
     * 0.
     */
    int compareColumns(String tableName, ColumnCollection newSchema, List<ColumnEntry> columnsToAdd, List<String> columnsToDrop) throws Exception {
        openConnection();
        try {
            ResultSet infoSet = executeQueryWithType("SELECT * FROM " + _driver.quoteIdentifier(tableName) +
                    " WHERE 0=1", 2, null, LEVEL_DEBUG);
            List<String> remoteColumns = new ArrayList<String>();
            int numColumns = infoSet.getMetaData().getColumnCount();
            for (int i = 1; i <= numColumns; i++) {
                remoteColumns.add(infoSet.getMetaData().getColumnName(i));
            }
            infoSet.close();

            // Get the missing columns.
            for (ColumnEntry entry : newSchema.columns) {
                String columnName = entry.getColumnName();
                boolean bFound = false;
                for (int i = 0; i < remoteColumns.size(); i++) {
                    if (StringUtil.equalsIgnoreCase((String) remoteColumns.get(i), columnName)) {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound) {
                    columnsToAdd.add(entry);
                }
            }

            // Get the dropped columns.
            for (String remoteColumn : remoteColumns) {
                boolean bFound = false;
                for (ColumnEntry entry : newSchema.columns) {
                    if (StringUtil.equalsIgnoreCase(remoteColumn, entry.getColumnName())) {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound) {
                    columnsToDrop.add(remoteColumn);
                }
            }
        } finally {
            releaseConnection();
        }

        if (columnsToAdd.size() > 0) {
            return 1;
        }

        if (columnsToDrop.size() > 0) {
            return -1;
        }
        return 0;
    }

    private void dropColumn(String tableName, String columnName) throws Exception {
        addColumnStatement(tableName, columnName, null, true);
    }

    private void addColumn(String tableName, String columnName, String colTypeClause) throws Exception {
        addColumnStatement(tableName, columnName, colTypeClause, false);
    }

    /**
     * With bDrop true, only a debug message goes to the listener and no statement runs. An ADD
     * runs under the static schema lock with its own connection count, so concurrent sessions
     * never alter a table at the same time.
     */
    private void addColumnStatement(String tableName, String columnName, String colTypeClause, boolean bDrop) throws Exception {
        if (bDrop) {
            logMessage(LEVEL_DEBUG, "Column '" + columnName + "' is missing. This column will not be dropped from the database.");
        } else {
            String sql = "ALTER TABLE " + _driver.quoteIdentifier(tableName) + " ADD " + _driver.quoteIdentifier(columnName) + " " + colTypeClause;
            logMessage(3, sql);
            synchronized (schemaLock) {
                openConnection();
                try {
                    runUpdate(sql, (List<QueryParameter>) null);
                } finally {
                    releaseConnection();
                }
            }
        }
    }

    /**
     * Messages go only to the session listener, which is null outside a cache() session. At other
     * times, including during table creation, messages sent here are dropped.
     */
    private void logMessage(int errorLevel, String message) throws DataException {
        if (_listener != null) {
            _listener.logInfo(errorLevel, message);
        }
    }

    /**
     * Deletes every row of the current cache table with a single DELETE. It is only allowed while
     * a session is active, and it is not counted towards the batch commits.
     */
    public void clearCache() throws Exception {
        assertNotInChangeSet();
        String sql = StringUtil.format("DELETE FROM {0}", _driver.quoteIdentifier(_cacheName));
        runUpdate(sql, new ArrayList<QueryParameter>());
    }

    /**
     * The existence check and the DROP both run under the static schema lock. tableExists adds and
     * releases its own connection count inside the one held here.
     */
    public void dropTable(String tableName) throws Exception {
        synchronized (schemaLock) {
            openConnection();
            try {
                if (tableExists(tableName)) {
                    String sql = "DROP TABLE " + _driver.quoteIdentifier(tableName);
                    runUpdate(sql, (List<QueryParameter>) null);
                }
            } finally {
                releaseConnection();
            }
        }
    }

    private void assertNotInChangeSet() throws Exception {
        if (StringUtil.isEmpty(_cacheName)) {
            throw ErrorFactory.create("EnsureChangeSetException", "Can only modify cache while in a change set that is active");
        }
    }

    /**
     * Commits partway through a session once the batch counter reaches the options' timeout value.
     * With a value of 3, the first three calls raise the count to 3, and the fourth commits,
     * resets to 0 and counts itself as 1. A value of 0 or less turns off intermediate commits.
     */
    private void countTransaction() throws Exception {
        if (!_noTransactions && _options.getTimeout() > 0) {
            if ((_batchCount) >= _options.getTimeout()) {
                _driver.commit();
                log("Submitting Transaction: ", LEVEL_WARN);
                _driver.setAutoCommit(false);
                _batchCount = 0;
            }
            _batchCount++;
        }
    }

    /**
     * The listener is told about the row before the session check, so it can see a row whose write
     * then fails because no session is active. getParameters is read after getInsertStatement,
     * which suggests it holds the values bound for that row.
     */
    public void insertRow(ResultSet resultRow) throws Exception {
        if (_listener != null) {
            _listener.logInsert(_cacheName, resultRow);
        }

        assertNotInChangeSet();
        countTransaction();

        PreparedStatement updateStmt = _statements.getInsertStatement(resultRow);
        List<QueryParameter> parameters = _statements.getParameters();
        runPreparedUpdate(updateStmt, _statements.getInsertSql(), parameters);
    }

    public void updateRow(ResultSet resultRow) throws Exception {
        if (_listener != null) {
            _listener.logUpdate(_cacheName, resultRow);
        }

        assertNotInChangeSet();
        countTransaction();

        PreparedStatement updateStmt = _statements.getUpdateStatement(resultRow);
        List<QueryParameter> parameters = _statements.getParameters();
        runPreparedUpdate(updateStmt, _statements.getUpdateSql(), parameters);
    }

    /**
     * Runs the statement that StatementCache builds for the row as a query and reports whether
     * that query returned at least one row. When no statement is available, it returns false. It
     * logs at level 5, which is LEVEL_DEBUG + 1.
     */
    private boolean tryDeleteRow(ResultSet resultRow) throws Exception {
        boolean bUseBatch = false;
        PreparedStatement stmt = _statements.getDeleteStatement(resultRow);
        if (stmt == null) {
            return bUseBatch;
        }

        List<QueryParameter> parameters = _statements.getParameters();
        String sql = _statements.getDeleteSql();
        runPreparedBatch(stmt, sql, 0, parameters, LEVEL_DEBUG + 1);
        bUseBatch = _driver.nextRow();
        return (bUseBatch);
    }

    /**
     * When the change statement returns a result set, the statement counts as one changed row if
     * it returns any row. The results are closed before this returns 1 or 0. Otherwise the
     * driver's update count is returned. The listener receives this as an update.
     */
    private int executeRowChange(ResultSet resultRow) throws Exception {
        if (_listener != null) {
            _listener.logUpdate(_cacheName, resultRow);
        }

        assertNotInChangeSet();
        countTransaction();

        PreparedStatement updateStmt = _statements.getChangeStatement(resultRow);
        List<QueryParameter> parameters = _statements.getParameters();

        if (_statements.returnsResultSet()) {
            runPreparedBatchDefault(updateStmt, _statements.getChangeSql(), 0, parameters);
            boolean bSuccess = _driver.nextRow();

            _driver.closeResults();
            return (bSuccess) ? (1) : (0);
        }

        return runPreparedUpdate(updateStmt, _statements.getChangeSql(), parameters);
    }

    public String translateSql(ColumnIndex columnIndex) throws Exception {
        return _driver.translate(columnIndex);
    }

    public void executeForTable(String tableName, String query) throws Exception {
        openConnection();
        try {
            runUpdate(_driver.buildCommand(tableName, query), (List<QueryParameter>) null);
        } finally {
            releaseConnection();
        }
    }

    /**
     * Upsert: when the lookup in tryDeleteRow finds a row, the row is changed in place; otherwise
     * it is inserted. Both paths call assertNotInChangeSet again and count one batch step each.
     */
    public void saveRow(ResultSet resultRow) throws Exception {
        assertNotInChangeSet();

        if (tryDeleteRow(resultRow)) {
            executeRowChange(resultRow);
        } else {
            insertRow(resultRow);
        }
    }

    /**
     * Counts table names that start with "asys_table" ignoring case. Both asys_tables and
     * asys_tablecolumns match, so at least two such tables are needed for true. Any error while
     * listing tables gives false.
     */
    public boolean hasAsysTables() throws SQLException {
        try {
            openConnection();
            String[] tables = _driver.getTableNames();
            int numTables = 0;
            for (int i = 0; i < tables.length; i++) {
                if (tables[i].toLowerCase().startsWith("asys_table")) {
                    numTables++;
                }
            }
            if (numTables >= 2) {
                return (true);
            }
        } catch (Exception e) {
            return (false);
        } finally {
            releaseConnection();
        }
        return (false);
    }

    /**
     * Recreates all six asys_* tables, dropping any that already exist, so the metadata stored in
     * them is lost. Holding one connection count for the whole sequence keeps the driver open
     * between the tables.
     */
    public void createSystemTables() throws Exception {
        openConnection();
        try {
            createTablesTable();
            createTableColumnsTable();
            createProceduresTable();
            createProcedureParametersTable();
            createConstraintsTable();
            createColumnConstraintsTable();
        } finally {
            releaseConnection();
        }
    }

    /**
     * columns holds pairs of a name followed by its SQL type, so the loop steps by 2. Example:
     * {"Id", t, "Name", t} gives (Id t, Name t, PRIMARY KEY (Id)). An odd-length array would
     * overrun on its last name. Each table always gets a single-column primary key.
     */
    private void createSystemTable(String tableName, String[] columns, String pkColumn) throws Exception {
        openConnection();
        try {
            List<QueryParameter> parameters = new ArrayList<QueryParameter>();
            if (tableExists(tableName)) {
                String sql = "DROP TABLE " + _driver.quoteIdentifier(tableName);
                runUpdate(sql, parameters);
            }

            StringBuilder sb = new StringBuilder("CREATE TABLE ");
            sb.append(_driver.quoteIdentifier(tableName)).append(" (");

            for (int i = 0; i < columns.length; i += 2) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(_driver.quoteIdentifier(columns[i])).append(" ").append(columns[i + 1]);
            }
            sb.append(", PRIMARY KEY (").append(_driver.quoteIdentifier(pkColumn)).append("))");
            log("Running command: " + sb.toString(), LEVEL_WARN);
            runUpdate(sb.toString(), parameters);
            log("Command completed successfully: " + sb.toString(), LEVEL_WARN);
        } finally {
            releaseConnection();
        }
    }

    private void createColumnConstraintsTable() throws Exception {
        String strType = _driver.getTypeName("string", 200);
        String[] columns = new String[] { "Id", strType, "ConstraintId", strType, "ColumnId", strType };
        // The key here is ConstraintId, which in this class's inserts is the pk_ name that also
        // serves as each row's Id.
        createSystemTable("asys_constraintcolumns", columns, "ConstraintId");
    }

    private void createConstraintsTable() throws Exception {
        String strType = _driver.getTypeName("string", 200);
        String strType2 = _driver.getTypeName("string", 40);
        String[] columns = new String[] { "Id", strType, "TableName", strType, "ConstraintName", strType, "ConstraintType", strType2 };
        createSystemTable("asys_constraints", columns, "Id");
    }

    private void createProcedureParametersTable() throws Exception {
        String strType = _driver.getTypeName("string", 200);
        String strType2 = _driver.getTypeName("string", 10);
        String intType = _driver.getTypeName("int", 0);
        String[] columns = new String[] { "Id", strType, "ProcedureName", strType, "ParameterName", strType, "Ordinal", intType, "Direction", strType2,
                "DataType", strType, "Scale", intType };
        createSystemTable("asys_procedureparameters", columns, "Id");
    }

    private void createProceduresTable() throws Exception {
        String strType = _driver.getTypeName("string", 200);
        String[] columns = new String[] { "Id", strType, "ProcedureName", strType, "ProcedureType", strType };
        createSystemTable("asys_procedures", columns, "Id");
    }

    private void createTableColumnsTable() throws Exception {
        String strType = _driver.getTypeName("string", 200);
        String intType = _driver.getTypeName("int", 0);
        String[] columns = new String[] { "Id", strType, "TableName", strType, "ColumnName", strType, "Ordinal", intType, "IsNullable", intType, "DataType",
                strType, "IsDbGenerated", intType, "IsOwnedByDB", intType, "Scale", intType };
        createSystemTable("asys_tablecolumns", columns, "Id");
    }

    private void createTablesTable() throws Exception {
        String strType = _driver.getTypeName("string", 200);
        String[] columns = new String[] { "Id", strType, "TableName", strType, "TableType", strType, "CatalogName", strType, "SchemaName", strType };
        createSystemTable("asys_tables", columns, "Id");
    }

    /**
     * Holds one connection count across the table row, every column row and the key rows. Each
     * nested helper then only raises the count and lowers it again, instead of closing and
     * reopening the driver.
     */
    public void registerTable(String tableName, boolean isView, List<SchemaRow> columns) throws Exception {
        try {
            openConnection();
            String type = isView ? "VIEW" : "TABLE";
            registerTableRow(tableName, type);
            for (SchemaRow row : columns) {
                registerColumn(tableName, row);
            }
            registerPrimaryKeys(tableName, columns);
        } finally {
            releaseConnection();
        }
    }

    /**
     * Adds the driver's table prefix directly in front of the name, with no separator.
     */
    private String qualifyName(String objName) {
        String prefix = _driver.getTablePrefix();
        return prefix + objName;
    }

    /**
     * Each primary-key column gets its own constraint, named "pk_<table>_<column>". For example,
     * table Orders and column OrderId give "pk_Orders_OrderId". That name fills both the Id and
     * ConstraintName columns of asys_constraints, and both the Id and ConstraintId columns of
     * asys_constraintcolumns, next to the column's schema Id.
     */
    private void registerPrimaryKeys(String tableName, List<SchemaRow> columns) throws Exception {
        openConnection();
        try {
            List<SchemaRow> primaryKeys = new ArrayList<SchemaRow>();
            for (SchemaRow column : columns) {
                if (SchemaUtils.isPrimaryKey(column)) {
                    primaryKeys.add(column);
                }
            }

            if (primaryKeys.size() > 0) {
                for (SchemaRow pkColumn : primaryKeys) {
                    String columnName = SchemaUtils.getColumnName(pkColumn);
                    String sql = "INSERT INTO asys_constraints VALUES (?, ?, ?, 'PRIMARY KEY')";
                    List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
                    String constraintName = "pk_" + tableName + "_" + columnName;
                    queryParameters.add(new QueryParameter(Types.VARCHAR, constraintName));
                    queryParameters.add(new QueryParameter(Types.VARCHAR, tableName));
                    queryParameters.add(new QueryParameter(Types.VARCHAR, constraintName));
                    runUpdate(sql, queryParameters);

                    queryParameters.clear();
                    sql = "INSERT INTO asys_constraintcolumns VALUES (?, ?, ?)";
                    queryParameters.add(new QueryParameter(Types.VARCHAR, constraintName));
                    queryParameters.add(new QueryParameter(Types.VARCHAR, constraintName));
                    queryParameters.add(new QueryParameter(Types.VARCHAR, SchemaUtils.getId(pkColumn)));
                    runUpdate(sql, queryParameters);
                }
            }
        } finally {
            releaseConnection();
        }
    }

    /**
     * The type name is matched ignoring case but replaced in lower case, so "Decimal" is stored as
     * "double" and "BOOL" as "boolean". Any other type is stored as given. The parameters follow
     * the column order of asys_tablecolumns, from Id through to Scale.
     */
    private void registerColumn(String tableName, SchemaRow row) throws Exception {
        openConnection();
        try {
            String sql = "INSERT INTO asys_tablecolumns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            String type = SchemaUtils.getDataType(row);
            String lowerType = type.toLowerCase();
            if (lowerType.equals("bool")) {
                type = "boolean";
            }
            
            if (lowerType.equals("decimal")) {
                type = "double";
            }
            
            List<QueryParameter> parameters = new ArrayList<QueryParameter>();
            parameters.add(new QueryParameter(Types.VARCHAR, SchemaUtils.getId(row)));
            parameters.add(new QueryParameter(Types.VARCHAR, tableName));
            parameters.add(new QueryParameter(Types.VARCHAR, SchemaUtils.getColumnName(row)));
            parameters.add(new QueryParameter(Types.INTEGER, (Object) SchemaUtils.getOrdinal(row)));
            parameters.add(new QueryParameter(Types.INTEGER, (Object) SchemaUtils.isNullable(row)));
            parameters.add(new QueryParameter(Types.VARCHAR, type));
            parameters.add(new QueryParameter(Types.INTEGER, (Object) SchemaUtils.isDbGenerated(row)));
            parameters.add(new QueryParameter(Types.INTEGER, (Object) SchemaUtils.isOwnedByDb(row)));
            parameters.add(new QueryParameter(Types.INTEGER, (Object) SchemaUtils.getScale(row)));
            runUpdate(sql, parameters);
        } finally {
            releaseConnection();
        }
    }

    /**
     * The table name serves as both the row Id and TableName. The catalog and schema columns are
     * given fixed strings rather than values taken from the table.
     */
    private void registerTableRow(String tableName, String type) throws Exception {
        openConnection();
        try {
            String sql = "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)";
            List<QueryParameter> parameters = new ArrayList<QueryParameter>();
            parameters.add(new QueryParameter(Types.VARCHAR, tableName));
            parameters.add(new QueryParameter(Types.VARCHAR, tableName));
            parameters.add(new QueryParameter(Types.VARCHAR, type));
            parameters.add(new QueryParameter(Types.VARCHAR, "ExampleVendor"));
            parameters.add(new QueryParameter(Types.VARCHAR, "MySQL"));
            runUpdate(sql, parameters);
        } finally {
            releaseConnection();
        }
    }

    /**
     * The procedure row is inserted before its parameters, all within one connection count.
     */
    public void registerProcedure(String procedureName, List<SchemaRow> parameters) throws Exception {
        openConnection();
        try {
            registerProcedureRow(procedureName, "PROCEDURE");
            for (SchemaRow param : parameters) {
                registerProcedureParameter(procedureName, param);
            }
        } finally {
            releaseConnection();
        }
    }

    /**
     * Every value comes from the row's own keys, bound in the column order of
     * asys_procedureparameters.
     */
    private void registerProcedureParameter(String procedureName, SchemaRow param) throws Exception {
        openConnection();
        try {
            String sql = "INSERT INTO asys_procedureparameters VALUES (?,?,?,?,?,?,?)";
            List<QueryParameter> parameters = new ArrayList<QueryParameter>();
            parameters.add(new QueryParameter(Types.VARCHAR, param.get("Id")));
            parameters.add(new QueryParameter(Types.VARCHAR, param.get("ProcedureName")));
            parameters.add(new QueryParameter(Types.VARCHAR, param.get("ParameterName")));
            parameters.add(new QueryParameter(Types.INTEGER, param.get("Ordinal")));
            parameters.add(new QueryParameter(Types.VARCHAR, param.get("Direction")));
            parameters.add(new QueryParameter(Types.VARCHAR, param.get("DataType")));
            parameters.add(new QueryParameter(Types.INTEGER, param.get("Scale")));
            runUpdate(sql, parameters);
        } finally {
            releaseConnection();
        }
    }

    /**
     * Like the table row, the procedure name serves as both the Id and ProcedureName.
     */
    private void registerProcedureRow(String procedureName, String type) throws Exception {
        openConnection();
        try {
            String sql = "INSERT INTO asys_procedures VALUES (?, ?, ?)";
            List<QueryParameter> parameters = new ArrayList<QueryParameter>();
            parameters.add(new QueryParameter(Types.VARCHAR, procedureName));
            parameters.add(new QueryParameter(Types.VARCHAR, procedureName));
            parameters.add(new QueryParameter(Types.VARCHAR, type));
            runUpdate(sql, parameters);
        } finally {
            releaseConnection();
        }
    }

    /**
     * Does nothing when no logger has been set. The level is passed on as given, with no filtering
     * done here.
     */
    public void log(String strMessage, int errorLevel) {
        if (logger != null) {
            logger.logMessage(strMessage, errorLevel);
        }
    }

}
