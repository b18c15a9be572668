/*
 * Holds one connection's settings in a table keyed by lowercased names, and answers table, view,
 * procedure and column metadata by running .rsd/.rsb resource scripts through a provider, either
 * from the location folder or from an embedded schema definition. Metadata lookups check static
 * MetadataCache objects keyed by cacheKey first, then an optional JDBC cache database (embedded
 * Derby by default), and only then run system scripts such as sys_tables, sys_tablecolumns and
 * sys_sps, writing results back to both caches. open() must run first: it loads profile, runtime
 * and dynamic settings in a fixed order, creates the provider, derives cacheKey and registers the
 * instance in ConnectionPool; executeRequest calls open() itself when no provider exists yet.
 * Change-log callbacks append SQL statements to a temporary file between beginChangeSet and
 * endChangeSet, paging follows rows@next tokens through NextPage, and transaction verbs go to
 * sys_transaction.
 */
package DalriNex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Connection2 implements CacheListener, CacheLogger {
    /**
     * Fallback cache driver: getCacheDriver returns it when neither cachedriver nor cacheprovider
     * is set, and only with this driver does getCacheConnectionString build a jdbc:derby URL on
     * its own.
     */
    public static final String DERBY_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
    /**
     * Created by open() only when a cache connection string resolves to a non-empty value;
     * processRows reads its driver, so client-side filtering needs it, and closeResources
     * disconnects it.
     */
    CacheSession primaryCache = null;
    CacheSession secondaryCache = null;
    /**
     * Receives every table, view and procedure in cacheAllSchemas; while it is null that method
     * does nothing.
     */
    CacheSession metadataSession = null;
    /**
     * Per-connection Derby database built by createTempDatabase and disconnected in
     * closeResources.
     */
    CacheSession tempDatabase = null;
    TableSource tableSource = null;
    /**
     * Open only between beginChangeSet and endChangeSet; the log writers skip their work while it
     * is null, and endChangeSet always sets it back to null.
     */
    BufferedWriter changeLog = null;
    /**
     * Built in open() when the QueryProcessor driver setting is non-empty; testConnection returns
     * at once while it exists, and resetConnectionState stops it.
     */
    AbstractQueryProcessor queryProcessor = null;
    QueryCache queryCache = null;
    /**
     * Static lock shared by every instance: it guards metadataCaches, keyLocks and
     * connectionCounter, and queryTableSchema holds it for its whole run, so table listings from
     * all connections run one at a time.
     */
    private static final Object cacheLock = new Object();
    /**
     * One lock object per uppercased table name, created on first use and never removed;
     * getColumns synchronizes on it, so column lookups for the same table wait on each other
     * across all instances while different tables proceed in parallel.
     */
    private static Hashtable<String, Object> keyLocks = new Hashtable<String, Object>();
    /**
     * Property keys are all lowercase because putProperty lowercases and strips whitespace from
     * every key before storing it, so these names match stored entries directly.
     */
    public static final String FEED_KEY = "feed";
    public static final String RSB_FOLDER_KEY = "rsbfolder";
    public static final String RSB_SCRIPT_KEY = "rsbscript";
    public static final String CACHE_PARTIAL_KEY = "cachepartial";
    public static final String CACHE_METADATA_KEY = "cachemetadata";
    public static final String ALLOW_CUSTOM_FUNCTIONS_KEY = "allowcustomfunctions";
    public static final String STORES_UPPERCASE_KEY = "storesuppercaseidentifiers";
    public static final String STORES_LOWERCASE_KEY = "storeslowercaseidentifiers";
    public static final String ENFORCE_PRIMARY_KEYS_KEY = "enforceprimarykeys";
    public static final String CACHE_AUTOCOMMIT_KEY = "cacheautocommit";
    public static final String CACHE_TRANSACTION_SIZE_KEY = "cachetransactionsize";
    public static final String CACHE_COMMAND_TIMEOUT_KEY = "cachecommandtimeout";
    public static final String REPLACE_INVALID_DATES_KEY = "replaceinvaliddateswithnull";
    public static final String ENABLE_MULTIPLE_SYNCS_KEY = "enablemultiplesyncs";
    public static final String SUPPORT_ENHANCED_SQL_KEY = "supportenhancedsql";
    public static final String PRELOAD_DATA_LOCATION_KEY = "preloaddatalocation";
    public static final String REPLICATION_LOG_FOLDER_KEY = "replicationlogfolder";
    public static final String DEFAULT_COLUMN_SIZE_KEY = "defaultcolumnsize";
    public static final String REPORT_INVALID_TYPE_KEY = "reportinvalidtypeasnull";
    public static final String CATALOG_KEY = "catalog";
    public static final String SCHEMA_KEY = "schema";
    public static final String PROFILE_KEY = "profile";
    public static final String ALLOW_READONLY_COLUMNS_KEY = "allowreadonlycolumnsinupdate";
    public static final String APPLICATION_SETTINGS_KEY = "applicationsettings";
    public static final String PROFILE_SETTINGS_KEY = "profilesettings";
    public static final String MAX_LOG_FILE_SIZE_KEY = "maxlogfilesize";
    public static final String USER_CONNECTION_KEY = "_userconnection";
    /**
     * initSystemCatalog stores this same literal as the catalog when sys_catalogs yields no row.
     */
    public static final String DEFAULT_CATALOG = "Examplesoft";
    public static final String CLIENT_CULTURE_KEY = "ClientCulture";
    public static final String CULTURE_KEY = "culture";
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public static final int MODE_ZERO = 0;
    public static final int MODE_TWO = 2;
    /**
     * The isolation constants are the values setIsolationLevel accepts; ISOLATION_UNSET is handled
     * like ISOLATION_REPEATABLE_READ, and any other value is rejected as unsupported.
     */
    public static final int ISOLATION_UNSET = -1;
    public static final int OPTION_16 = 16;
    public static final int ISOLATION_READ_UNCOMMITTED = 256;
    public static final int ISOLATION_READ_COMMITTED = 4096;
    public static final int ISOLATION_REPEATABLE_READ = 65536;
    public static final int ISOLATION_SERIALIZABLE = 1048576;
    public static final int OPTION_16M = 16777216;
    public static final int DEFAULT_TIMEOUT_SECONDS = 7200;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_TWO_ALT = 2;
    /**
     * Source of the per-instance _userconnection id; nextConnectionId reads and increments it
     * under cacheLock, so two instances never receive the same number.
     */
    private static long connectionCounter = 1L;
    /**
     * Subfolder name that resolveCacheLocation appends to the location's directory to place the
     * default Derby cache.
     */
    private String cacheSubfolder = "cache";
    /**
     * Pending paging state: setNextPage records the next rows@next token here, and fetchNextPage
     * and refreshRows consume it.
     */
    NextPage nextPage = null;
    /**
     * Starts at 15 and keeps it whenever the timeout property is missing or parsing throws,
     * because the exception is swallowed; for timeout "abc" the result is 15.
     */
    public int getTimeout() {
        int timeout = 15;
        try
        {
            timeout = ValueParser.parseInt(getProperty("timeout"));
        }
        catch (Exception err)
        {

        }
        return timeout;
    }
    /**
     * Created by initProvider during open(); executeRequest opens the connection when it is still
     * null and resets it before and after each request.
     */
    MySqlDataProvider provider;
    private SchemaType schemaType = null;
    private boolean connected = false;
    private int retryCount = 0;
    private boolean flatProcedureResults = false;
    private boolean defaultCacheLocation = false;
    private SchemaRow lastSchemaRow = null;
    /**
     * Stays empty until open() sets it to buildConnectionString(true); putProperty rebuilds it
     * only once it is non-empty, so changing a property after open moves this connection to
     * another metadata cache and query cache key.
     */
    private String cacheKey = "";
    private QueryResultSet currentResultSet = null;
    private String userConnectionKey = null;
    /**
     * Keys are lowercased and whitespace-free when written through putProperty;
     * resetConnectionState replaces the whole table with an empty one.
     */
    private Hashtable<String, String> connectionProperties = new Hashtable<String, String>();
    private List<SchemaRow> lastResults = null;
    /**
     * Static metadata caches shared by every instance whose lowercased cacheKey matches, so two
     * connections with identical key-relevant settings see each other's cached tables and columns.
     */
    static Hashtable<String, MetadataCache> metadataCaches = new Hashtable<String, MetadataCache>();
    /**
     * Per-instance cache used together with the static one when schemaCacheDuration is 0; its
     * entries are read and expired with a fixed 7200-second age.
     */
    MetadataCache sharedCache = new MetadataCache();
    public String lastResultsKey = null;
    private ResultSet lastResultSet = null;
    private ResultSet lastKeyResultSet = null;
    /**
     * -1 until setResultCount stores a real count.
     */
    private int resultCount = -1;
    /**
     * Query being executed: executeCall hands it each request's inputs, executeRequest adds it as
     * a script handler, getColumns records columns into it, and fetchNextPage swaps it for the
     * page's stored query.
     */
    public QueryContext activeQuery;
    public ExtraScriptHandler extraHandler1;
    public OptionalScriptHandler extraHandler2;
    public static String CONNECTION_OBJECT_KEY = "connectionobject";
    public static String CONNECTION_UID_KEY = "connectionuid";
    public String locationOverride;
    String pathHint;
    String pathHint2;
    /**
     * Paging threshold checked after each table-data request; -1 turns the check off.
     */
    public int rowLimit = -1;
    public boolean hasMorePages = false;
    /**
     * startTime, pageStartTime and rowsReturned feed the elapsed times and totals written by
     * updateProgress; executeRequest resets pageStartTime on each request.
     */
    public long startTime;
    public long pageStartTime;
    public long rowsReturned = 0L;
    /**
     * Not read by the methods in this class.
     */
    public int fetchMode = 2;
    /**
     * Timestamp that names the current change-set log file; beginChangeSet sets it and
     * endChangeSet rebuilds the same .log.tmp path from it, so it must not change between the two
     * calls.
     */
    private String changeSetStamp = "";
    private String sessionTag = null;
    /**
     * Lowercased type names read once from ignoretypes; later changes to that property are not
     * picked up.
     */
    private ArrayList<String> ignoredTypes = null;
    /**
     * -1 means maxprecision has not been read yet, 0 means no override; resolveColumnSize fills it
     * on first use.
     */
    private int cachedMaxPrecision = -1;
    private String lastKey = null;
    private String edition = null;
    /**
     * Both tables are keyed by uppercased column name and emptied at the start of every
     * bindQueryParams call, so they only describe the last bound query.
     */
    private Hashtable<String, ParameterBinder> boundParameters = new Hashtable<String, ParameterBinder>();
    private Hashtable<String, Term> constantTerms = new Hashtable<String, Term>();
    /**
     * Loaded lazily by getSchemaDefinition and cleared by disposeConnection, so a reopened
     * connection reloads the definition for its current schema.
     */
    private ScriptSource scriptSource;
    FunctionRegistry functionRegistry = null;
    NullBehavior emptyValueMode = NullBehavior.EMPTY_DEFAULT;
    NullBehavior nullValueMode = NullBehavior.NULL_DEFAULT;
    /**
     * Identity under which open() registers this instance in ConnectionPool and disposeConnection
     * removes it.
     */
    String instanceKey = KeyGenerator.newKey();
    OAuthSession oauthSession = null;
    private String logHandle = null;
    /**
     * -1 until open() or setQueryCache sets it; a positive value attaches the shared QueryCache
     * for cacheKey.
     */
    int queryCacheSize = -1;
    /**
     * Age limit, in seconds, handed to the static metadata cache; open() replaces it with
     * schemacacheduration, and 0 switches reads to the per-instance sharedCache.
     */
    int schemaCacheDuration = 3600;
    /**
     * Set only by the static connect factory.
     */
    boolean isolatedCopy = false;
    private static Hashtable<String, Class> driverClasses = null;
    private LogCallback logCallback = null;
    private ValueCallback valueCallback = null;
    /**
     * Reads the id once and keeps it; the constructor stores one through setProperty, so this is
     * normally non-null, and later edits of the property are not seen here.
     */
    private String getUserConnectionKey() {
        if (userConnectionKey == null)
        {
            userConnectionKey = getProperty("_userconnection");
        }
        return userConnectionKey;
    }

    public boolean isUpperCaseIdentifiers() {
        return getBooleanProperty("UpperCaseIdentifiers", false);
    }

    /**
     * Decides which properties take part in cacheKey. With CacheKeyProperties configured, the
     * lowercased name is searched as a substring of that list, so list "location,user" accepts
     * "user"; without it, every property except schemacacheduration and other is included.
     */
    private boolean isCacheKeyProperty(String propName) {
        boolean isCacheKey = false;
        String propList = DriverConfig.PROPERTIES.getValue("CacheKeyProperties");
        if (!StringUtil.isEmpty(propList))
        {
            if (propList.indexOf(propName.toLowerCase()) != -1)
            {
                isCacheKey = true;
            }
        }
        else
        {
            if (!propName.toLowerCase().equals("schemacacheduration") && !propName.toLowerCase().equals("other"))
            {
                isCacheKey = true;
            }
        }
        return isCacheKey;
    }

    /**
     * Only for decimal, double and float with both values present: a scale larger than the
     * precision becomes precision minus one, e.g. precision "10" and scale "12" give "9". Every
     * other case returns null, so callers pass no scale; a non-numeric value throws
     * InvalidConnectionProperty.
     */
    private String validateScale(String precision, String scale, String type) throws DataException {
        String validScale = null;
        String exMsg = "Invalid schema configuration: The scale and size (precision) must be numeric.";
        if ((scale != null) && (!scale.equals("")) && (precision != null) && (!precision.equals("")))
        {
            String tmpType = type.toLowerCase();
            if ((tmpType.equals("decimal")) || (tmpType.equals("double")) || (tmpType.equals("float")))
            {
                try
                {
                    int scaleAsInt = ValueParser.parseInt(scale);
                    int sizeAsInt = ValueParser.parseInt(precision);
                    if (scaleAsInt > sizeAsInt)
                    {
                        validScale = "" + (sizeAsInt - 1);
                    }
                    else
                    {
                        validScale = "" + scale;
                    }
                }
                catch (Exception e)
                {
                    throw ErrorFactory.create("InvalidConnectionProperty", exMsg, new Object[0]);
                }
            }
        }
        return validScale;
    }

    /**
     * Gives string columns with an empty or non-positive size the default column size, e.g. type
     * "string" and size "" give "2000" unless defaultcolumnsize is set; a non-numeric size is left
     * as it is because the parse exception is swallowed.
     */
    private String resolveColumnSize(String currentSize, String type) throws DataException {
        String size = currentSize;
        try
        {
            int sizePrecision = 0;
            if ((size != null) && (size.length() > 0))
            {
                sizePrecision = Integer.parseInt(size);
            }
            if (sizePrecision <= 0)
            {
                String tmpType = type;
                if (tmpType.equalsIgnoreCase("string"))
                {
                    int defaultColumnSize = getDefaultColumnSize();
                    size = "" + defaultColumnSize;
                }
            }
        }
        catch (Exception err)
        {

        }
        // maxprecision is parsed once per instance; when it is positive it replaces the size of
        // every decimal, double and float column, e.g. maxprecision "18" makes a size of "38"
        // become "18".
        if (cachedMaxPrecision == -1)
        {
            String maxPrecision = getProperty("maxprecision");
            cachedMaxPrecision = 0;
            if ((maxPrecision != null) && (!maxPrecision.equals("")))
            {
                try
                {
                    cachedMaxPrecision = ValueParser.parseInt(maxPrecision);
                }
                catch (Exception e)
                {
                    throw ErrorFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Max Precision. It requires an integer. The following value was provided: {0}.", new Object[]
                    { maxPrecision });
                }
            }
        }
        if ((cachedMaxPrecision > 0) &&
                ((type.toLowerCase().equals("decimal")) || (type.toLowerCase().equals("double")) || (type.toLowerCase().equals("float"))))
        {
            size = "" + cachedMaxPrecision;
        }

        return size;
    }

    /**
     * Maps types listed in the ignoretypes property to "string" by case-insensitive comparison,
     * e.g. ignoretypes "date,time" turns a "Date" column into "string"; the list is split and
     * cached on first call, and a split failure throws InvalidConnectionProperty.
     */
    private String applyIgnoredTypes(String rsbType) throws DataException {
        String type = rsbType;
        if (ignoredTypes == null)
        {
            ignoredTypes = new ArrayList();
            String ignore = getProperty("ignoretypes");
            if ((ignore != null) && (!ignore.equals("")))
            {
                ignore = ignore.toLowerCase();
                try
                {
                    String[] ignoreTemp = StringUtil.splitChar(ignore, false, ',');
                    for (int i = 0; i < ignoreTemp.length; i++)
                    {
                        ignoredTypes.add(ignoreTemp[i]);
                    }
                }
                catch (Exception e)
                {
                    throw ErrorFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].", new Object[]
                    { ignore });
                }
            }
        }
        if ((ignoredTypes.size() > 0) && (ignoredTypes.contains(rsbType.toLowerCase())))
        {
            type = "string";
        }
        return type;
    }

    /**
     * Lowercases the key and creates the cache on demand under cacheLock, so concurrent callers
     * with the same key always receive the same MetadataCache object.
     */
    private static MetadataCache getMetadataCache(String cacheKey) {
        cacheKey = cacheKey.toLowerCase();
        MetadataCache res = null;
        synchronized (cacheLock)
        {
            res = (MetadataCache)metadataCaches.get(cacheKey);
            if (res == null)
            {
                res = new MetadataCache();
                metadataCaches.put(cacheKey, res);
            }
        }
        return res;
    }

    private void removeMetadataCache(String cacheKey) {
        cacheKey = cacheKey.toLowerCase();
        synchronized (cacheLock)
        {
            metadataCaches.remove(cacheKey);
        }
    }

    /**
     * Holds cacheLock while expiring: every static cache gets the given timeout when it is
     * positive, and this instance's sharedCache is always expired with 7200 seconds.
     */
    private void clearCaches(int timeoutSeconds) {
        MetadataCache cache = null;
        synchronized (cacheLock)
        {
            if (timeoutSeconds > 0)
            {
                for (String key : metadataCaches.keySet())
                {
                    cache = (MetadataCache)metadataCaches.get(key);
                    cache.expire(timeoutSeconds);
                }
            }
            sharedCache.expire(7200);
        }
    }

    /**
     * Produces a text dump with the number of static caches, then one "CONN [key]" section per
     * cache followed by that cache's own dump output.
     */
    static String dumpMetadataCache() {
        StringBuffer buffer = new StringBuffer();
        MetadataCache cache = null;
        buffer.append("[MetaData Cache Dump Begin], Total: " + metadataCaches.keySet().size()).append("\n");
        for (String key : metadataCaches.keySet())
        {
            buffer.append("\n").append("CONN [" + key + "]");
            cache = (MetadataCache)metadataCaches.get(key);
            buffer.append(cache.dump());
        }
        buffer.append("[MetaData Cache Dump End]");
        return buffer.toString();
    }

    /**
     * Reads from the static cache with the configured age, or from sharedCache with a fixed 7200
     * seconds when the duration is 0; a hit is returned as a copy, so callers can change the list
     * without touching the cached entries.
     */
    private List<SchemaRow> getCachedColumns(String cacheKey, String table, int schemaCacheDuration) {
        List<SchemaRow> columns = null;
        if (schemaCacheDuration != 0)
        {
            columns = getMetadataCache(cacheKey).getColumns(table.toUpperCase(), schemaCacheDuration);
        }
        else
        {
            columns = sharedCache.getColumns(table.toUpperCase(), 7200);
        }
        if (columns != null)
        {
            columns = SchemaUtils.copyColumns(columns);
            logMessage("Retrieved " + columns.size() + " cached columns of the table " + table + ".", 5);
        }
        return columns;
    }

    /**
     * Only tables and views are cached; other object types and an empty name always return null. A
     * hit is returned as a new row built from a clone of the cached item, keeping the cached row
     * unchanged.
     */
    private SchemaRow getCachedTable(String cacheKey, String table, ObjectType type, int schemaCacheDuration) {
        if ((table == null) || (table.length() <= 0))
        {
            return null;
        }
        SchemaRow tableRow = null;
        if (type == ObjectType.ST_TABLE)
        {
            if (schemaCacheDuration != 0)
            {
                tableRow = getMetadataCache(cacheKey).getTable(table.toUpperCase(), schemaCacheDuration);
            }
            else
            {
                tableRow = sharedCache.getTable(table.toUpperCase(), 7200);
            }
        }
        else if (type == ObjectType.ST_VIEW)
        {
            if (schemaCacheDuration != 0)
            {
                tableRow = getMetadataCache(cacheKey).getView(table, schemaCacheDuration);
            }
            else
            {
                tableRow = sharedCache.getView(table.toUpperCase(), 7200);
            }
        }
        if (tableRow != null)
        {
            ResultRowImpl res = (ResultRowImpl)tableRow;
            tableRow = new ResultRowImpl(RsbItem.cloneItem(res.getRow(), false));
        }
        return tableRow;
    }

    /**
     * Writes to the static cache in every case, and also to sharedCache when the duration is 0 so
     * the read path used for that setting finds the entry; empty lists and names are not cached.
     */
    private void cacheColumns(String cacheKey, String table, List<SchemaRow> columns, int schemaCacheDuration) {
        if ((columns == null) || (columns.size() == 0) || (table == null) || (table.length() == 0))
        {
            return;
        }
        getMetadataCache(cacheKey).putColumns(table.toUpperCase(), columns);
        if (schemaCacheDuration == 0)
        {
            sharedCache.putColumns(table.toUpperCase(), columns);
        }
        logMessage("Caching " + columns.size() + " columns of the table " + table + ".", 5);
    }

    /**
     * Same split as cacheColumns, keyed by uppercased name; object types other than table and view
     * are not cached.
     */
    private void cacheTable(String cacheKey, String table, SchemaRow tableRow, ObjectType type, int schemaCacheDuration) {
        if ((tableRow == null) || (table.length() == 0))
        {
            return;
        }
        MetadataCache cache = getMetadataCache(cacheKey);
        if (type == ObjectType.ST_TABLE)
        {
            cache.putTable(table.toUpperCase(), tableRow);
            if (schemaCacheDuration == 0)
            {
                sharedCache.putTable(table.toUpperCase(), tableRow);
            }
        }
        else if (type == ObjectType.ST_VIEW)
        {
            cache.putView(table.toUpperCase(), tableRow);
            if (schemaCacheDuration == 0)
            {
                sharedCache.putView(table.toUpperCase(), tableRow);
            }
        }
    }

    /**
     * Backtick quoting is chosen only when both the configured open and close quote are a
     * backtick; any other setting gives the default style.
     */
    public QuoteStyle getIdentifierQuote() {
        String quote = DriverConfig.PROPERTIES.getValue("IdentifierOpenQuote");
        String closeQuote = DriverConfig.PROPERTIES.getValue("IdentifierCloseQuote");
        if (StringUtil.equalsIgnoreCase("`", quote) && StringUtil.equalsIgnoreCase("`", closeQuote))
        {
            return QuoteStyle.BACKTICK;
        }
        return QuoteStyle.DEFAULT;
    }

    public void setTimeoutSeconds(int timeout) {
        putProperty("timeout", timeout + "");
    }

    /**
     * Never returns null: a missing location property becomes "".
     */
    public String getLocation2() {
        String location = resolveLocation(getProperty("location"));
        if (location == null)
        {
            location = "";
        }
        return location;
    }

    /**
     * When the schema equals the fixed default schema name, scripts live directly in the location;
     * any other schema name is joined onto the location as a subfolder through StringUtil.combine.
     */
    public String getFolder() {
        String schemaName = getSchema();
        String location = "";
        if (schemaName.equalsIgnoreCase("MySQL"))
        {
            location = getLocation2();
        }
        else
        {
            location = StringUtil.combine(getLocation2(), schemaName);
        }
        return location;
    }

    public String getLogFile() {
        String location = resolveLocation(getProperty("logfile"));
        if (location == null)
        {
            location = "";
        }
        return location;
    }

    /**
     * False unless normalizeschema is set and parses as true.
     */
    public boolean isNormalizeSchema() throws DataException {
        boolean normalizeSchema = false;
        if (!StringUtil.isEmpty(getProperty("normalizeschema")))
        {
            normalizeSchema = StringUtil.parseBool(getProperty("normalizeschema"), false);
        }
        return normalizeSchema;
    }

    public String getPseudoColumns() {
        return getProperty("PseudoColumns");
    }

    public void setPseudoColumns(String value) {
        putProperty("PseudoColumns", value);
    }

    private String expandTilde(String loc) {
        return null;
    }

    private String resolveLocation(String loc) {
        if ((loc != null) && (loc.length() > 0))
        {
            if (loc.charAt(0) == '~')
            {
                String newLoc = expandTilde(loc);
                if (newLoc != null)
                {
                    loc = newLoc;
                }
            }
        }
        return loc;
    }

    String getCanonicalFolder() throws Exception {
        String loc = getLocation2();
        if (loc != null)
        {
            return loc;
        }
        return new File(".").getCanonicalPath();
    }

    /**
     * Empty and absolute names come back unchanged. A relative name is first tried against the
     * working directory, taken when that path exists and ignoreCdLocation is set, or when it is a
     * directory; otherwise it is joined onto the folder of the running code's source location, and
     * any exception gives null.
     */
    String resolvePath(String fileName, boolean ignoreCdLocation) {
        try
        {
            if (StringUtil.isEmpty(fileName))
            {
                return fileName;
            }
            if (new File(fileName).isAbsolute())
            {
                return fileName;
            }
            String newPath = expandTilde(fileName);
            if (newPath != null)
            {
                return newPath;
            }
            String tempPath = StringUtil.combine(new File(".").getCanonicalPath(), fileName);
            if ((ignoreCdLocation) && (StringUtil.exists(tempPath)))
            {
                return tempPath;
            }
            if (StringUtil.isDirectory(tempPath))
            {
                return tempPath;
            }
            tempPath = "";
            try
            {
                // The decoded code-source path loses one leading slash or backslash and is cut at
                // its last '/' (character 47), leaving the containing folder.
                tempPath = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
                if ((tempPath.startsWith("\\")) || (tempPath.startsWith("/")))
                {
                    tempPath = tempPath.substring(1);
                }
                tempPath = tempPath.substring(0, tempPath.lastIndexOf(47));
            }
            catch (Exception e)
            {
                tempPath = "";
            }
            return StringUtil.combine(tempPath, fileName);
        }
        catch (Exception e)
        {

        }
        return null;
    }

    /**
     * Individual properties are applied first; a parse failure yields false or 0. cacheoptions is
     * then read as a comma list with all whitespace removed, case-insensitive, and each recognized
     * name can only switch a flag on, e.g. "AutoCommit, DropExisting" sets both; unknown names are
     * ignored.
     */
    private ConnectionOptions buildCacheOptions() {
        ConnectionOptions options = new ConnectionOptions();
        String storesUppercase = getStoresUppercaseIdentifiers();
        if ((storesUppercase != null) && (storesUppercase.length() > 0))
        {
            options.setStoresUppercase(parseBoolean(storesUppercase));
        }
        String storesLowercase = getStoresLowercaseIdentifiers();
        if ((storesLowercase != null) && (storesLowercase.length() > 0))
        {
            options.setStoresLowercase(parseBoolean(storesLowercase));
        }
        String transactionSize = getCacheTransactionSize();
        if ((transactionSize != null) && (transactionSize.length() > 0))
        {
            options.setTransactionSize(parseIntOrDefault(transactionSize, 0));
        }
        String commandTimeout = getCacheCommandTimeout();
        if ((commandTimeout != null) && (commandTimeout.length() > 0))
        {
            options.setCommandTimeout(parseIntOrDefault(commandTimeout, 0));
        }
        String enforcePrimaryKeys = getEnforcePrimaryKeys();
        if ((enforcePrimaryKeys != null) && (enforcePrimaryKeys.length() > 0))
        {
            options.setEnforcePrimaryKeys(parseBoolean(enforcePrimaryKeys));
        }
        else
        {
            // Without an enforceprimarykeys property the driver-wide EnforcePrimaryKeys setting,
            // when present, decides.
            String defaultEnforce = DriverConfig.PROPERTIES.getValue("EnforcePrimaryKeys");
            if ((defaultEnforce != null) && (defaultEnforce.length() > 0))
            {
                options.setEnforcePrimaryKeys(parseBoolean(defaultEnforce));
            }
        }
        String cacheOptions = connectionProperties.get("cacheoptions");
        if ((cacheOptions != null) && (cacheOptions.length() > 0))
        {
            for (String option : cacheOptions.replaceAll("\\s+", "").split(","))
            {
                if (option.equalsIgnoreCase("AutoCommit"))
                {
                    options.setAutoCommit(true);
                }
                else if (option.equalsIgnoreCase("AutoTruncateStrings"))
                {
                    options.setAutoTruncateStrings(true);
                }
                else if (option.equalsIgnoreCase("AlterSchema"))
                {
                    options.setAlterSchema(true);
                }
                else if (option.equalsIgnoreCase("WithTruncate"))
                {
                    options.setWithTruncate(true);
                }
                else if (option.equalsIgnoreCase("DropExisting"))
                {
                    options.setDropExisting(true);
                }
                else if (option.equalsIgnoreCase("EnforcePrimaryKeys"))
                {
                    options.setEnforcePrimaryKeys(true);
                }
                else if (option.equalsIgnoreCase("ReplaceInvalidDatesWithNull"))
                {
                    options.setReplaceInvalidDates(true);
                }
                else if (option.equalsIgnoreCase("StoresUppercaseIdentifiers"))
                {
                    options.setStoresUppercase(true);
                }
                else if (option.equalsIgnoreCase("StoresLowercaseIdentifiers"))
                {
                    options.setStoresLowercase(true);
                }
                else if (option.equalsIgnoreCase("ContinueOnError"))
                {
                    options.setContinueOnError(true);
                }
                else if (option.equalsIgnoreCase("TEMP") || option.equalsIgnoreCase("TEMPORARY"))
                {
                    options.setTemporary(true);
                }
            }
        }
        return options;
    }

    public void setLocation(String location) {
        putProperty("Location", location);
    }

    public void setProperty(String key, String value) {
        putProperty(key, value);
    }

    /**
     * Keys are lowercased and stripped of whitespace, so "Cache Location" is stored as
     * "cachelocation". A null value stores nothing, yet cacheKey is still rebuilt once the
     * connection is open.
     */
    public void putProperty(String key, String value) {
        String tmpKey = key.toLowerCase();
        tmpKey = tmpKey.replaceAll("\\s+", "");
        if (connectionProperties == null)
        {
            connectionProperties = new Hashtable();
        }
        if (value != null)
        {
            // When the key names the driver's configured catalog or schema property, the value is
            // also stored under "catalog" or "schema", so getCatalog and getSchema find it either
            // way.
            String catalogProperty = DriverConfig.PROPERTIES.getValue("CatalogProperty");
            String schemaProperty = DriverConfig.PROPERTIES.getValue("SchemaProperty");
            if ((!StringUtil.isEmpty(catalogProperty)) && (StringUtil.equalsIgnoreCase(tmpKey, catalogProperty)))
            {
                connectionProperties.put("catalog", value);
            }
            else if ((!StringUtil.isEmpty(schemaProperty)) && (StringUtil.equalsIgnoreCase(tmpKey, schemaProperty)))
            {
                connectionProperties.put("schema", value);
            }
            connectionProperties.put(tmpKey, value);
            // These checks use the original key as passed, so only exactly lowercase "uid" and
            // "pwd" gain the user and password aliases.
            if (key.equals("uid"))
            {
                connectionProperties.put("user", value);
            }
            if (key.equals("pwd"))
            {
                connectionProperties.put("password", value);
            }
        }
        if (!StringUtil.isEmpty(cacheKey))
        {
            cacheKey = buildConnectionString(true);
        }
    }

    /**
     * Only lowercases the name; whitespace is not removed, so a name with spaces must be passed
     * without them to find what putProperty stored.
     */
    public String getProperty(String propName) {
        return (String)connectionProperties.get(propName.toLowerCase());
    }

    /**
     * Applies the nested connection strings in the order other, applicationsettings,
     * profilesettings; because each goes through putProperty, a later block overwrites keys set by
     * an earlier one.
     */
    public void loadSettingsProfiles() throws Exception {
        String temp = "";
        if (connectionProperties.containsKey("other"))
        {
            temp = (String)connectionProperties.get("other");
            loadProperties(temp);
        }
        if (connectionProperties.containsKey("applicationsettings"))
        {
            temp = (String)connectionProperties.get("applicationsettings");
            loadProperties(temp);
        }
        if (connectionProperties.containsKey("profilesettings"))
        {
            temp = (String)connectionProperties.get("profilesettings");
            loadProperties(temp);
        }
    }

    /**
     * Every pair parsed from the connection string passes through putProperty, so key
     * normalization and aliasing apply to it.
     */
    public void loadProperties(String connectionString) throws Exception {
        Hashtable table = TypeResolver.parseConnectionString(connectionString);
        String key = "";
        for (Enumeration enumeration = table.keys(); enumeration.hasMoreElements();)
        {
            key = (String)enumeration.nextElement();
            String value = (String)table.get(key);
            putProperty(key, value);
        }
    }

    /**
     * Loads a settings file with one key=value per line: the text is trimmed, line breaks become
     * ';', and the result is parsed as a connection string, e.g. "a=1\r\nb=2\n" becomes "a=1;b=2".
     * An empty setting does nothing; a path that does not exist throws ConnectionException.
     */
    public void loadRuntimeSettings() throws Exception {
        String runtimesettings = (String)connectionProperties.get("runtimesettings");
        if ((runtimesettings == null) || (runtimesettings.length() <= 0))
        {
            return;
        }
        File file = new File(runtimesettings);
        if (!file.exists())
        {
            throw ErrorFactory.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", new Object[]
            { runtimesettings });
        }
        String contents = StringUtil.readFile(runtimesettings);
        int p1 = 0;
        while ((p1 < contents.length()) && (Character.isWhitespace(contents.charAt(p1))))
        {
            p1++;
        }
        int p2 = contents.length() - 1;
        while ((p2 > p1) && (Character.isWhitespace(contents.charAt(p2))))
        {
            p2--;
        }
        contents = contents.substring(p1, p2 + 1);
        contents = contents.replaceAll("\r\n", "\n");
        contents = contents.replaceAll("\n", ";");
        Hashtable table = TypeResolver.parseConnectionString(contents);
        String key = "";
        for (Enumeration enumeration = table.keys(); enumeration.hasMoreElements();)
        {
            key = (String)enumeration.nextElement();
            String value = (String)table.get(key);
            setProperty(key, value);
        }
    }

    /**
     * Only with HasDynamicProperty enabled: each input declared by sys_connect whose normalized
     * name is not already present gets its default value, or "" without one. It writes to the
     * table directly, so no aliasing happens and cacheKey is not rebuilt.
     */
    public void loadDynamicProperties() throws Exception {
        if (!DriverConfig.PROPERTIES.isEnabled("HasDynamicProperty"))
        {
            return;
        }
        List<SchemaRow> dynamicProps = getDynamicProperties();
        SchemaRow prop = null;
        String name = "";
        for (int i = 0; i < dynamicProps.size(); i++)
        {
            prop = (SchemaRow)dynamicProps.get(i);
            name = prop.get("info:name");
            if (name != null)
            {
                name = name.toLowerCase();
                name = name.replaceAll("\\s+", "");
                if (!connectionProperties.containsKey(name))
                {
                    String value = prop.get("info:default");
                    if (value == null)
                    {
                        value = "";
                    }
                    connectionProperties.put(name, value);
                }
            }
        }
    }

    /**
     * Returns an empty list when sys_connect.rsd exists neither in the folder nor in the schema
     * definition; otherwise runs it in info mode and keeps only rows whose info:type is "input".
     */
    public List<SchemaRow> getDynamicProperties() throws Exception {
        List<SchemaRow> dynamicProperties = new ArrayList();
        String sysConnectResource = "sys_connect.rsd";
        if ((!StringUtil.exists(StringUtil.combine(getFolder(), sysConnectResource))) && (!getSchemaDefinition().contains(sysConnectResource)))
        {
            return dynamicProperties;
        }
        List<SchemaRow> scriptColumns = getScriptInfo("sys_connect", true);
        SchemaRow col = null;
        String type = "";
        for (int i = 0; i < scriptColumns.size(); i++)
        {
            col = (SchemaRow)scriptColumns.get(i);
            type = col.get("info:type");
            if ((type != null) &&
                    (type.equalsIgnoreCase("input")))
            {
                dynamicProperties.add(col);
            }
        }
        return dynamicProperties;
    }

    public String getCacheDriver() {
        String cacheDriverName = null;
        cacheDriverName = getProperty("cachedriver");
        if (StringUtil.isEmpty(cacheDriverName))
        {
            cacheDriverName = getProperty("cacheprovider");
        }
        if ((cacheDriverName == null) || (cacheDriverName.length() <= 0))
        {
            cacheDriverName = "org.apache.derby.jdbc.EmbeddedDriver";
        }
        return cacheDriverName;
    }

    /**
     * Without an explicit cacheconnection and with the Derby driver, builds
     * "jdbc:derby:<location>;create=true", e.g. cachelocation "/tmp/c" gives
     * "jdbc:derby:/tmp/c;create=true". An empty cachelocation is computed by resolveCacheLocation
     * and stored back so later calls reuse it; a different driver with no cacheconnection yields
     * no string, which open() rejects.
     */
    public String getCacheConnectionString() throws Exception {
        String connectionString = getProperty("cacheconnection");
        if ((StringUtil.isEmpty(connectionString)) &&
                (getCacheDriver().toLowerCase().equals("org.apache.derby.jdbc.EmbeddedDriver".toLowerCase())))
        {
            String cacheLocation = getCacheLocation();
            if (StringUtil.isEmpty(cacheLocation))
            {
                defaultCacheLocation = true;
                cacheLocation = resolveCacheLocation();
                putProperty("cachelocation", cacheLocation);
            }
            connectionString = "jdbc:derby:" + cacheLocation + ";create=true";
        }
        return connectionString;
    }

    /**
     * Only checked when a location is set: its directory part must exist, or ConnectionException
     * names the location.
     */
    private void checkLocationExists() throws Exception {
        String rsdFolder = getLocation2();
        if ((!StringUtil.isEmpty(rsdFolder)) && (!StringUtil.exists(StringUtil.getDirectory(rsdFolder))))
        {
            throw ErrorFactory.create("ConnectionException", "The file or the folder provided in the connection string does not exist. Location: {0}", new Object[]
            { rsdFolder });
        }
    }

    /**
     * Picks the default Derby cache folder: the "cache" subfolder of the location's directory when
     * there is one, else of the resolved location, else a name derived from the running code's
     * source file with its extension removed, resolved through resolvePath.
     */
    String resolveCacheLocation() throws Exception {
        checkLocationExists();
        String location = "";
        String directory = StringUtil.getDirectory(getLocation2());
        String schemaFile = resolvePath(getLocation2(), false);
        if (!StringUtil.isEmpty(directory))
        {
            return StringUtil.combine(directory, cacheSubfolder);
        }
        if (!StringUtil.isEmpty(schemaFile))
        {
            return StringUtil.combine(schemaFile, cacheSubfolder);
        }
        String jarLocation = "";
        try
        {
            jarLocation = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            location = new File(jarLocation).getName();
            int dotChar = location.lastIndexOf('.');
            if (dotChar > -1)
            {
                location = location.substring(0, dotChar);
            }
        }
        catch (Exception err)
        {

        }
        String location1 = resolvePath(location, true);
        location = location1;
        File file = new File(location);
        // Probes the chosen path by creating a file there when none exists, then deleting it in
        // finally so the probe leaves nothing behind.
        boolean canCreate = true;
        if (!file.exists())
            try
            {
                canCreate = file.createNewFile();
            }
            catch (Exception err)
            {

            }
            finally
            {
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }
        canCreate = (canCreate) || (file.exists());
        boolean isReadWrite = (canCreate) || (file.canRead()) || (file.canWrite());
        if (!isReadWrite)
        {
            location = location1;
        }
        return location;
    }

    public String getCacheLocation() {
        return resolveLocation(getProperty("cachelocation"));
    }

    /**
     * Any parse failure, including a missing value, gives false.
     */
    private boolean parseBoolean(String value) {
        boolean result = false;
        try
        {
            result = ValueParser.parseBoolean(value);
        }
        catch (Exception ex)
        {
            result = false;
        }
        return result;
    }

    /**
     * "30" gives 30; a null or non-numeric value gives defaultValue.
     */
    private int parseIntOrDefault(String inputValue, int defaultValue) {
        int result = defaultValue;
        String value = inputValue;
        try
        {
            int val = Integer.parseInt(value);
            result = val;
        }
        catch (Exception localException)
        {
        }
        return result;
    }

    public boolean isCacheMetadata() {
        return getBooleanProperty("cachemetadata", false);
    }

    public boolean replaceInvalidDatesWithNull() {
        try
        {
            if (getBooleanProperty(REPLACE_INVALID_DATES_KEY, false)) return true;
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }

    /**
     * Defaults to true; only a non-empty value is parsed, and an unparsable one counts as false.
     */
    public Boolean isEnableMultipleSyncs() {
        String propertyValue = getProperty("enablemultiplesyncs");
        boolean enableMultipleSyncs = true;
        if ((propertyValue != null) && (propertyValue.length() > 0))
        {
            enableMultipleSyncs = parseBoolean(propertyValue);
        }
        return Boolean.valueOf(enableMultipleSyncs);
    }

    public String getStoresUppercaseIdentifiers() {
        return (String)connectionProperties.get("storesuppercaseidentifiers");
    }

    public String getStoresLowercaseIdentifiers() {
        return (String)connectionProperties.get("storeslowercaseidentifiers");
    }

    public String getEnforcePrimaryKeys() {
        return (String)connectionProperties.get("enforceprimarykeys");
    }

    public String getCacheTransactionSize() {
        return (String)connectionProperties.get("cachetransactionsize");
    }

    public String getCacheCommandTimeout() {
        return (String)connectionProperties.get("cachecommandtimeout");
    }

    /**
     * Falls back to "2000" when defaultcolumnsize is missing or empty; a non-numeric value
     * surfaces as the DataException from TypeResolver.toInt.
     */
    public int getDefaultColumnSize() throws DataException {
        String defaultSizeString = (String)connectionProperties.get("defaultcolumnsize");
        if ((defaultSizeString == null) || (defaultSizeString.length() <= 0))
        {
            defaultSizeString = "2000";
        }
        return TypeResolver.toInt(defaultSizeString);
    }

    /**
     * Writes the table directly, so the key is not normalized, cacheKey is not rebuilt, and an
     * empty location leaves the current value alone.
     */
    public void setCacheLocation(String location) {
        if (!StringUtil.isEmpty(location))
        {
            if (connectionProperties == null)
            {
                connectionProperties = new Hashtable();
            }
            connectionProperties.put("cachelocation", location);
        }
    }

    public boolean isOffline() {
        String offlineString = getProperty("offline");
        return parseBoolean(offlineString);
    }

    public void setOffline(boolean value) {
        putProperty("offline", "" + value);
    }

    List<SchemaRow> getColumnsOf(String tableName) throws Exception {
        return getAdoColumns(tableName);
    }

    /**
     * Reads the property named by the driver's CatalogProperty setting, or "catalog" when none is
     * configured; never returns null, and uppercases the value when UpperCaseIdentifiers is on.
     */
    public String getCatalog() {
        String catalogVal = "";
        String catalogProperty = DriverConfig.PROPERTIES.getValue("CatalogProperty");
        if (StringUtil.isEmpty(catalogProperty))
        {
            catalogVal = getProperty("catalog");
        }
        else
        {
            catalogVal = getProperty(catalogProperty);
        }
        if (StringUtil.isEmpty(catalogVal))
        {
            catalogVal = "";
        }
        if (isUpperCaseIdentifiers())
        {
            catalogVal = catalogVal.toUpperCase();
        }
        return catalogVal;
    }

    /**
     * The multiple-schema name from resolveSchemaName wins; otherwise the driver's SchemaProperty
     * or "schema" is read. The result is "" rather than null and is uppercased with
     * UpperCaseIdentifiers.
     */
    public String getSchema() {
        String schemaVal = resolveSchemaName();
        if ((schemaVal == null) || (schemaVal.length() <= 0))
        {
            String schemaProperty = DriverConfig.PROPERTIES.getValue("SchemaProperty");
            if (StringUtil.isEmpty(schemaProperty))
            {
                schemaVal = getProperty("schema");
            }
            else
            {
                schemaVal = getProperty(schemaProperty);
            }
        }
        if (StringUtil.isEmpty(schemaVal))
        {
            schemaVal = "";
        }
        if (isUpperCaseIdentifiers())
        {
            schemaVal = schemaVal.toUpperCase();
        }
        return schemaVal;
    }

    /**
     * Returns "" unless AllowMultipleSchemas is enabled; then the schema property, or the profile
     * property when schema is empty.
     */
    private String resolveSchemaName() {
        String schemaName = "";
        if (!DriverConfig.PROPERTIES.isEnabled("AllowMultipleSchemas"))
        {
            return "";
        }
        String schema = getProperty("schema");
        if ((schema != null) && (schema.length() > 0))
        {
            schemaName = schema;
        }
        else
        {
            String profileSettings = getProperty("profile");
            schemaName = profileSettings;
        }
        return schemaName;
    }

    /**
     * Loads once and keeps the source; an empty schema selects the fixed default schema name.
     */
    public ScriptSource getSchemaDefinition() throws Exception {
        if (scriptSource == null)
        {
            String folder = getSchema();
            if (StringUtil.isEmpty(folder))
            {
                folder = "MySQL";
            }
            scriptSource = ScriptSource.forSchema(folder);
        }
        return scriptSource;
    }

    /**
     * Gives 1 when verbosity is missing, empty or fails to convert; the property is read again on
     * every call.
     */
    public int getVerbosity() {
        int verbosity = 1;
        try
        {
            String configVerbosity = getProperty("verbosity");
            if ((configVerbosity == null) || (configVerbosity.equals("")))
            {
                verbosity = 1;
            }
            else
            {
                verbosity = TypeResolver.toInt(getProperty("verbosity"));
            }
        }
        catch (DataException e)
        {
            verbosity = 1;
        }
        return verbosity;
    }

    public String getMaxLogFileSize() {
        return getProperty("maxlogfilesize");
    }

    public Connection2() {
        this(null);
    }

    /**
     * Every instance receives a unique _userconnection id before any other property is set, so
     * logging and temp database names can rely on it from construction on.
     */
    public Connection2(String connectionEdition) {
        setProperty("_userconnection", nextConnectionId());
        edition = connectionEdition;
    }

    private String nextConnectionId() {
        synchronized (cacheLock)
        {
            return "" + connectionCounter++;
        }
    }

    /**
     * Synchronized on cacheLock so two threads asking for the same uppercased name get one shared
     * lock object.
     */
    private Object getLockFor(String tableName) {
        synchronized (cacheLock)
        {
            tableName = tableName.toUpperCase();

            Object lock = null;
            if (keyLocks.containsKey(tableName))
            {
                lock = keyLocks.get(tableName);
            }
            else
            {
                lock = new Object();
                keyLocks.put(tableName, lock);
            }
            return lock;
        }
    }

    /**
     * The PseudoColumns property serves as the argument filter that decides which INPUT columns
     * appear.
     */
    public List<SchemaRow> getTableColumnsForTable(String tableName) throws Exception {
        return getColumnsFiltered(tableName, getPseudoColumns());
    }

    public List<SchemaRow> getColumnsFiltered(String tableName, String mode) throws Exception {
        List<SchemaRow> schemaColumns = getScriptInfo(tableName, true);
        return buildColumns(tableName, schemaColumns, mode);
    }

    /**
     * Keeps OUTPUT and DATA info rows plus INPUT rows matching the arguments parsed from mode;
     * names containing '*' are skipped unless mode is exactly "*=*". pos advances only for emitted
     * columns, so ordinals stay contiguous after hidden rows are dropped.
     */
    public List<SchemaRow> buildColumns(String tableName, List<SchemaRow> schemaColumns, String mode) throws DataException {
        List args = SchemaUtils.parseArgs(mode, tableName);
        List<SchemaRow> columns = new ArrayList();
        List<SchemaRow> keys = new ArrayList();
        int pos = 0;
        boolean skipHiddenColumns = isNormalizeSchema();
        String isList = "false";
        SchemaRow schemaColumn = null;
        String methodName = "";
        for (int i = 0; i < schemaColumns.size(); i++)
        {
            isList = "false";
            schemaColumn = (SchemaRow)schemaColumns.get(i);
            methodName = schemaColumn.get("info:type");
            methodName = methodName.toUpperCase();
            if ((methodName.equals("OUTPUT")) || (methodName.equals("DATA")) || ((methodName.equals("INPUT")) && (SchemaUtils.matchesArgs(args, schemaColumn))))
            {
                String aColName = schemaColumn.get("info:name");
                if ((!aColName.contains("*")) || ("*=*".equals(mode)))
                {
                    // A trailing '#' marks a list column: "Tags#" becomes column "Tags" with
                    // islist "true".
                    if (aColName.endsWith("#"))
                    {
                        aColName = aColName.substring(0, aColName.length() - 1);
                        isList = "true";
                    }
                    // A missing or empty datatype becomes "string" before ignoretypes is applied,
                    // and the size and scale are then normalized for that final type.
                    String type = schemaColumn.get("info:datatype");
                    type = type != null ? type : "";
                    type = type.equals("") ? "string" : type;
                    type = applyIgnoredTypes(type);
                    String isKeyValue = schemaColumn.get("info:iskey");
                    boolean isKey = StringUtil.parseBool(isKeyValue, false);
                    String isReadOnlyValue = schemaColumn.get("info:isreadonly");
                    boolean isReadOnly = StringUtil.parseBool(isReadOnlyValue, false);
                    String isNullableValue = schemaColumn.get("info:isnullable");
                    String colDescription = schemaColumn.get("info:description");
                    colDescription = colDescription != null ? colDescription : "";
                    // Without a description the column name is used.
                    colDescription = colDescription.length() <= 0 ? aColName : colDescription;

                    String props = schemaColumn.get("info:properties");
                    String precision = schemaColumn.get("info:columnsize");
                    precision = resolveColumnSize(precision, type);
                    String scale = schemaColumn.get("info:scale");
                    scale = validateScale(precision, scale, type);
                    String isOwnedByDB = schemaColumn.get("IsOwnedByDB");
                    String isHiddenValue = schemaColumn.get("IsHidden");
                    boolean isHidden = StringUtil.parseBool(isHiddenValue, false);
                    // A column is hidden when IsHidden is true, or when normalizeschema is on and
                    // info:normalized is present and false.
                    if (!isHidden)
                    {
                        if (skipHiddenColumns)
                        {
                            String normalizedValue = schemaColumn.get("info:normalized");
                            if ((!StringUtil.isEmpty(normalizedValue)) && (!StringUtil.parseBool(normalizedValue, true)))
                            {
                                isHidden = true;
                            }
                        }
                    }
                    if (!isHidden)
                    {
                        String tableCatalog = getCatalog();
                        String tableSchema = getSchema();
                        // The tableName parameter itself is uppercased here, so every later column
                        // of this call also uses the uppercased name.
                        if (isUpperCaseIdentifiers())
                        {
                            tableName = tableName.toUpperCase();
                            aColName = aColName.toUpperCase();
                        }
                        SchemaRow c = SchemaUtils.createColumn(tableCatalog, tableSchema, tableName, aColName, precision, pos++, type, isKey, isReadOnly, isNullableValue, colDescription, props, scale, false, isOwnedByDB, isHidden);
                        c.put("islist", isList);
                        c.put("info:type", methodName);
                        if (isKey) {
                            keys.add(c);
                        }
                        String other = schemaColumn.get("info:other");
                        if (other != null) {
                            c.put("other", other);
                        }
                        String alias = schemaColumn.get("info:alias");
                        if (alias != null) {
                            c.put("alias", alias);
                        }
                        String required = schemaColumn.get("info:required");
                        if (required != null) {
                            c.put("required", required);
                        }
                        String references = schemaColumn.get("info:references");
                        if (references != null) {
                            c.put("references", references);
                        }
                        // Every "other:" key is copied onto the output column under the same name.
                        String[] otherProperties = schemaColumn.getKeys("other:*");
                        for (int j = 0; j < otherProperties.length; j++) {
                            String otherColumn = otherProperties[j];
                            String label = otherColumn;
                            String value = schemaColumn.get(label);
                            c.put(otherColumn, value);
                        }
                        columns.add(c);
                    }
                }
            }
        }
        return columns;
    }

    public List<SchemaRow> getStoredProcedures() throws Exception {
        return getTablesOfKind(ObjectType.ST_STORED_PROCEDURE);
    }

    /**
     * Takes ProcedureName from each row getProcedures returns, in that order.
     */
    public List<String> getProcedureNames() throws Exception {
        List<String> tables = new ArrayList();
        List<SchemaRow> procedures = getProcedures(null);
        String procedureName;
        for (SchemaRow procedure : procedures) {
            procedureName = procedure.get("ProcedureName");
            tables.add(procedureName);
        }
        return tables;
    }

    public List<SchemaRow> getScriptInfo(String script, boolean isRsd) throws Exception {
        Hashtable inputValues = new Hashtable();
        inputValues.put("@info", "1");
        String source = getRsdPath(script, isRsd);
        List<SchemaRow> scriptRows = executeCall(source, inputValues, 1, RequestType.CALL_INFO);
        return scriptRows;
    }

    public List<SchemaRow> getScriptInfoByPath(String fullPath) throws Exception {
        Hashtable inputValues = new Hashtable();
        inputValues.put("@info", "1");
        List<SchemaRow> scriptRows = executeCall(fullPath, inputValues, 1, RequestType.CALL_INFO);
        return scriptRows;
    }

    /**
     * isSysCall is an output array that must hold at least one element. For a table with no script
     * file or embedded resource, the path of sys_data.rsd is returned with isSysCall[0] true when
     * the folder provides it; otherwise the normal script path with false.
     */
    public String resolveScriptPath(String script, boolean isTable, Boolean[] isSysCall) throws Exception {
        String resourceName = new StringBuilder().append(script).append(".").append("rsd").toString();
        String fullPath = StringUtil.combine(getFolder(), resourceName);
        boolean proxyUsed = (new File(fullPath).exists()) || (getSchemaDefinition().contains(resourceName));
        if ((!proxyUsed) && (isTable))
        {
            if (SchemaUtils.hasSysData(getFolder(), getSchemaDefinition()))
            {
                isSysCall[0] = true;
                String sysScript = "sys_data.rsd";
                return StringUtil.combine(getFolder(), sysScript);
            }
        }
        isSysCall[0] = false;
        return getRsdPath(script, isTable);
    }

    /**
     * Parses raw SQL that has no statement yet; a SELECT with joins is rewritten and parsed again,
     * and when that second parse yields no statement the parser's own error is thrown, or a
     * generic DataException without one.
     */
    public ColumnIndex prepareQuery(ColumnIndex query) throws Exception {
        if ((query.statement == null) && (StringUtil.isParsable(query.getSql())))
        {
            query = ColumnIndex.parse(query.getSql());
        }
        boolean fixJoins = query.getSelect() != null;
        if ((fixJoins) &&
                (query.getSelect().joins != null))
        {
            String finalQuery = query.rewriteSql();
            query = ColumnIndex.parse(finalQuery);
            if (query.statement == null)
            {
                if (query.getError() != null) {
                    throw query.getError();
                }
                throw new DataException("SQLParser", "The query could not be processed.");
            }
        }
        return query;
    }

    /**
     * Rebuilds the binding tables from the SELECT list, or from the SELECT inside a modification
     * statement. Columns of the FROM table are loaded at most once, on the first parameter column,
     * and only a top-level SELECT's WHERE clause is bound to the function registry.
     */
    public void bindQueryParams(ColumnIndex query) throws Exception {
        boundParameters.clear();
        constantTerms.clear();

        ArrayList<ColumnInfo> parameters = null;
        String fromTable = "";
        if (query.getSelect() != null)
        {
            parameters = query.getSelect().columns;
            fromTable = query.getSelect().tableName;
        }
        else if ((query.getModification() != null) && (query.getModification().select != null))
        {
            parameters = query.getModification().select.columns;
            fromTable = query.getModification().select.tableName;
        }
        if (parameters != null)
        {
            List<SchemaRow> tableColumns = null;
            for (ColumnInfo column : parameters)
            {
                if ((column instanceof ParameterColumn))
                {
                    if ((tableColumns == null) && (!StringUtil.isEmpty(fromTable))) {
                        tableColumns = getColumns(fromTable, SchemaType.Kind.SYS_SCRIPT_SCHEMA);
                    }
                    ParameterBinder binder = ParameterBinder.create((ParameterColumn)column, functionRegistry, fromTable, tableColumns);

                    boundParameters.put(column.name.toUpperCase(), binder);
                }
                else if (column.type == ExpressionType.Constant)
                {
                    constantTerms.put(column.name.toUpperCase(), column.sqlType);
                }
            }
        }
        if ((query.getSelect() != null) && (query.getSelect().where != null))
        {
            query.getSelect().where.bind(functionRegistry);
        }
    }

    /**
     * Lookup is case-insensitive because both storage and lookup use uppercase; an unknown name
     * gives null.
     */
    public ParameterBinder getBoundParameter(String name) {
        name = name.toUpperCase();
        if (boundParameters.containsKey(name)) {
            return (ParameterBinder)boundParameters.get(name);
        }
        return null;
    }

    public Term getConstantTerm(String name) {
        name = name.toUpperCase();
        if (constantTerms.containsKey(name)) {
            return (Term)constantTerms.get(name);
        }
        return null;
    }

    /** The formula (function call) of the active query's select list under this name, or null. */
    public Formula findFormula(String name) {
        // The first select-list formula whose name matches ignoring case wins, and each call
        // builds a new Formula from that column's SQL text.
        if ((activeQuery == null) || (activeQuery.getQuery().statement == null)) {
            return null;
        }
        for (ColumnInfo column : activeQuery.getQuery().statement.columns) {
            if ((column.type == ExpressionType.Formula) && (column.name.equalsIgnoreCase(name))) {
                return new Formula(column.sqlType, new FormulaFunction(column.sqlType.text));
            }
        }
        return null;
    }

    public FormulaColumn getFormulaColumn(String name) {
        Formula formula = findFormula(name);
        return formula == null ? null : new FormulaColumn(new TypedExpression(formula.call.text));
    }

    /**
     * A name that already contains a dot is used as given; otherwise ".rsd" or ".rsb" is appended,
     * e.g. "Orders" with isRsd true becomes "Orders.rsd" inside getFolder().
     */
    public String getRsdPath(String script, boolean isRsd) {
        if (script.indexOf('.') >= 0) {
            return joinPath(getFolder(), script);
        }
        String resourceName = script + (isRsd ? ".rsd" : ".rsb");

        return joinPath(getFolder(), resourceName);
    }

    /**
     * Returns the directory of the location, or backup when that directory is empty.
     */
    public String getLocationOr(String backup) {
        String location = StringUtil.getDirectory(getLocation2());
        if (!StringUtil.isEmpty(location)) {
            return location;
        }
        return backup;
    }

    /**
     * Produces URL-encoded name=value pairs joined by '&'; the pair order follows the Hashtable
     * enumeration and is not sorted.
     */
    public static String buildQueryString(Hashtable hashTable) throws DataException {
        String query = "";
        String paramName = "";
        String paramValue = "";
        for (Enumeration enumeration = hashTable.keys(); enumeration.hasMoreElements();) {
            paramName = (String)enumeration.nextElement();
            if (query != "") {
                query = query + "&";
            }
            query = query + StringUtil.urlEncode(paramName);

            query = query + "=";
            paramValue = (String)hashTable.get(paramName);
            query = query + StringUtil.urlEncode(paramValue);
        }
        return query;
    }

    /**
     * One trailing '/' and a trailing "db.rsc" are removed from the folder, then the path is
     * joined with a single '/', e.g. ("/a/b/", "t.rsd") gives "/a/b/t.rsd" and ("", "t.rsd") gives
     * "t.rsd"; a relative path with a leading '/' is appended as it is.
     */
    public static String joinPath(String folder, String relativePath) {
        if (folder.endsWith("/")) {
            folder = folder.substring(0, folder.length() - 1);
        }
        if (folder.endsWith("db.rsc")) {
            folder = folder.substring(0, folder.length() - "db.rsc".length());
        }
        if (relativePath.startsWith("/")) {
            return folder + relativePath;
        }
        if (!StringUtil.isEmpty(folder)) {
            return folder + "/" + relativePath;
        }
        return relativePath;
    }

    /**
     * Looks for .dll files first in the location's directory and then in its bin subfolder,
     * passing the first folder that has any to the provider; lookup errors are ignored and leave
     * the folder null. The provider is rooted at getFolder().
     */
    void initProvider() throws DataException {
        String dllLocation = null;
        try
        {
            String location = StringUtil.getDirectory(getLocation2());
            if (!StringUtil.isEmpty(location)) {
                String binLocation = StringUtil.combine(location, "bin");
                if (StringUtil.listFiles(location, "*.dll").length != 0) {
                    dllLocation = location;
                }
                else if ((StringUtil.isDirectory(binLocation)) &&
                        (StringUtil.listFiles(binLocation, "*.dll").length != 0)) {
                    dllLocation = binLocation;
                }
            }
        }
        catch (Exception err)
        {

        }
        provider = new MySqlDataProvider(new File(getFolder()), dllLocation, getPoolManager());
    }

    public SchemaRow getLastSchemaRow() {
        return lastSchemaRow;
    }

    /**
     * Getter and setter in one: a get returns the text value, while a set stores the value and
     * returns "". OAuthRefreshToken can only be read.
     */
    String getSettingValue(SettingRequest options) {
        String value = "";
        if (options.is("Timeout"))
        {
            if (options.isGet())
            {
                value = String.valueOf(getTimeout());
            }
            else
            {
                setTimeoutSeconds(options.getInt());
            }
        }
        else if (options.is("FlatProcedureResults"))
        {
            if (options.isGet())
            {
                value = isFlatProcedureResults() ? "True" : "False";
            }
            else
            {
                setFlatProcedureResults(options.getBoolean());
            }
        }
        else if ((options.is("OAuthRefreshToken")) && (options.isGet()))
        {
            value = getProperty("OAuthRefreshToken");
        }
        return value;
    }

    /**
     * Does nothing without replicationlogfolder. Otherwise creates the folder and opens
     * <stamp>.log.tmp for appending, so statements written before endChangeSet only become a .log
     * file once the change set succeeds; an I/O failure becomes DataException.
     */
    public void beginChangeSet(String changeSetId, ColumnCollection replicationColumns, boolean replicated) throws DataException {
        if (!isChangeLogEnabled())
        {
            return;
        }
        changeSetStamp = new DateUtil().format("yyyy_MM_dd_HH_mm_ss_SSS");

        String logFolder = getStringProperty("replicationlogfolder", "");

        new File(logFolder).mkdirs();
        String logFile = StringUtil.combine(logFolder, changeSetStamp + ".log.tmp");
        try
        {
            changeLog = new BufferedWriter(new FileWriter(logFile, true));
        }
        catch (Exception ioe)
        {
            throw new DataException("fireBeginChangeSet", ExtensionException.describe(ioe));
        }
    }

    /**
     * On success the temporary file is renamed to .log, otherwise it is deleted; errors are only
     * logged, and changeLog is cleared in finally so the next change set starts fresh.
     */
    public void endChangeSet(String changeSetId, boolean isSuccess) {
        if (!isChangeLogEnabled()) {
            return;
        }
        if (changeLog != null) {
            try
            {
                changeLog.close();
                String logFile = StringUtil.combine(getStringProperty("replicationlogfolder", ""), changeSetStamp + ".log.tmp");
                String completedLogFile = StringUtil.combine(getStringProperty("replicationlogfolder", ""), changeSetStamp + ".log");
                if (isSuccess)
                {
                    new File(logFile).renameTo(new File(completedLogFile));
                }
                else
                {
                    new File(logFile).delete();
                }
            }
            catch (Exception e)
            {
                logMessage("FireEndChangeSet: " + ExtensionException.describe(e), 0);
            }
            finally
            {
                changeLog = null;
            }
        }
    }

    public void logInsert(String table, ResultSet record) throws Exception {
        writeInsertOrUpdate(table, record);
    }

    public void logUpdate(String table, ResultSet record) throws Exception {
        writeInsertOrUpdate(table, record);
    }

    /**
     * Builds one statement from the ResultSet's current row using 1-based column indexes, e.g.
     * "INSERT OR REPLACE INTO [t] (id,name) VALUES (5,'x');", one statement per line.
     */
    private void writeInsertOrUpdate(String table, ResultSet record) throws Exception {
        if (!isChangeLogEnabled())
        {
            return;
        }
        String value = "";
        if (changeLog != null)
        {
            StringBuilder colNames = new StringBuilder();
            StringBuilder colValues = new StringBuilder();
            for (int i = 1; i <= record.getMetaData().getColumnCount(); i++)
            {
                if (i > 1)
                {
                    colValues.append(",");
                    colNames.append(",");
                }
                colNames.append(record.getMetaData().getColumnName(i));
                value = normalizeValue(record.getObject(i), record.getMetaData().getColumnTypeName(i));
                colValues.append(value);
            }
            try
            {
                changeLog.write("INSERT OR REPLACE INTO [" + table + "] (" + colNames.toString() + ") " + "VALUES (" + colValues.toString() + ");" + System.lineSeparator());
            }
            catch (Exception e)
            {
                throw new DataException("fireInsertOrUpdate", ExtensionException.describe(e));
            }
        }
    }

    /**
     * Only the first column identifies the row, e.g. "DELETE FROM [t] WHERE id=5;".
     */
    public void logDelete(String table, ResultSet record) throws Exception {
        if (!isChangeLogEnabled())
        {
            return;
        }
        String colName = "";
        String colValue = "";
        if (changeLog != null)
        {
            colName = record.getMetaData().getColumnName(1);
            colValue = normalizeValue(record.getObject(1), record.getMetaData().getColumnTypeName(1));
            try
            {
                changeLog.write("DELETE FROM [" + table + "] " + "WHERE " + colName + "=" + colValue + ";" + System.lineSeparator());
            }
            catch (Exception e)
            {
                throw new DataException("fireDelete", ExtensionException.describe(e));
            }
        }
    }

    /**
     * Writes only when message is 3 and a change set is open; the category text is written as its
     * own line followed by ';'.
     */
    public void logInfo(int message, String category) throws DataException {
        if ((message != 3) || (changeLog == null) || (!isChangeLogEnabled()))
        {
            return;
        }
        try
        {
            changeLog.write(category + ";" + System.lineSeparator());
        }
        catch (Exception e)
        {
            throw new DataException("fireInfo", ExtensionException.describe(e));
        }
    }

    /**
     * Turns a value into SQL literal text: null becomes NULL, booleans "true"/"false" become 1/0,
     * datetimes are reparsed and written quoted as yyyy-MM-dd HH:mm:ss, strings go through
     * toSqlLiteral, and other types keep their toString text. Empty text is returned unchanged.
     */
    private String normalizeValue(Object obj, String dataType) throws DataException {
        String value = "";
        String type = "";
        if (obj == null)
        {
            value = "NULL";
        }
        else
        {
            value = obj.toString();
        }
        if ((StringUtil.isEmpty(value)) || (value.equalsIgnoreCase("NULL")))
        {
            return value;
        }
        if (StringUtil.isEmpty(dataType))
        {
            type = "string";
        }
        else
        {
            type = dataType.toLowerCase();
        }
        if (type.equals("boolean"))
        {
            if (value.toLowerCase().equals("true"))
            {
                value = "1";
            }
            else if (value.toLowerCase().equals("false"))
            {
                value = "0";
            }
        }
        else if (type.equals("datetime"))
        {
            try
            {
                boolean isZulu = false;
                // A trailing Z marks the value as UTC before parsing.
                if (value.endsWith("Z"))
                {
                    isZulu = true;
                }
                DateUtil date = DateUtil.parse(value, isZulu, true);
                value = toSqlLiteral(date.format("yyyy-MM-dd HH:mm:ss"));
            }
            catch (Exception e)
            {
                throw new DataException("normalizeValue", ExtensionException.describe(e));
            }
        }
        else if (type.equals("string"))
        {
            value = toSqlLiteral(value);
        }
        return value;
    }

    // Control characters and quotes are written as hex literals joined with ||.
    private String toSqlLiteral(String value) {
        // Splitting these characters out keeps each logged statement on one line, with its ';'
        // only as terminator. Trace for a'b: 'a' is quoted, the apostrophe closes the quote and
        // becomes a hex literal, and 'b' opens a new quote, giving "'a' || x'27' || 'b'".
        String sql = "";
        boolean inQuote = false;
        String joiner = "||";
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            switch (ch) {
                case '\n':
                case '\r':
                case ';':
                case '\t':
                case '\'':
                    if (inQuote) {
                        sql = sql + "' ";
                        inQuote = false;
                    }
                    if (sql.length() > 0) {
                        sql = sql + joiner + " ";
                    }
                    sql = sql + toHexLiteral(ch) + " ";
                    break;
                default:
                    if (!inQuote) {
                        if (sql.length() > 0) {
                            sql = sql + joiner + " ";
                        }
                        sql = sql + "'";
                        inQuote = true;
                    }
                    sql = sql + ch;
            }
        }
        if (inQuote) {
            sql = sql + "'";
        }
        return sql;
    }

    private static final char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    /**
     * Uses only the low byte of the character and writes two uppercase hex digits, e.g. '\n' gives
     * x'0A'.
     */
    private String toHexLiteral(char ch) {
        byte low = (byte)ch;
        String sql = "x'";
        int value = low;
        sql = sql + hexDigits[((value >> 4 & 0xF))];
        sql = sql + hexDigits[((value & 0xF))];
        sql = sql + "'";

        return sql;
    }

    protected Boolean isRsdFile(String filename) {
        return Boolean.valueOf(getExtension(filename).equals(".rsd"));
    }

    public List<SchemaRow> getViews(String view) throws Exception {
        return getTableSchema(ObjectType.ST_VIEW, view, false, false);
    }

    public List<SchemaRow> getTables(String table) throws Exception {
        return getTableSchema(ObjectType.ST_TABLE, table, false, false);
    }

    /**
     * Runs sys_connect as a connect request, preferring a preloaded script registered in
     * SYSTEM_TABLES over the file; throws when sys_connect is unavailable, and returns at once
     * when a query processor exists.
     */
    public void testConnection() throws Exception {
        if (queryProcessor != null)
        {
            return;
        }
        String tableName = "sys_connect.rsd";
        boolean hasSysConnect = (StringUtil.exists(StringUtil.combine(getFolder(), tableName))) || (getSchemaDefinition().contains(tableName));

        if (hasSysConnect)
        {
            String fullPath = StringUtil.combine(getFolder(), tableName);
            ScriptRunner s = null;
            if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(fullPath))) {
                s = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(fullPath));
            }
            if (s == null) {
                this.executeCall(fullPath, null, 0, RequestType.CALL_CONNECT);
            } else {
                this.executeCall(s, null, 0, RequestType.CALL_CONNECT);
            }
        }
        else
        {
            throw ErrorFactory.create("ConnectionException", "This provider does not support testing connections.", new Object[0]);
        }
    }

    /**
     * Lowercases the extension, including its dot.
     */
    private String getExtension(String file) {
        String extension = null;
        extension = extractExtension(file);
        if (extension != null)
        {
            extension = extension.toLowerCase();
        }
        return extension;
    }

    /**
     * "a.RSD" gives ".RSD", a name without a dot gives "", and null gives null.
     */
    private String extractExtension(String file) {
        if (file == null) {
            return null;
        }
        int index = file.lastIndexOf('.');
        if (index == -1) {
            return "";
        }
        return file.substring(index, file.length());
    }

    /**
     * Change logging is on exactly when replicationlogfolder is non-empty.
     */
    private boolean isChangeLogEnabled() {
        boolean logEnabled = false;
        String replicationLogFolder = "";
        try
        {
            replicationLogFolder = getStringProperty("replicationlogfolder", "");
            logEnabled = !StringUtil.isEmpty(replicationLogFolder);
        }
        catch (Exception err)
        {

        }
        return logEnabled;
    }

    /**
     * Missing or empty values, and values that fail to parse, give defaultValue.
     */
    public boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        try
        {
            String temp = (String)connectionProperties.get(propertyName.toLowerCase());
            if ((temp != null) && (temp.length() > 0))
            {
                return ValueParser.parseBoolean(temp);
            }
            return defaultValue;
        }
        catch (Exception e) {}
        return defaultValue;
    }

    /**
     * Only a missing key gives defaultValue; an empty string is returned as stored.
     */
    public String getStringProperty(String propertyName, String defaultValue) {
        String value = (String)connectionProperties.get(propertyName.toLowerCase());
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public String getDefinedValue(String key) {
        return DriverConfig.PROPERTIES.getValue(key);
    }

    public void setAutoCache(boolean autoCache) {
        putProperty("autoCache", "" + autoCache);
    }

    public List<String> getPropertyNames() {
        List<String> propertyNames = new ArrayList();
        Enumeration<String> enumeration = connectionProperties.keys();
        while (enumeration.hasMoreElements())
        {
            String s = (String)enumeration.nextElement();
            propertyNames.add(s);
        }
        return propertyNames;
    }

    /**
     * Applies OAuth for the request type and hands the inputs to the active query before running
     * the script file at fullPath.
     */
    public List<SchemaRow> executeCall(String fullPath, Hashtable inputValues, int callMethod, RequestType requestType) throws Exception {
        applyOAuthForCall(requestType);
        if (activeQuery != null)
        {
            activeQuery.setInputs(inputValues);
        }
        return executeRequest(fullPath, inputValues, callMethod, requestType);
    }

    /**
     * Same as the path overload but for a script already loaded, such as a SYSTEM_TABLES entry.
     */
    public List<SchemaRow> executeCall(ScriptRunner script, Hashtable inputValues, int callMethod, RequestType requestType) throws Exception {
        applyOAuthForCall(requestType);
        if (activeQuery != null)
        {
            activeQuery.setInputs(inputValues);
        }
        return executeRequest(script, inputValues, callMethod, requestType);
    }

    /**
     * Authorizes every request except info and disconnect calls; table-metadata calls are
     * authorized only when UseOAuthForSchemaQuery is on. The token values are logged as asterisks
     * while timestamp and expiry appear.
     */
    private void applyOAuthForCall(RequestType requestType) throws Exception {
        boolean useForSchemaQuery = DriverConfig.PROPERTIES.isEnabled("UseOAuthForSchemaQuery");
        boolean callTableMeta = requestType == RequestType.CALL_TABLE_META;
        boolean isInfo = requestType == RequestType.CALL_INFO;
        boolean isDisconnect = requestType == RequestType.CALL_DISCONNECT;
        boolean applyToken = (isInfo) || ((callTableMeta) && (!useForSchemaQuery)) || (isDisconnect);
        if ((!applyToken) &&
                (oauthSession != null) && (oauthSession.isEnabled()))
        {
            oauthSession.authorize();
            logMessage("_persist_oauthaccesstoken: [*****]" + ", _persist_oauthaccesstokensecret: [*****]" + ", _persist_token_timestamp: [" + getProperty("_persist_token_timestamp") + "]" + ", _persist_oauthexpiresin: [" + getProperty("_persist_oauthexpiresin") + "]" + ", _persist_oauthrefreshtoken: [*****]", 5);
        }
    }

    /**
     * Runs one script request and returns the rows its InfoCollector gathered. It resets the
     * provider, installs handlers and inputs, may answer a constant WHERE without running the
     * script, locates the script by path or in the schema definition, then applies client-side
     * filtering and the paging flag.
     */
    List<SchemaRow> executeRequest(Object source, Hashtable inputValues, int callMethod, RequestType requestType) throws Exception
    {
        // A missing table is replaced so the method and pseudo-column inputs below can be written.
        if (inputValues == null)
        {
            inputValues = new Hashtable();
        }
        if (provider == null)
        {
            open();
        }
        // Reset before and after each request so state from an earlier call cannot leak into this
        // one.
        provider.reset();

        provider.getContext().getSession().settings.returnInfo = true;
        provider.getContext().getSession().settings.returnSchema = true;


        pageStartTime = System.currentTimeMillis();


        // getScriptInfo and listScriptInfo send @info, which switches the collector into info
        // mode.
        boolean isInfoQuery = false;
        if (inputValues.containsKey("@info"))
        {
            isInfoQuery = true;
        }
        InfoCollector infoHandler = new InfoCollector(provider.getContext(), isInfoQuery);
        provider.setInfoCollector(infoHandler);
        if (connectionProperties != null)
        {
            // A connect call copies the meta row from the input row and passes every stored
            // property to the script as an input.
            if (requestType == RequestType.CALL_CONNECT)
            {
                provider.getMetaRow().assign(provider.getInputRow());
                String key = "";
                for (Enumeration enu = connectionProperties.keys(); enu.hasMoreElements();)
                {
                    key = (String)enu.nextElement();
                    inputValues.put(key, connectionProperties.get(key));
                }
            }
            // Handler order is fixed: this connection's handler first, then the active query, then
            // the optional extra handlers.
            Vector<ScriptHandler> handlerArray = new Vector();
            handlerArray.addElement(new ConnectionScriptHandler(this));
            if (activeQuery != null)
            {
                activeQuery.getQuery();
                handlerArray.addElement(activeQuery);
            }
            if (extraHandler1 != null)
            {
                handlerArray.addElement(extraHandler1);
            }
            if (extraHandler2 != null)
            {
                handlerArray.addElement(extraHandler2);
            }
            ScriptHandler[] handlers = new ScriptHandler[handlerArray.size()];
            handlerArray.copyInto(handlers);
            provider.setHandlers(handlers);
        }
        // Maps callMethod to the HTTP verb seen by the script: 0 GET, 1 POST, 2 MERGE, 3 DELETE, 4
        // GETDELETED; other values set no verb.
        switch (callMethod)
        {
            case 0:
                inputValues.put("@x-http-method", "GET");
                break;
            case 1:
                inputValues.put("@x-http-method", "POST");
                break;
            case 2:
                inputValues.put("@x-http-method", "MERGE");
                break;
            case 3:
                inputValues.put("@x-http-method", "DELETE");
                break;
            case 4:
                inputValues.put("@x-http-method", "GETDELETED");
                break;
        }
        provider.setInputs(inputValues);
        // Properties named "pseudo:<column>" become input-row values under <column>, e.g.
        // "pseudo:region"="EU" gives input region "EU".
        String key = "";
        Enumeration enu = connectionProperties.keys();
        ((ResultRowImpl)provider.getInputRow()).setIgnoreCase(true);
        while (enu.hasMoreElements())
        {
            key = (String)enu.nextElement();
            if (key.toLowerCase().startsWith("pseudo:"))
            {
                String colName = key.substring("pseudo:".length());
                provider.getInputRow().put(colName, connectionProperties.get(key));
            }
        }
        // A WHERE clause that already evaluates to a constant is handled here: FALSE switches the
        // query to mode 2 and returns no rows unless ResultsIncludeSchema is configured; TRUE
        // removes the clause so the script is not given a filter.
        if ((requestType == RequestType.CALL_TABLE_DATA) && (activeQuery != null))
            {
            ColumnIndex query = activeQuery.getQuery();
            if ((query.getSelect() != null) && (query.getSelect().where != null))
            {
                Object result = query.getSelect().where.evaluate(functionRegistry);
                if (result != null)
                {
                    if (result.equals(Boolean.FALSE))
                    {
                        activeQuery.setMode(2);
                        String resultsIncludeSchema = DriverConfig.PROPERTIES.getString("ResultsIncludeSchema", null);
                        if (resultsIncludeSchema == null)
                        {
                            return new ArrayList();
                        }
                    }
                    else if (result.equals(Boolean.TRUE))
                    {
                        query.getSelect().where = null;
                    }
                }
            }
            // Column definitions of the query are written into the input row under names ending in
            // '#'.
            if (query.getColumnDefinitions() != null)
            {
                SchemaRow row = provider.getInputRow();
                ((ResultRowImpl)row).setIgnoreCase(true);
                for (ColumnDefinition2 column : query.getColumnDefinitions().columns)
                {
                    row.put("columnname#", column.name);
                    row.put("datatype#", column.dataType);
                    row.put("rsbdatatype#", column.getRsbType());
                    row.put("iskey#", column.isKey + "");
                    row.put("columnsize#", column.size + "");
                    row.put("isnullable#", column.nullable + "");
                    row.put("columndefault#", column.defaultValue + "");
                    row.put("autoincrement#", column.autoIncrement + "");
                }
            }
        }
        if ((source instanceof ScriptRunner))
        {
            ScriptRunner s = (ScriptRunner)source;
            provider.execute(s);
        }
        else
        {
            String fullPath = (String)source;
            // Except for operation calls, a path that does not exist is looked up by file name in
            // the resolved folder and then in the schema definition; when both fail the error
            // names the script, prefixed with the multiple-schema name when there is one.
            if (requestType != RequestType.CALL_OPERATION)
            {
                File f = new File(fullPath);
                if (!f.exists())
                {
                    String folder = resolvePath(getFolder(), false);
                    String fileName = new File((String)source).getName();
                    String script = StringUtil.baseName((String)source);
                    String resourceName = fileName;
                    String fullResourcePath = StringUtil.combine(folder, resourceName);
                    if (StringUtil.exists(fullResourcePath))
                    {
                        runScriptFile(fullResourcePath);
                    }
                    else
                    {
                        String content = getSchemaDefinition().getContent(fileName);
                        if (StringUtil.isEmpty(content))
                        {
                            String displayName = script;

                            String folderName = resolveSchemaName();
                            if ((folderName != null) && (folderName.length() > 0))
                            {
                                displayName = folderName + "." + script;
                            }
                            throw ErrorFactory.create("ConnectionException", "Invalid object name '{0}'.", new String[]
                            { displayName });
                        }
                        runScript(content, fileName, folder);
                    }
                }
                else
                {
                    runScriptFile(fullPath);
                }
            }
            else
            {
                runScriptFile(fullPath);
            }
        }

        // Kept so getLastSchemaRow can return the info row of the latest request.
        SchemaRow infoRow = infoHandler.getInfoRow();
        lastSchemaRow = infoRow;
        List<SchemaRow> rows = infoHandler.getRows();
        if (callMethod == 0)
        {
            // Client-side filtering applies only to GET calls whose last row carries
            // filter@client, while the active query names a table and the source is a path.
            if ((rows.size() > 0) && (!StringUtil.isEmpty(((SchemaRow)rows.get(rows.size() - 1)).get("filter@client"))) && (!StringUtil.isEmpty(activeQuery.getProperty("Table"))) && ((source instanceof String)))
            {
                try
                {
                       rows = fetchRemainingRows(rows, inputValues, (String)source);
                }
                catch (Exception e)
                {
                    throw e;
                }
            }
        }
        infoHandler.clear();
        provider.reset();
        hasMorePages = false;
        // With rowLimit 100, a table-data call returning 101 rows sets hasMorePages; a rowLimit of
        // -1 never does.
        if ((rowLimit != -1) && (rows.size() > rowLimit) && (requestType == RequestType.CALL_TABLE_DATA))
        {
            hasMorePages = true;
        }
        return rows;
    }

    /**
     * Materializes and filters the rows through a TableManager on a separate provider whose
     * handler uses a freshly opened Connection2 with default settings, disposed in finally. When
     * no row survives and the last row has a rows@next token, the next page is fetched through
     * this connection, which also updates its nextPage field.
     */
    private List<SchemaRow> fetchRemainingRows(List<SchemaRow> rows, Hashtable inputValues, String script) throws Exception {
        List<SchemaRow> result = null;
        Connection2 connection = new Connection2();
        try {
            connection.open();
            if (inputValues == null) {
                inputValues = new Hashtable();
            }
            MySqlDataProvider localProvider = new MySqlDataProvider(null, null, getPoolManager());
            ConnectionScriptHandler[] handlers = new ConnectionScriptHandler[1];
            handlers[0] = new ConnectionScriptHandler(connection);
            localProvider.setHandlers(handlers);
            TableManager localManager = new TableManager(localProvider.getContext());
            NextPage nextPage = new NextPage();
            SchemaRow finalRow = (SchemaRow)rows.get(rows.size() - 1);
            nextPage.token = finalRow.get("rows@next");
            nextPage.token = (nextPage.token == null ? "" : nextPage.token);
            inputValues.put("rows@next", nextPage.token);
            nextPage.inputs = inputValues;
            nextPage.script = script;
            nextPage.query = activeQuery;
            result = processRows(rows, localManager, StringUtil.baseName(script));
            if (((result == null) || (result.size() == 0)) && (!StringUtil.isEmpty(nextPage.token))) {
                result = fetchNextPage(nextPage);
            }
            return result;
        } catch (Exception e) {

            throw e;
        } finally {
            connection.disposeConnection();
        }

    }

    /**
     * Loads the table's columns, lets the manager build rows with the filter@client expression
     * against the primary cache's driver, then drops the working table.
     */
    private List<SchemaRow> processRows(List<SchemaRow> rows, TableManager manager, String table) throws Exception {
        List<SchemaRow> tableColumns = getAdoColumns(table);
        SchemaRow lastRow = rows.get(rows.size() - 1);
        String filterClient = lastRow.get("filter@client");
        List<SchemaRow> processedRows = manager.materializeRows(rows, tableColumns, table, filterClient, primaryCache.getDriver());
        manager.dropTable(table);

        return processedRows;
    }


    /**
     * Runs script text from the schema definition on the provider's session, marking the session
     * embedded and giving it the location so the script resolves files the same way as a folder
     * script.
     */
    private void runScript(String content, String resourceName, String fullPath) throws DataException {
        RssSession providerSession = provider.getContext();
        Connection3 providerConn = providerSession.getSession();
        ScriptRunner script = new ScriptRunner(null);
        providerConn.getState().embedded = true;
        providerConn.getState().location = getLocation2();
        script.load(fullPath, resourceName, content, null, null);
        script.run(providerConn);
    }

    private void runScriptFile(String fullPath) throws DataException {
        RssSession providerSession = provider.getContext();
        providerSession.call(fullPath);
    }

    public void clearNextPage() {
        nextPage = null;
    }

    String buildConnectionString(boolean skipPasswords) {
        return buildConnectionStringFull(skipPasswords, false);
    }

    /**
     * Keys are sorted so the same properties always give the same string, which keeps cacheKey
     * stable. Empty values and connectionobject are left out; skipPasswords also drops '_' keys
     * and properties not used for the cache key; quoteKeys passes values through
     * StringUtil.maskValue. Values are quoted with quotes doubled: a"b becomes "a""b".
     */
    String buildConnectionStringFull(boolean skipPasswords, boolean quoteKeys) {
        StringBuilder connectionString = new StringBuilder();
        String key = "";
        String value = "";
        String propsOut = "";
        Vector<String> sortedKeys = new Vector();
        for (Enumeration enumeration = connectionProperties.keys(); enumeration.hasMoreElements();) {
            key = (String)enumeration.nextElement();
            sortedKeys.add(key);
        }
        Collections.sort(sortedKeys);
        for (int i = 0; i < sortedKeys.size(); i++) {
            key = (String)sortedKeys.elementAt(i);
            value = (String)connectionProperties.get(key);
            boolean addKey = (!value.equals("")) && (!key.equals(CONNECTION_OBJECT_KEY));
            if ((skipPasswords) && (key.startsWith("_"))) {
                addKey = false;
            }
            if ((skipPasswords) && (!isCacheKeyProperty(key))) {
                addKey = false;
            }
            if (addKey) {
                if (quoteKeys) {
                    value = StringUtil.maskValue(key, value);
                }
                propsOut = "\"" + value.replaceAll("\"", "\"\"") + "\"";
                if (connectionString.length() > 0) {
                    connectionString.append(";");
                }
                connectionString.append(StringUtil.format("{0}={1}", new String[] { key, propsOut }));
            }
        }
        return connectionString.toString();
    }

    public void setNextPage(SchemaRow responseRow, Hashtable inputValues, String table, QueryContext activeQuery) throws DataException
    {
        // An empty token, or one equal to the current page's token, ends paging so the same page
        // is not fetched again. Otherwise the token is written into inputValues as rows@next and
        // kept with the script and query for fetchNextPage.
        String nextPageValue = responseRow.get("rows@next");
        if ((nextPageValue == null) || (nextPageValue.equals("")) || ((nextPage != null) && (nextPageValue.equals(nextPage.token))))
        {
            nextPage = null;
            return;
        }
        inputValues.put("rows@next", nextPageValue);
        NextPage nextPage1 = new NextPage();
        nextPage1.token = nextPageValue;
        nextPage1.inputs = inputValues;
        nextPage1.query = activeQuery;
        nextPage1.script = table;
        nextPage = nextPage1;
    }

    public List<SchemaRow> getTableSchema(ObjectType type, String tableName) throws Exception {
        return getTableSchema(type, tableName, false, false);
    }

    public List<SchemaRow> getTableSchema(ObjectType type, String tableName, boolean isSysSchema, boolean includeHidden) throws Exception {
        return queryTableSchema(type, tableName, isSysSchema, true, includeHidden);
    }

    /**
     * Runs entirely under cacheLock. A named table is served from the metadata cache when
     * possible; otherwise names come from listTables and then from sys_views or sys_tables,
     * reading and filling the cache database when cachemetadata is on. Results are emitted in
     * sorted name order and logged with count and elapsed time when appCall is set.
     */
    public List<SchemaRow> queryTableSchema(ObjectType type, String tableName, boolean isSysSchema, boolean appCall, boolean includeHidden) throws Exception
    {
        List<SchemaRow> filteredTables;
        synchronized (cacheLock)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Executed table schema query: Table Pattern: [" + tableName + "], ");
            long startTime;
            long endTime;
            startTime = System.currentTimeMillis();
            boolean hasTableName = !StringUtil.isEmpty(tableName);
            filteredTables = new ArrayList();
            try
            {
                Hashtable<String, String> inputValues = new Hashtable();

                List<SchemaRow> rows = new ArrayList();
                List<String> tables = new ArrayList();
                // getCachedTable gives null for an empty name, so full listings always rebuild
                // from the scripts.
                SchemaRow cachedTable = getCachedTable(cacheKey, tableName, type, schemaCacheDuration);
                // A hidden cached table is returned only when includeHidden is set.
                if ((cachedTable != null) && ((!ValueParser.parseBoolean(cachedTable.get("IsHidden"))) || (includeHidden)))
                {
                    rows.add(cachedTable);
                    tables.add(tableName.toUpperCase());
                }
                if (rows.size() <= 0)
                {
                    String sysTable = "";
                    String tableSource = "";
                    switch (type)
                    {
                        case ST_VIEW:
                            sysTable = "sys_views.rsd";
                            tableSource = "sys_views";
                            break;
                        default:
                            sysTable = "sys_tables.rsd";
                            tableSource = "sys_tables";
                    }
                    boolean skipScriptTables = false;
                    SchemaRow tableRow = null;
                    String actualTableName = "";
                    boolean isTableHidden = false;

                    List<SchemaRow> tableList = listTables(type, tableName);
                    for (int tableIndex = 0; tableIndex < tableList.size(); tableIndex++)
                    {
                        tableRow = (SchemaRow)tableList.get(tableIndex);
                        actualTableName = tableRow.get("TableName");
                        isTableHidden = ValueParser.parseBoolean(tableRow.get("IsHidden"));
                        // Each listed table is cached even when hidden, so later named lookups can
                        // find it.
                        cacheTable(cacheKey, actualTableName, tableRow, type, schemaCacheDuration);

                        boolean canAddTable = (!isTableHidden) || (includeHidden);
                        if ((canAddTable) && (actualTableName != null) && (actualTableName.length() > 0))
                        {
                            tables.add(actualTableName.toUpperCase());
                            rows.add(tableRow);
                        }
                    }
                    // For a named lookup, a match among the script files makes the sys_tables or
                    // sys_views call unnecessary.
                    if (hasTableName)
                    {
                        skipScriptTables = tables.size() > 0;
                    }
                    if ((!skipScriptTables) && ((StringUtil.exists(StringUtil.combine(getFolder(), sysTable))) || (getSchemaDefinition().contains(sysTable))))
                    {
                        String resourcePath = StringUtil.combine(getFolder(), sysTable);
                        if (hasTableName)
                        {
                            inputValues.put("TableName", tableName);
                        }
                        List<SchemaRow> tableRows = null;
                        CacheDriverConnection cacheDb = null;
                        try
                        {
                            // The cache database is read first; a failed read counts as a miss,
                            // the system script runs, and its rows are written back, with write
                            // errors ignored.
                            if (isCacheMetadata())
                            {
                                cacheDb = openCacheDb(getCacheDriver(), getCacheConnectionString());
                                try
                                {
                                    tableRows = readCachedRows(cacheDb, tableSource, tableName);
                                }
                                catch (Exception e)
                                {
                                    tableRows = null;
                                }
                            }
                            if ((tableRows == null) || (tableRows.size() < 1))
                            {
                                ScriptRunner script = null;
                                if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(resourcePath))) {
                                    script = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(resourcePath));
                                }
                                if (script == null) {
                                    tableRows = executeCall(resourcePath, inputValues, 0, RequestType.CALL_TABLE_META);
                                } else {
                                    tableRows = executeCall(script, inputValues, 0, RequestType.CALL_TABLE_META);
                                }
                                if (isCacheMetadata())
                                {
                                    try
                                    {
                                        List<SchemaRow> exec = tableRows;
                                        createAndFillTable(cacheDb, tableSource, exec);
                                    }
                                    catch (Exception localException1) {}
                                }
                            }
                        }
                        finally
                        {
                            // Closed in finally even when opening failed, because closeCacheDb
                            // accepts null.
                            closeCacheDb(cacheDb);
                        }
                        List<SchemaRow> rowsToProcess = tableRows;
                        SchemaRow tableRow2 = null;
                        String tableNameForCacheKey = "";
                        for (int count = 0; count < rowsToProcess.size(); count++)
                        {
                            tableRow2 = (SchemaRow)rowsToProcess.get(count);
                            actualTableName = tableRow2.get("TableName");
                            if ((actualTableName != null) && (actualTableName.length() > 0))
                            {
                                // Names already taken from script files are skipped, so a script
                                // file's entry wins over a system-script row with the same name.
                                boolean canAdd = !tables.contains(actualTableName.toUpperCase());
                                if (canAdd)
                                {
                                    tableNameForCacheKey = tableRow2.get("TableName");
                                    isTableHidden = ValueParser.parseBoolean(tableRow2.get("IsHidden"));
                                    cacheTable(cacheKey, actualTableName, tableRow2, type, schemaCacheDuration);
                                    canAdd = (!isTableHidden) || (includeHidden);
                                    if (canAdd)
                                    {
                                        tables.add(tableNameForCacheKey);
                                        rows.add(tableRow2);
                                    }
                                }
                            }
                        }
                    }
                }
                // Sorting is on by default and can be turned off with the driver's SortTables
                // setting.
                if ((DriverConfig.PROPERTIES.getBoolean("SortTables", true)) && (tables.size() > 1))
                {
                    Collections.sort(tables);
                }
                SchemaRow tableRow3 = null;
                String actualTableName2 = "";
                String catalog = "";
                String schema = "";
                String colName = "TableName";
                // For each name in order, the first row with that name is taken; a system-schema
                // call gets the raw row, any other call a new row with this connection's catalog
                // and schema.
                for (int tableIndex = 0; tableIndex < tables.size(); tableIndex++)
                {
                    String name = (String)tables.get(tableIndex);
                    for (int schemaIndex = 0; schemaIndex < rows.size(); schemaIndex++)
                    {
                        tableRow3 = (SchemaRow)rows.get(schemaIndex);
                        actualTableName2 = tableRow3.get(colName);
                        if ((!StringUtil.equalsIgnoreCase(actualTableName2, name)) ||
                                ((hasTableName) && (!StringUtil.equalsIgnoreCase(actualTableName2, tableName)))) {
                            continue;
                        }
                        if (isSysSchema)
                        {
                            filteredTables.add(tableRow3);
                        }
                        else
                        {
                            catalog = getCatalog();
                            schema = getSchema();
                            if (isUpperCaseIdentifiers())
                            {
                                if (actualTableName2 != null)
                                {
                                    actualTableName2 = actualTableName2.toUpperCase();
                                }
                                if (schema != null)
                                {
                                    schema = schema.toUpperCase();
                                }
                            }
                            SchemaRow aItemTable = SchemaUtils.createTable(catalog, schema, actualTableName2, type, tableRow3.get("Properties"));

                            filteredTables.add(aItemTable);
                        }
                        break;
                    }
                    // A named lookup stops after its first match.
                    if ((hasTableName) && (filteredTables.size() > 0))
                        break;
                }
            }
            catch (Exception e)
            {
                // Failures are logged at level 0 when appCall is set and then rethrown unchanged.
                buffer.append("Error: " + ExtensionException.describe(e));
                if (appCall)
                {
                    logMessage(buffer.toString(), 0);
                }
                throw e;
            }
            endTime = System.currentTimeMillis();
            buffer.append("Success: " + filteredTables.size() + " results (" + (endTime - startTime) + " ms)");
            if (appCall)
            {
                logMessage(buffer.toString(), 1);
            }
        }
        return filteredTables;
    }

    public List<SchemaRow> getTablesOfKind(ObjectType type) throws Exception {
        return listTables(type, null);
    }

    /**
     * Collects entries from the location's script files and then from the embedded schema
     * definition. Tables and views come only from .rsd scripts whose methods map to the requested
     * type; stored procedures come only from non-.rsd scripts. The first file matching a requested
     * name ends the file scan and skips the embedded scan, even when its type did not match.
     */
    public List<SchemaRow> listTables(ObjectType type, String tableName) throws Exception {
        boolean findTables = type != ObjectType.ST_STORED_PROCEDURE;
        List<String> entityNames = new ArrayList();
        List<SchemaRow> tableSchema = new ArrayList();
        List<SchemaRow> rsbSchema = new ArrayList();
        if (getLocation2() != null) {
            if (getLocation2() != "") {
                rsbSchema = listResourceFiles();
            }
        }
        boolean skipScriptInfo = false;
        boolean filterMode = !StringUtil.isEmpty(tableName);
        for (int i = 0; i < rsbSchema.size(); i++) {
            SchemaRow rsbItem = (SchemaRow)rsbSchema.get(i);
            String aTableName = stripExtension(rsbItem.get("rsb:filename"));
            if ((!filterMode) || (aTableName.toLowerCase().equals(tableName.toLowerCase()))) {
                if ((aTableName != null) && (isUpperCaseIdentifiers())) {
                    aTableName = aTableName.toUpperCase();
                }
                boolean isRsd = isRsdFile(rsbItem.get("rsb:filename"));
                if ((findTables) && (isRsd)) {
                    ObjectType typeFound = parseMethods(rsbItem.get("rsb:methods"));
                    SchemaRow entity = ItemFactory.createItem();
                    if (type == typeFound) {
                        entityNames.add(aTableName.toUpperCase());
                        entity.put("TableName", aTableName);
                        entity.put("Properties", rsbItem.get("rsb:properties"));
                        tableSchema.add(entity);
                    }
                } else if ((!findTables) && (!isRsd)) {
                    SchemaRow entity = ItemFactory.createItem();
                    entityNames.add(aTableName.toUpperCase());
                    entity.put("TableName", aTableName);
                    entity.put("Properties", rsbItem.get("rsb:properties"));
                    tableSchema.add(entity);
                }
                if (filterMode) {
                    skipScriptInfo = true;
                    break;
                }
            }
        }
        List<SchemaRow> scnInfoList = null;
        if (!skipScriptInfo) {
            scnInfoList = listScriptInfo(tableName);
            SchemaRow tmpInfo2 = null;
            for (int j = 0; j < scnInfoList.size(); j++) {
                SchemaRow tmpInfo = (SchemaRow)scnInfoList.get(j);
                String embeddedName = tmpInfo.get("embeddedname");
                String aTableName = stripExtension(embeddedName);
                if ((aTableName != null) && (isUpperCaseIdentifiers())) {
                    aTableName = aTableName.toUpperCase();
                }
                // Embedded scripts are skipped when a file already supplied the name or when the
                // name starts with SYS_.
                if ((!entityNames.contains(stripExtension(embeddedName.toUpperCase()))) &&
                        (!embeddedName.toUpperCase().startsWith("SYS_"))) {
                    if ((findTables) && (embeddedName.endsWith(".RSD"))) {
                        SchemaRow entity = ItemFactory.createItem();
                        tmpInfo2 = (SchemaRow)scnInfoList.get(j);
                        ObjectType typeFound = parseMethods(tmpInfo2.get("info:methods"));
                        if (type == typeFound) {
                            entityNames.add(stripExtension(embeddedName).toUpperCase());
                            entity.put("TableName", aTableName);
                            entity.put("Properties", tmpInfo2.get("info:properties"));
                            tableSchema.add(entity);
                        }
                    } else if ((!findTables) && (!embeddedName.endsWith(".RSD"))) {
                        SchemaRow entity = ItemFactory.createItem();
                        entityNames.add(stripExtension(embeddedName).toUpperCase());
                        entity.put("TableName", aTableName);
                        entity.put("Properties", tmpInfo.get("info:properties"));
                        tableSchema.add(entity);
                    }
                }
            }
        }
        return tableSchema;
    }

    private List<SchemaRow> listAllInfo() throws Exception {
        return listScriptInfo(null);
    }

    /**
     * Runs each embedded script as a POST info call, optionally only those whose name without
     * extension matches namePattern ignoring case. The info row's name, spaces removed, plus .RSD
     * or .RSB copied from the script's own suffix becomes embeddedname; a pattern stops at the
     * first match, and a script without an info row throws.
     */
    private List<SchemaRow> listScriptInfo(String namePattern) throws Exception {
        String scriptName = "";
        String tmpEmbeddedName = "";
        Hashtable inputValues = new Hashtable();
        ScriptSource scriptSource = getSchemaDefinition();
        List<SchemaRow> tmpInfo = new ArrayList();
        String[] scripts = scriptSource.getScriptNames();
        inputValues.put("@info", "1");
        boolean hasPattern = !StringUtil.isEmpty(namePattern);
        for (int counter = 0; counter < scripts.length; counter++) {
            scriptName = stripExtension(scripts[counter]);
            if ((!hasPattern) || (scriptName.toLowerCase().equals(namePattern.toLowerCase()))) {
                List<SchemaRow> theScript = null;
                theScript = executeCall(scripts[counter], inputValues, 1, RequestType.CALL_INFO);
                if (theScript.size() > 0) {
                    SchemaRow infoItem = (SchemaRow)theScript.get(0);
                    String aName = infoItem.get("info:name");
                    aName = aName.replace(" ", "");
                    if (scripts[counter].endsWith(".RSD")) {
                        tmpEmbeddedName = aName + ".RSD";
                    } else {
                        tmpEmbeddedName = aName + ".RSB";
                    }
                    infoItem.put("embeddedname", tmpEmbeddedName);
                    tmpInfo.add(infoItem);
                    if (hasPattern) {
                        break;
                    }
                }
                else
                {
                    throw ErrorFactory.create("ConnectionException", "Unable to get the info item.", new Object[0]);
                }
            }
        }
        return tmpInfo;
    }

    /**
     * Removes the last extension only: "orders.rsd" gives "orders", "a.b.rsd" gives "a.b", and
     * ".hidden" stays unchanged because its dot is at index 0.
     */
    private String stripExtension(String name) {
        int index = name.lastIndexOf('.');
        if (index > 0) {
            name = name.substring(0, index);
        }
        return name;
    }

    /**
     * Maps a method list to an object type: empty or a lone GET is a view, a comma list containing
     * GET and anything else is a table, e.g. "GET,POST" is a table. Any list without GET,
     * including a single other method, throws ConnectionException.
     */
    private ObjectType parseMethods(String methodStr) throws DataException {
        Vector<String> methods = new Vector();
        String[] methodArray = null;
        if ((methodStr == null) || (methodStr == "")) {
            return ObjectType.ST_VIEW;
        }
        if (!methodStr.contains(",")) {
            if (methodStr.equalsIgnoreCase("GET")) {
                return ObjectType.ST_VIEW;
            }
            throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]
                    { methodStr });
        }
        methodArray = StringUtil.splitChar(methodStr.replace(" ", ""), true, ',');

        for (int i = 0; i < methodArray.length; i++) {
            String aMethod = methodArray[i];

            aMethod = aMethod.toUpperCase();
            methods.add(aMethod);
        }
        if (methods.contains("GET")) {
            if (methods.size() > 1) {
                return ObjectType.ST_TABLE;
            }
            return ObjectType.ST_VIEW;
        }
        throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]
                { methodStr });
    }

    /**
     * Lists .rsb and .rsd files, case-insensitive, not starting with sys_, from the directory of
     * the folder when a multiple-schema name is active, else of the location. Each file is parsed
     * once to record its methods and properties; the loop runs over a copy so entries can be
     * removed while iterating.
     */
    private List<SchemaRow> listResourceFiles() throws Exception {
        String schemaName = resolveSchemaName();
        String location = "";
        if (!StringUtil.isEmpty(schemaName)) {
            location = StringUtil.getDirectory(getFolder());
        } else {
            location = StringUtil.getDirectory(getLocation2());
        }
        List<SchemaRow> rows = new ArrayList();
        if ((location == null) || (location.equals(""))) {
            return rows;
        }
        File directory = new File(location);
        File[] files = directory.listFiles();


        for (int index = 0; index < files.length; index++)
        {
            String aName = files[index].getName();
            aName = aName.toLowerCase();
            if (((aName.endsWith(".rsb")) || (aName.endsWith(".rsd"))) && (!aName.startsWith("sys_")))
            {
                SchemaRow entity = ItemFactory.createItem();
                entity.put("rsb:fullpath", files[index].getAbsolutePath());
                entity.put("rsb:filename", files[index].getName());
                rows.add(entity);
            }
        }
        for (SchemaRow entity : new ArrayList<SchemaRow>(rows))
        {
            String fullPath = entity.get("rsb:fullpath");
            ScriptRunner script = new ScriptRunner(fullPath);
            script.parse();
            OperationInfo info = script.document.getOperation();
            if (info != null)
            {
                entity.put("rsb:methods", info.methods);
                entity.put("rsb:properties", info.properties);
                // a data script that declares no column (as the folder's OData model script) is no table
                if (fullPath.toLowerCase().endsWith(".rsd") && info.attributes.size() == 0) rows.remove(entity);
            }
        }
        return rows;
    }

    public List<SchemaRow> getAdoColumns(String tableName) throws Exception {
        return getColumns(tableName, SchemaType.Kind.ADO_NET_SCHEMA);
    }

    /**
     * For script-described tables only INPUT columns are returned, using "*=*" so wildcard inputs
     * are included; for column-described tables each name from the driver's PseudoColumns list
     * becomes a string column.
     */
    public List<SchemaRow> getScriptColumns(String tableName) throws Exception {
        MetadataSourceType mode = SchemaUtils.getSourceType(getFolder(), getSchemaDefinition(), tableName);
        List<SchemaRow> schemaColumns = new ArrayList();
        if (mode == MetadataSourceType.FROM_SCRIPTINFO) {
            String type = "";
            List<SchemaRow> columns = getColumnsFiltered(tableName, "*=*");
            for (SchemaRow column : columns) {
                type = column.get("info:type");
                type = type.toUpperCase();
                if ("INPUT".equals(type)) {
                    schemaColumns.add(column);
                }
            }
        } else if (mode == MetadataSourceType.FROM_COLUMNS) {
            if (tableName != null) {
                if (isUpperCaseIdentifiers()) {
                    tableName = tableName.toUpperCase();
                }
            }
            String pseudoString = DriverConfig.PROPERTIES.getValue("PseudoColumns");
            String[] pseudoColumns = StringUtil.splitChar(pseudoString, true, ',');
            for (String aName : pseudoColumns) {
                if (aName != null) {
                    if (isUpperCaseIdentifiers()) {
                        aName = aName.toUpperCase();
                    }
                }
                schemaColumns.add(SchemaUtils.createColumnRowWithProps(getCatalog(), getSchema(), tableName, aName, 0, "string", false, false, aName));
            }
        }
        return schemaColumns;
    }

    /**
     * Mode 1 selects the raw system-script schema; 0 and every other value select the
     * ADO.NET-style schema.
     */
    public List<SchemaRow> getColumnsByMode(String tableName, int mode)
            throws Exception
    {
        SchemaType.Kind mode2 = SchemaType.Kind.ADO_NET_SCHEMA;
        if (mode == 0) {
            mode2 = SchemaType.Kind.ADO_NET_SCHEMA;
        } else if (mode == 1) {
            mode2 = SchemaType.Kind.SYS_SCRIPT_SCHEMA;
        }
        return getColumns(tableName, mode2);
    }

    public List<SchemaRow> getColumns(String tableName, SchemaType.Kind mode)
            throws Exception
    {
        return getColumns(tableName, mode, false, true);
    }

    /**
     * Synchronized per table name. Caches are expired first, then columns come from the cache or
     * from sys_tablecolumns or script info by source type and are cached. SYS_SCRIPT_SCHEMA
     * returns the raw rows; otherwise column-described rows go through buildColumnList. An empty
     * result throws ConnectionException, and the query log is written when appCall is set.
     */
    public List<SchemaRow> getColumns(String tableName, SchemaType.Kind mode, boolean isSysSchema, boolean appCall) throws Exception
    {
        synchronized (getLockFor(tableName))
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Executed column schema query: [" + tableName + "]. ");
            long startTime;
            long endTime;
            startTime = System.currentTimeMillis();
            List<SchemaRow> res;
            List<SchemaRow> columns = new ArrayList();
            try
            {
                MetadataSourceType smode = SchemaUtils.getSourceType(getFolder(), getSchemaDefinition(), tableName);
                clearCaches(7200);
                List<SchemaRow> cachedColumns = getCachedColumns(cacheKey, tableName, schemaCacheDuration);
                if (cachedColumns != null)
                {
                    columns = cachedColumns;
                }
                else
                {
                    if (smode == MetadataSourceType.FROM_COLUMNS)
                    {
                        cachedColumns = queryTableColumns(tableName);
                    }
                    else if (smode == MetadataSourceType.FROM_SCRIPTINFO)
                    {
                        cachedColumns = getTableColumnsForTable(tableName);
                    }
                    else if (smode == MetadataSourceType.FROM_DATA)
                    {
                    }
                    cacheColumns(cacheKey, tableName, cachedColumns, schemaCacheDuration);
                }
                if (mode == SchemaType.Kind.SYS_SCRIPT_SCHEMA)
                {
                    res = cachedColumns;
                }
                else
                {
                    if (smode == MetadataSourceType.FROM_COLUMNS)
                    {
                        columns = buildColumnList(tableName, cachedColumns, isSysSchema);
                    }
                    else if (smode == MetadataSourceType.FROM_SCRIPTINFO)
                    {
                        columns = cachedColumns;
                    }
                    res = columns;
                }
                // The raw columns are also recorded on the active query under the lowercased table
                // name.
                if ((activeQuery != null) && (cachedColumns != null))
                {
                    activeQuery.columns.put(tableName.toLowerCase(), cachedColumns);
                }
                if ((res == null) || (res.size() <= 0))
                {
                    throw ErrorFactory.create("ConnectionException", "Unable to retrieve columns for table [{0}].", new Object[]
                            { tableName });
                }
            }
            catch (Exception e)
            {
                buffer.append("Error: " + ExtensionException.describe(e));
                if (appCall)
                {
                    logMessage(buffer.toString(), 0);
                }
                throw e;
            }
            endTime = System.currentTimeMillis();
            buffer.append("Success: " + res.size() + " results (" + (endTime - startTime) + " ms)");
            if (appCall)
            {
                logMessage(buffer.toString(), 1);
            }
            return res;
        }
    }

    /**
     * Keeps columns that are primary keys or carry References; a reference must look like
     * "Table.Column", e.g. "Customers.Id" gives ReferencedTableName "Customers" and
     * ReferencedColumnName "Id", while one without a dot throws ConnectionException.
     */
    public List<SchemaRow> getKeyColumns(String tableName, SchemaType.Kind mode) throws Exception {
        List<SchemaRow> columns = getColumns(tableName, mode);
        SchemaRow col = null;
        List<SchemaRow> keyColumns = new ArrayList();
        for (int counter = 0; counter < columns.size(); counter++) {
            col = (SchemaRow)columns.get(counter);
            boolean isPrimaryKey = StringUtil.parseBool(col.get("IsKey"), false);
            String references = col.get("References");
            boolean isForeignKey = !StringUtil.isEmpty(references);
            if ((isForeignKey) && (references.indexOf('.') == -1)) {
                String msg = "Reference (" + references + ") doesn't contain tablename and colname.";
                throw ErrorFactory.create("ConnectionException", "Reference [{0}] does not contain table name and column name.", new Object[]
                        { references });
            }
            if ((isPrimaryKey) || (isForeignKey)) {
                SchemaRow key = ItemFactory.createItem();
                key.put("TABLE_CAT", col.get("TABLE_CAT"));
                key.put("TABLE_SCHEM", col.get("TABLE_SCHEM"));
                key.put("TableName", col.get("TableName"));
                key.put("ColumnName", col.get("ColumnName"));
                key.put("IsKey", col.get("IsKey"));
                if (isForeignKey) {
                    key.put("IsForeignKey", "True");
                    key.put("References", references);
                    key.put("ReferencedTableName", StringUtil.splitChar(references, false, '.')[0]);

                    key.put("ReferencedColumnName", StringUtil.splitChar(references, false, '.')[1]);
                }
                keyColumns.add(key);
            }
        }
        return keyColumns;
    }

    public List<SchemaRow> buildColumnList(String table, List<SchemaRow> resSet) throws DataException
    {
        return buildColumnList(table, resSet, false);
    }

    /**
     * Converts sys_tablecolumns rows into column rows. Scale comes from DECIMAL_DIGITS, then
     * NumericScale, then scale; nullability from IsNullable or IS_NULLABLE. With
     * SupportsMultipleSchemas each row's own TableName wins. Hidden columns appear only for
     * system-schema calls, and position counts emitted columns only.
     */
    public List<SchemaRow> buildColumnList(String table, List<SchemaRow> resSet, boolean isSysSchema) throws DataException
    {
        List<SchemaRow> columnList = new ArrayList();
        int position = 0;

        boolean supportsMultipleSchemas = DriverConfig.PROPERTIES.isEnabled("SupportsMultipleSchemas");
        boolean skipNormalized = isNormalizeSchema();
        SchemaRow aRSBCol = null;
        SchemaRow aItemColumn = null;
        for (int i = 0; i < resSet.size(); i++)
        {
            aRSBCol = (SchemaRow)resSet.get(i);
            String type = aRSBCol.get("SystemDataType");

            type = applyIgnoredTypes(type);

            String scale = aRSBCol.get("DECIMAL_DIGITS");
            if (scale == null)
            {
                scale = aRSBCol.get("NumericScale");
            }
            if (scale == null)
            {
                scale = aRSBCol.get("scale");
            }
            String size = aRSBCol.get("ColumnSize");
            size = resolveColumnSize(size, type);
            scale = validateScale(size, scale, type);
            String allowNulls = aRSBCol.get("IsNullable");
            if (allowNulls == null)
            {
                allowNulls = aRSBCol.get("IS_NULLABLE");
            }
            String tableNameSchema = table;
            if (supportsMultipleSchemas)
            {
                tableNameSchema = aRSBCol.get("TableName");
                if (StringUtil.isEmpty(tableNameSchema))
                {
                    tableNameSchema = table;
                }
            }
            String isOwnedByDB = aRSBCol.get("IsOwnedByDB");
            String isHiddenValue = aRSBCol.get("IsHidden");
            boolean isHidden = StringUtil.parseBool(isHiddenValue, false);
            if (!isHidden)
            {
                if (skipNormalized)
                {
                    String normalizedValue = aRSBCol.get("Normalized");
                    if ((!StringUtil.isEmpty(normalizedValue)) && (!StringUtil.parseBool(normalizedValue, true)))
                    {
                        isHidden = true;
                    }
                }
            }
            if ((isSysSchema) || (!isHidden))
            {
                // Despite its name, this variable holds the column name.
                String tableName = aRSBCol.get("ColumnName");

                String tmpTableName = tableNameSchema;
                String catalog = getCatalog();
                String schema = getSchema();
                if (isUpperCaseIdentifiers())
                {
                    if (tableName != null)
                    {
                        tableName = tableName.toUpperCase();
                    }
                    if (tmpTableName != null)
                    {
                        tmpTableName = tmpTableName.toUpperCase();
                    }
                }
                aItemColumn = SchemaUtils.createColumn(catalog, schema, tmpTableName, tableName, size, position++, type, StringUtil.parseBool(aRSBCol.get("IsKey"), false), StringUtil.parseBool(aRSBCol.get("IsReadOnly"), false), allowNulls, aRSBCol.get("Description"), aRSBCol.get("Properties"), scale, StringUtil.parseBool(aRSBCol.get("IsDBGenerated"), false), isOwnedByDB, isHidden);
                if (supportsMultipleSchemas)
                {
                    copyField(aRSBCol, aItemColumn, "TableName");

                    copyField(aRSBCol, aItemColumn, "TABLE_CAT");
                    copyField(aRSBCol, aItemColumn, "TABLE_SCHEM");
                }
                aItemColumn.put("References", aRSBCol.get("References"));
                columnList.add(aItemColumn);
            }
        }
        return columnList;
    }

    /**
     * Copies the field only when the source has it, so existing target values are never
     * overwritten with null.
     */
    private static void copyField(SchemaRow source, SchemaRow target, String fieldName) throws DataException {
        String temp = source.get(fieldName);
        if (temp != null) {
            target.put(fieldName, temp);
        }
    }

    /**
     * Reads the cache database first, then runs sys_tablecolumns unless offline. Fetched rows are
     * stamped with tablename so one cache table can hold the columns of many tables, and
     * replaceCacheTable swaps only this table's rows. Offline with nothing cached gives an empty
     * list, which getColumns turns into an error.
     */
    public List<SchemaRow> queryTableColumns(String tableName) throws Exception {
        List<SchemaRow> res = new ArrayList();
        String fullPath = StringUtil.combine(getFolder(), "sys_tablecolumns.rsd");
        Hashtable<String, String> inputValues = new Hashtable();
        inputValues.put("TableName", tableName);

        CacheDriverConnection cacheDb = null;
        try
        {
            if (isCacheMetadata())
            {
                String cacheConnectionString = getCacheConnectionString();
                cacheDb = openCacheDb(getCacheDriver(), cacheConnectionString);
                try
                {
                    res = readCachedRows(cacheDb, "sys_tablecolumns", tableName);
                }
                catch (Exception localException) {}
            }
            boolean offline = isOffline();
            if ((res.size() == 0) && (!offline))
            {
                ScriptRunner s = null;
                if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(fullPath))) {
                    s = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(fullPath));
                }
                if (s == null) {
                    res = executeCall(fullPath, inputValues, 0, RequestType.CALL_TABLE_META);
                } else {
                    res = executeCall(s, inputValues, 0, RequestType.CALL_TABLE_META);
                }
                if (isCacheMetadata())
                {
                    for (SchemaRow sr : res)
                    {
                        sr.put("tablename", tableName);
                    }
                    try
                    {
                        List<SchemaRow> exec = res;
                        replaceCacheTable(cacheDb, "sys_tablecolumns", exec, tableName);
                    }
                    catch (Exception localException1) {}
                }
            }
        }
        finally
        {
            closeCacheDb(cacheDb);
        }
        return res;
    }

    /**
     * Runs sys_disconnect when the folder or schema definition provides it; failures are logged at
     * level 0 and swallowed so closing continues.
     */
    private void runDisconnectScript() throws Exception {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Executed sys_disconnect: ");
        long startTime;
        long endTime;
        startTime = System.currentTimeMillis();
        String tableName = "sys_disconnect.rsd";
        ScriptSource scriptSource = getSchemaDefinition();
        boolean hasSysDisconnect = (StringUtil.exists(StringUtil.combine(getFolder(), tableName))) || (scriptSource.contains(tableName));

        if (hasSysDisconnect)
        {
            String fullPath = StringUtil.combine(getFolder(), tableName);
            Hashtable inputValues = new Hashtable();
            ScriptRunner s = null;
            if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(fullPath))) {
                s = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(fullPath));
            }
            try
            {
                if (s == null) {
                    executeCall(fullPath, inputValues, 0, RequestType.CALL_DISCONNECT);
                } else {
                    executeCall(s, inputValues, 0, RequestType.CALL_DISCONNECT);
                }
            }
            catch (Exception e)
            {
                buffer.append(" Error: " + ExtensionException.describe(e));
                logMessage(buffer.toString(), 0);
                return;
            }
        }
        endTime = System.currentTimeMillis();
        buffer.append("Success: (" + (endTime - startTime) + " ms)");
        logMessage(buffer.toString(), 4);
    }

    private void closeCacheDb(CacheDriverConnection cacheDb) throws SQLException {
        if (cacheDb != null)
        {
            cacheDb.close();
        }
    }

    /**
     * Returns false for a null connection, no rows or an empty table name, and for any error. When
     * the cache table exists, this table's old rows are deleted first, with single quotes doubled
     * in the filter, e.g. O'Brien becomes 'O''Brien'; then the rows are inserted.
     */
    protected boolean replaceCacheTable(CacheDriverConnection cacheDb, String table, List<SchemaRow> rows, String tableName) {
        boolean result = false;
        if ((cacheDb == null) || (rows == null) || (rows.size() == 0) || (table == null) || (table.equals(""))) {
            return result;
        }
        if (getBooleanProperty("storesuppercaseidentifiers", false)) {
            tableName = tableName.toUpperCase();
        }
        if (getBooleanProperty("storeslowercaseidentifiers", false)) {
            tableName = tableName.toLowerCase();
        }
        try {
            String delSQL = "";
            if (DbUtil.tableExists(cacheDb, table)) {
                String cond = tableName;
                if ((cond != null) && (cond.length() > 0)) {
                    cond = cacheDb.quote("tablename") + " = '" + cond.replace("'", "''") + "'";
                }
                delSQL = "DELETE FROM {0} WHERE ({1})";
                String sql = StringUtil.format(delSQL, new String[] { cacheDb.quote(table), cond });
                DbUtil.executeUpdate(cacheDb, sql);
            }
            result = createAndFillTable(cacheDb, table, rows);
        }
        catch (Exception e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Columns are taken from the first row's names, and every column is created as a
     * 2000-character string type. Rows are inserted through one parameterized statement; any
     * failure drops the whole cache table and returns false, so a partial table is not read later.
     */
    private boolean createAndFillTable(CacheDriverConnection cacheDb, String table, List<SchemaRow> rows) throws SQLException {
        if (getBooleanProperty("storesuppercaseidentifiers", false)) {
            table = table.toUpperCase();
        } else if (getBooleanProperty("storeslowercaseidentifiers", false)) {
            table = table.toLowerCase();
        }
        boolean result = false;
        // The connection is reset before the input checks.
        if (cacheDb != null) cacheDb.reset();
        if ((cacheDb == null) || (rows == null) || (rows.size() == 0) || (table == null) ||
                (table.equals(""))) {
            return result;
        }
        try {
            String tableDef = "";
            String columnList = "";
            String valueList = "";
            Vector<String> keys = new Vector();
            for (String colName : rows.get(0).getNames()) {
                if (!columnList.equals("")) {
                    tableDef = tableDef + ",";
                    columnList = columnList + ",";
                    valueList = valueList + ",";
                }
                keys.add(colName);
                tableDef = tableDef + cacheDb.quote(colName) + " " + cacheDb.getTypeName("string", 2000);

                columnList = columnList + cacheDb.quote(colName);

                valueList = valueList + "?";
            }
            String addSQL = "INSERT INTO " + cacheDb.quote(table) + " (" + columnList + ") " + "VALUES (" + valueList + ")";
            String createSQL = "CREATE TABLE " + cacheDb.quote(table) + " (" + tableDef + ")";
            if (!DbUtil.tableExists(cacheDb, table)) {
                DbUtil.executeUpdate(cacheDb, createSQL);
            }
            for (SchemaRow row : rows) {
                Vector<String> values = new Vector();
                for (int i = 0; i < keys.size(); i++) {
                    values.add(row.get((String)keys.get(i)));
                }
                DbUtil.executeWithParameters(cacheDb, addSQL, values);
            }
            result = true;
        }
        catch (Exception e)
        {
            result = false;
            if (cacheDb != null)
            {
                DbUtil.dropTable(cacheDb, table);
            }
        }
        return result;
    }

    /**
     * Returns null when there is no table name or no cache connection, and an empty list when the
     * cache table does not exist. Names follow the configured identifier case, rows are filtered
     * by tablename when one is given, null values become "", and returned rows ignore case in
     * lookups.
     */
    private List<SchemaRow> readCachedRows(CacheDriverConnection cacheDb, String table, String tableName) {
        List<SchemaRow> rows = new ArrayList();
        if ((table == null) || (table.length() == 0))
        {
            return null;
        }
        if (cacheDb == null)
        {
            return null;
        }
        if (tableName == null)
        {
            tableName = "";
        }
        if (getBooleanProperty("storesuppercaseidentifiers", false))
        {
            table = table.toUpperCase();
            tableName = tableName.toUpperCase();
        }
        else if (getBooleanProperty("storeslowercaseidentifiers", false))
        {
            table = table.toLowerCase();
            tableName = tableName.toLowerCase();
        }
        try
        {
            if (DbUtil.tableExists(cacheDb, table))
            {
                String cond = tableName;
                if ((cond != null) && (cond.length() > 0))
                {
                    cond = cacheDb.quote("tablename") + "= '" + cond.replace("'", "''") + "'";
                }
                String sql = DbUtil.buildSelect(cacheDb, table, cond);
                cacheDb.executeQuery(sql, false);
                int count = 0;
                cacheDb.moveFirst();
                while (cacheDb.next())
                {
                    RsbItem cacheRow = new RsbItem();
                    ResultRowImpl itemRow = new ResultRowImpl(cacheRow);
                    itemRow.setIgnoreCase(true);
                    SchemaRow row = itemRow;
                    count = cacheDb.getColumnCount();
                    for (int i = 0; i < count; i++)
                    {
                        Object value = cacheDb.getValue(i);
                        if (value == null)
                        {
                            value = "";
                        }
                        row.put(cacheDb.getColumnName(i), value.toString());
                    }
                    rows.add(row);
                }
            }
        }
        catch (Exception e)
        {
            // A failed read empties the result and drops the cache table, so the next call
            // rebuilds it from the system script.
            rows.clear();
            try
            {
                DbUtil.dropTable(cacheDb, table);
            }
            catch (Exception e1) {}
        }
        return rows;
    }

    /**
     * Returns null on any failure; readCachedRows then returns null and createAndFillTable does
     * nothing, so metadata still comes from the scripts.
     */
    private CacheDriverConnection openCacheDb(String cacheDriver, String cacheConnectionString) {
        CacheDriverConnection result = null;
        try
        {
            result = DbUtil.open(cacheDriver, cacheConnectionString, buildCacheOptions());
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Wraps open() with a log line for success or failure; the connection string is built with
     * masking enabled, and the original exception is rethrown.
     */
    public void openLogged() throws Exception   {
        StringBuilder sb = new StringBuilder();
        try
        {
            open();
        }
        catch (Exception e)
        {
            sb.append("Failed to open MySQL connection. Version: [5816].");
            if (!StringUtil.isEmpty(edition))
            {
                sb.append(" Edition: [" + edition + "].");
            }
            logMessage(sb.toString(), 0);
            logMessage("Connection String: " + buildConnectionStringFull(false, true), 0);
            throw e;
        }
        sb.append("Opened MySQL connection. Version: [5816].");
        if (!StringUtil.isEmpty(edition))
        {
            sb.append(" Edition: [" + edition + "].");
        }
        logMessage(sb.toString(), 1);

        logMessage("Connection String: " + buildConnectionStringFull(false, true), 1);
    }

    /**
     * Call order matters: profiles are loaded before the culture and logger read their settings,
     * runtime settings follow, and initProvider must precede loadDynamicProperties because that
     * runs sys_connect through executeRequest, which would otherwise call open() again.
     */
    public void open() throws Exception {
        checkLocationExists();
        this.schemaType = new SchemaType(this);
        oauthSession = new OAuthSession(this);
        loadSettingsProfiles();
        StringUtil.setCulture(getStringProperty("ClientCulture", ""));
        initLogger();
        loadRuntimeSettings();
        initProvider();
        loadDynamicProperties();
        getVerbosity();
        // Only the Derby driver may run without a cache connection string; any other driver
        // requires one.
        String cacheDriver = getCacheDriver();
        String cacheConnectionString = getCacheConnectionString();
        if ((cacheDriver.equalsIgnoreCase("org.apache.derby.jdbc.EmbeddedDriver")) || (!StringUtil.isEmpty(cacheConnectionString))) {
        }
        else {
            throw ErrorFactory.create("ConnectionException", "The Cache Connection property was not set.", new Object[0]);
        }
        if (!StringUtil.isEmpty(cacheConnectionString))
        {
            primaryCache = createCacheSession();
        }
        // The cache key is derived only now, after all settings are loaded; from here on
        // putProperty keeps it current.
        cacheKey = buildConnectionString(true);
        this.tableSource = new TableSource(this);

        String queryProcessorName = DriverConfig.PROPERTIES.getValue("QueryProcessor");
        if (!queryProcessorName.equals("")) {
            queryProcessor = QueryProcessorFactory.getInstance().create(connectionProperties);
            queryProcessor.setProcessor(this);
            queryProcessor.processor = this;
            queryProcessor.start();
        }
        // With connection pooling enabled sys_connect runs right away; a failure is ignored only
        // when OpenConnectionInQuiet is true.
        if (DriverConfig.PROPERTIES.isEnabled("UseConnectionPooling")) {
            try {
                connectPooled();
            } catch (Exception e) {
                if (!getBooleanProperty("OpenConnectionInQuiet", false)) {
                    throw e;
                }
            }
        }
        initSystemCatalog();
        initSystemSchema();
        // querycache must be an integer; a positive value attaches the QueryCache shared by all
        // connections with this cacheKey, creating it when absent.
        String settingValue = getProperty("querycache");
        if ((settingValue != null) && (settingValue.length() > 0)) {
            queryCacheSize = 0;
            try {
                queryCacheSize = Integer.parseInt(settingValue);
            } catch (Exception e) {
                throw ErrorFactory.create("ConnectionException", "The QueryCache property requires a numeric value.", new Object[0]);
            }
            if (queryCacheSize > 0) {
                queryCache = QueryCache.get(cacheKey);
                if (queryCache == null) {
                    queryCache = QueryCache.create(cacheKey);
                }
            }
        }
        // schemacacheduration must be an integer; 0 makes metadata reads use the per-instance
        // sharedCache.
        settingValue = getProperty("schemacacheduration");
        if ((settingValue != null) && (settingValue.length() > 0)) {
            schemaCacheDuration = 0;
            try {
                schemaCacheDuration = Integer.parseInt(settingValue);
            } catch (Exception e) {
                throw ErrorFactory.create("ConnectionException", "The SchemaCacheDuration property requires an integer value.", new Object[0]);
            }
        }
        if (connectionProperties.containsKey("emptyvaluemode")) {
            emptyValueMode = NullBehavior.parseEmpty(connectionProperties.get("emptyvaluemode"));
        }
        if (connectionProperties.containsKey("nullvaluemode")) {
            nullValueMode = NullBehavior.parseNull(connectionProperties.get("nullvaluemode"));
        }
        // maxconnections changes the limit of the ConnectionPool shared by all connections.
        settingValue = (String)connectionProperties.get("maxconnections");
        if ((settingValue != null) && (settingValue.length() > 0)) {
            try {
                ConnectionPool.setMaxConnections(Integer.valueOf(Integer.parseInt(settingValue)).intValue());
            } catch (Exception localException1) {
                throw ErrorFactory.create("ConnectionException", "The MaxConnections property requires an integer value.", new Object[0]);
            }
        }
        initPoolOrSomething();
        boolean useForSchemaQuery = DriverConfig.PROPERTIES.isEnabled("UseOAuthForSchemaQuery");
        // When schema queries use OAuth, the token is obtained now so the first metadata call is
        // already authorized.
        if ((oauthSession.isEnabled() && useForSchemaQuery))
        {
            oauthSession.authorize();
            logMessage("_persist_oauthaccesstoken: [*****]" + ", _persist_oauthaccesstokensecret: [*****]" + ", _persist_token_timestamp: [" + getProperty("_persist_token_timestamp") + "]" + ", _persist_oauthexpiresin: [" + getProperty("_persist_oauthexpiresin") + "]" + ", _persist_oauthrefreshtoken: [*****]", 5);
        }
        ConnectionPool.getInstance().addConnection(instanceKey, this);
        connected = true;

        // Only restores the id when the property is missing.
        if (getProperty("_userconnection") == null)
        {
            setProperty("_userconnection", nextConnectionId());
        }
    }

    /**
     * Fills an empty catalog from the first row's name of sys_catalogs, or from the
     * DEFAULT_CATALOG literal when the script is missing, fails or returns nothing; the value is
     * stored under the configured catalog property or "catalog".
     */
    private void initSystemCatalog() throws DataException {
        String catalog = null;
        if (StringUtil.isEmpty(getCatalog()))
        {
            String systemProc = "sys_catalogs.rsd";
            List<SchemaRow> allCatalogs = null;
            try {
                allCatalogs = executeSystemScript(systemProc, null);
            } catch (Exception e) {}

            if ((allCatalogs != null) && (allCatalogs.size() > 0))
            {
                catalog = ((SchemaRow)allCatalogs.get(0)).get("name");
            }
            else
            {
                catalog = "Examplesoft";
            }
        }
        if (catalog != null)
        {
            String key = "catalog";
            String catalogProperty = DriverConfig.PROPERTIES.getValue("CatalogProperty");
            if (!StringUtil.isEmpty(catalogProperty))
            {
                key = catalogProperty;
            }
            setProperty(key.toLowerCase(), catalog);
        }
    }

    /**
     * Same as initSystemCatalog for the schema, using sys_schemas and falling back to the fixed
     * default schema name.
     */
    private void initSystemSchema() throws DataException {
        String schema = null;
        if (StringUtil.isEmpty(getSchema()))
        {
            String systemProc = "sys_schemas.rsd";
            List<SchemaRow> allSchemas = null;
            try {
                allSchemas = executeSystemScript(systemProc, null);
            } catch (Exception e) {}
            if ((allSchemas != null) && (allSchemas.size() > 0))
            {
                schema = ((SchemaRow)allSchemas.get(0)).get("name");
            }
            else
            {
                schema = "MySQL";
            }
        }
        if (schema != null)
        {
            String key = "schema";
            String schemaProperty = DriverConfig.PROPERTIES.getValue("SchemaProperty");
            if (!StringUtil.isEmpty(schemaProperty))
            {
                key = schemaProperty;
            }
            setProperty(key.toLowerCase(), schema);
        }
    }

    /**
     * An empty cachedbtype means Generic; names match ignoring case, and an unknown name throws
     * ConnectionException.
     */
    private CacheMode getCacheMode() throws Exception {
        String cacheDbType = (String)connectionProperties.get("cachedbtype");
        CacheMode cacheMode = CacheMode.Generic;
        if ((cacheDbType != null) && (cacheDbType.length() > 0))
        {
            if (cacheDbType.equalsIgnoreCase("MySQL"))
            {
                cacheMode = CacheMode.MySQL;
            }
            else if (cacheDbType.equalsIgnoreCase("SQLServer"))
            {
                cacheMode = CacheMode.SQLServer;
            }
            else if (cacheDbType.equalsIgnoreCase("Derby"))
            {
                cacheMode = CacheMode.Derby;
            }
            else if (cacheDbType.equalsIgnoreCase("Oracle"))
            {
                cacheMode = CacheMode.Oracle;
            }
            else if (cacheDbType.equalsIgnoreCase("PostgreSQL"))
            {
                cacheMode = CacheMode.PostgreSQL;
            }
            else if (cacheDbType.equalsIgnoreCase("Generic"))
            {
                cacheMode = CacheMode.Generic;
            }
            else
            {
                throw ErrorFactory.create("ConnectionException", "The value for Cache DB Type was not recognized: [{0}]. Possible values are 'MySQL', 'SQLServer', 'Oracle' and 'Generic'.", new Object[]
                { cacheDbType });
            }
        }
        return cacheMode;
    }

    /**
     * Opens a Derby database at tempdblocation, or in memory, named 'C' plus this connection's id,
     * e.g. id "7" gives "jdbc:derby:memory:C7;create=true", with primary keys not enforced.
     * Failures are logged at level 3 and rethrown as ConnectionException.
     */
    CacheSession createTempDatabase() throws Exception {
        String cacheLocation = getProperty("tempdblocation");
        try
        {
            if ((cacheLocation == null) || (cacheLocation.length() <= 0))
            {
                cacheLocation = "memory:";
            }
            String uuid = 'C' + getUserConnectionKey();
            tempDatabase = new CacheSession(DERBY_DRIVER_CLASS, "jdbc:derby:" + cacheLocation + uuid + ";create=true");
            ConnectionOptions options = new ConnectionOptions();
            options.setEnforcePrimaryKeys(false);
            tempDatabase.applySettings(options);
            tempDatabase.openConnection();
        }
        catch (Exception e)
        {
            logMessage("Temp database creation failed. Error: " + ExtensionException.describe(e), 3);
            throw ErrorFactory.create("ConnectionException", "Temp database creation failed. Error: {0}", new Object[]
                    { ExtensionException.describe(e) });
        }
        logMessage("Temp database created successfully.", 3);
        return tempDatabase;
    }

    /**
     * Builds the function registry, always registering SCOPE_IDENTITY and adding the enhanced
     * functions only when supportenhancedsql is true.
     */
    private void initPoolOrSomething() throws DataException {
        functionRegistry = new FunctionRegistry(this);
        functionRegistry.register("SCOPE_IDENTITY", new ScopeIdentityFunction(this));
        if (supportsEnhancedSql())
        {
            functionRegistry.registerEnhancedFunctions();
        }
    }

    /**
     * Pool removal sits in finally so the instance is unregistered even when releasing resources
     * throws.
     */
    public void disposeConnection() throws Exception {
        try
        {
            scriptSource = null;
            resetConnectionState();
            connected = false;
        }
        finally
        {
            ConnectionPool.getInstance().removeConnection(instanceKey);
        }
    }

    /**
     * Does nothing but log unless the connection is open; the disconnect script runs before
     * disposal. A SQLException is logged and rethrown, and any exception skips closing the log
     * handle.
     */
    public void closeConnection() throws Exception {
        try
        {
            if (connected)
            {
                runDisconnectScript();
                disposeConnection();
            }
        }
        catch (SQLException ex)
        {
            logMessage("Failed to close MySQL connection. " + ExtensionException.describe(ex), 0);
            throw ex;
        }
        logMessage("Closed MySQL connection.", 1);
        LogFactory.close(logHandle);
        logHandle = null;
    }

    /**
     * Emptying the property table means a reopened instance needs its properties set again.
     */
    protected void resetConnectionState() throws Exception
    {
        closeResources();
        if (queryProcessor != null)
        {
            queryProcessor.stop();
        }
        connectionProperties = new Hashtable();
    }

    /**
     * Releases the current result set, both caches, the table source and the temp database in that
     * order; a temp database failure is logged and rethrown as SqlStateException.
     */
    protected void closeResources() throws SQLException {
        if (currentResultSet != null)
        {
            currentResultSet.close();
            currentResultSet = null;
        }
        if (secondaryCache != null)
        {
            secondaryCache.disconnect();
        }
        if (primaryCache != null)
        {
            primaryCache.disconnect();
        }
        if (tableSource != null)
        {
            tableSource.close();
        }
        if (tempDatabase != null)
        {
            try
            {
                tempDatabase.disconnect();
            }
            catch (Exception e)
            {
                logMessage("Temp database failed to close. Error: " + ExtensionException.describe(e), 3);
                throw new SqlStateException(ErrorFactory.format("Temp database creation failed. Error: {0}", new Object[]
                        { ExtensionException.describe(e) }));
            }
            logMessage("Temp database closed successfully.", 3);
        }
    }

    public void setCurrentResultSet(QueryResultSet currentResultSet) {
        this.currentResultSet = currentResultSet;
    }

    /**
     * Returns the stored rows whenever a key and a non-empty list are held; the table name only
     * decides whether the last row is also logged at verbosity 5 with a log file set. An empty
     * list is returned otherwise.
     */
    public List<SchemaRow> getLastResultsFor(String tableName) {
        if ((!StringUtil.isEmpty(lastResultsKey)) && (lastResults != null) && (lastResults.size() > 0))
        {
            if (((tableName == null) || (tableName.equals("")) || (tableName.equalsIgnoreCase(lastResultsKey))) && (getVerbosity() >= 5) && (!StringUtil.isEmpty(getLogFile())))
            {
                try {
                    String message = "";
                    SchemaRow row = (SchemaRow)lastResults.get(lastResults.size() - 1);
                    String[] names = row.getNames();
                    for (int counter = 0; counter < names.length; counter++) {
                        if (message.length() > 0) {
                            message = message + " ; ";
                        }
                        message = message + names[counter] + " : " + row.getValueAt(names[counter], 0);
                    }
                    message = "[LastResults] " + message + "\r\n";
                    logMessage(message, 5);
                } catch (Exception ex) {

                }
            }
            return lastResults;
        }
        return new ArrayList();
    }

    public List<SchemaRow> getLastResults() {
        return lastResults;
    }

    public void setLastResults(String tableName, List<SchemaRow> results) {
        lastResultsKey = tableName;
        lastResults = results;
    }

    public void clearLastResults() {
        lastResultsKey = null;
        lastResults = null;
        lastResultSet = null;
    }

    public ResultSet getLastResultSet() {
        return lastResultSet;
    }

    /**
     * A SQLException is logged at level 0 and leaves the previous lastResultSet in place.
     */
    public void setLastResultSet(List<SchemaRow> resultsSet, List<SchemaRow> columns) throws DataException
    {
        try
        {
            lastResultSet = DriverObjectFactory.newQueryResultFromLists(columns, resultsSet, this, null);
        }
        catch (SQLException ex)
        {
            logMessage(ex.getMessage(), 0);
        }
    }

    /**
     * Projects each row onto the columns marked IsKey, matching values by COLUMN_NAME with
     * case-insensitive rows.
     */
    public void setKeyResultSet(List<SchemaRow> resultsSet, List<SchemaRow> columns) throws DataException
    {
        List<SchemaRow> keyResultSet = new ArrayList();
        List<SchemaRow> keyColumns = new ArrayList();
        for (SchemaRow column : columns)
        {
            if (ValueParser.parseBoolean(column.get("IsKey")))
            {
                keyColumns.add(column);
            }
        }
        for (SchemaRow row : resultsSet)
        {
            RsbItem cacheRow = new RsbItem();
            ResultRowImpl itemRow = new ResultRowImpl(cacheRow);
            itemRow.setIgnoreCase(true);
            for (SchemaRow column : keyColumns)
            {
                String tmpName = column.get("COLUMN_NAME");
                itemRow.put(tmpName, row.get(tmpName));
            }
            keyResultSet.add(itemRow);
        }
        try
        {
            lastKeyResultSet = DriverObjectFactory.newQueryResultFromLists(keyColumns, keyResultSet, this, null);
        }
        catch (SQLException ex)
        {
            logMessage(ex.getMessage(), 0);
        }
    }

    public ResultSet getLastKeyResultSet()
    {
        return lastKeyResultSet;
    }

    public void setResultCount(int resultCount)
    {
        this.resultCount = resultCount;
    }

    public int getResultCount()
    {
        return resultCount;
    }

    /**
     * After the fetch, the connection's nextPage is copied back to rs, so rs.nextPage becomes null
     * once the last page is read.
     */
    public List<SchemaRow> refreshRows(QueryResultSet rs) throws Exception {
        List<SchemaRow> result = new ArrayList();
        if (rs.nextPage == null)
        {
            return result;
        }
        result = fetchNextPage(rs.nextPage);
        rs.nextPage = nextPage;
        return result;
    }

    /**
     * Makes the page's query active, sends GETDELETED (4) when the query has a deleted clause and
     * GET (0) otherwise, and uses the last returned row to record the following token; an empty
     * page clears paging. Errors are logged at level 0 and rethrown.
     */
    public List<SchemaRow> fetchNextPage(NextPage nextPage) throws Exception {
        List<SchemaRow> result = new ArrayList();
        if (nextPage == null)
        {
            return result;
        }
        this.nextPage = nextPage;
        activeQuery = this.nextPage.query;
        StringBuilder sb = new StringBuilder();
        try
        {
            int mode = 0;
            if ((this.nextPage.query != null) && (this.nextPage.query.getQuery() != null) && (this.nextPage.query.getQuery().getDeletedClause() != null))
            {
                mode = 4;
            }
            result = executeCall(this.nextPage.script, this.nextPage.inputs, mode, RequestType.CALL_TABLE_DATA);
            if (result.size() > 0)
            {
                SchemaRow row = (SchemaRow)result.get(result.size() - 1);
                setNextPage(row, this.nextPage.inputs, this.nextPage.script, this.nextPage.query);
            }
            else
            {
                clearNextPage();
            }
        }
        catch (Exception e)
        {
            sb.append("Error: " + ExtensionException.describe(e));
            logMessage(sb.toString(), 0);
            throw e;
        }
        updateProgress(0, result.size());
        return result;
    }

    QueryResultSet getResultSetFor(ColumnIndex query, List<ParameterValue> params) throws Exception
    {
        return schemaType.createResultSet(query, params);
    }

    /**
     * Loads tables, views and procedures into metadataSession once; it is marked loaded before
     * loading starts, so a failure part-way is not retried.
     */
    void cacheAllSchemas() throws Exception
    {
        if ((metadataSession == null) || (metadataSession.isLoaded()))
        {
            return;
        }
        metadataSession.markLoaded();
        List<SchemaRow> tables = getTables(null);
        List<String> tableNames = new ArrayList();
        List<SchemaRow> columns = null;
        for (SchemaRow row : tables)
        {
            tableNames.add(SchemaUtils.getTableName(row));
        }
        for (String table : tableNames)
        {
            columns = getColumnsOf(table);
            metadataSession.registerTable(table, false, columns);
        }
        tables = getViews(null);
        tableNames = new ArrayList<String>();
        for (SchemaRow row : tables)
        {
            tableNames.add(SchemaUtils.getTableName(row));
        }
        for (String table : tableNames)
        {
            columns = getColumnsOf(table);
            metadataSession.registerTable(table, true, columns);
        }
        List<SchemaRow> procedures = getStoredProcedures();
        for (SchemaRow row : procedures)
        {
            String procedureName = row.get("TableName");
            columns = getProcedureParams(procedureName);
            metadataSession.registerProcedure(procedureName, columns);
        }
    }

    public void setFlatProcedureResults(boolean flatProcedureResults)
    {
        this.flatProcedureResults = flatProcedureResults;
    }

    public boolean isFlatProcedureResults()
    {
        return flatProcedureResults;
    }

    /**
     * Combines procedures from script files with rows from sys_sps, reading and filling the cache
     * database the same way table listings do. Names come from TableName or ProcedureName, are
     * uppercased with UpperCaseIdentifiers, and a given name filters by case-insensitive
     * comparison.
     */
    public List<SchemaRow> getProcedures(String procedure) throws Exception
    {
        List<SchemaRow> schemaRows = new ArrayList();
        List<SchemaRow> tmpData = null;
        List<SchemaRow> tmpStoredProcs = getTablesOfKind(ObjectType.ST_STORED_PROCEDURE);
        Hashtable<String, String> inputValues = new Hashtable();
        String sysProcs = "sys_sps.rsd";
        String tableSource = "sys_sps";
        String fullPath = "";
        boolean hasSysProcs = (StringUtil.exists(StringUtil.combine(getFolder(), sysProcs))) || (getSchemaDefinition().contains(sysProcs));

        if (hasSysProcs)
        {
            fullPath = StringUtil.combine(getFolder(), sysProcs);

            CacheDriverConnection cacheDb = null;
            try
            {
                if (isCacheMetadata())
                {
                    cacheDb = openCacheDb(getCacheDriver(), getCacheConnectionString());
                    try
                    {
                        tmpData = readCachedRows(cacheDb, tableSource, procedure);
                    }
                    catch (Exception localException)
                    {
                        tmpData = null;
                    }
                }
                if ((tmpData == null) || (tmpData.size() < 1))
                {
                    ScriptRunner s = null;
                    if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(fullPath))) {
                        s = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(fullPath));
                    }
                    if (s == null) {
                        tmpData = executeCall(fullPath, inputValues, 0, RequestType.CALL_TABLE_META);
                    } else {
                        tmpData = executeCall(s, inputValues, 0, RequestType.CALL_TABLE_META);
                    }
                    if (isCacheMetadata())
                    {
                        try
                        {
                            List<SchemaRow> exec = tmpData;
                            createAndFillTable(cacheDb, tableSource, exec);
                        }
                        catch (Exception localException1) {}
                    }
                }
                if (tmpData != null)
                {
                    tmpStoredProcs.addAll(tmpData);
                }
            }
            finally
            {
                closeCacheDb(cacheDb);
            }
        }
        SchemaRow row = null;
        String procedureName = "";
        for (int j = 0; j < tmpStoredProcs.size(); j++)
        {
            procedureName = "";
            row = (SchemaRow)tmpStoredProcs.get(j);
            procedureName = row.get("TableName");
            if (procedureName == null)
            {
                procedureName = row.get("ProcedureName");
            }
            if ((isUpperCaseIdentifiers()) &&
                    (procedureName != null)) {
                procedureName = procedureName.toUpperCase();
            }
            if ((!StringUtil.isEmpty(procedure)) &&
                    (!procedure.equalsIgnoreCase(procedureName))) {
                continue;
            }
            String catalog = getCatalog();
            String schema = getSchema();
            schemaRows.add(SchemaUtils.createProcedure(catalog, schema, procedureName));
        }
        return schemaRows;
    }

    public List<SchemaRow> getProcedureParams(String procedure) throws Exception {
        List<SchemaRow> pseudoResult = new ArrayList();
        List<SchemaRow> result = null;
        List<SchemaRow> resultRaw = getProcedureParamsRaw(procedure);

        int ordinal = 0;
        for (int i = 0; i < resultRaw.size(); i++)
        {
            SchemaRow resultItem = (SchemaRow)resultRaw.get(i);
            String t = resultItem.get("info:type");
            if ((t != null) && (t.equalsIgnoreCase("INPUT"))) {
                String paramName = resultItem.get("info:name");
                boolean isInfoName = paramName != null;
                if ((isInfoName) && (paramName.contains("*"))) {
                    continue;
                }
                if (paramName == null)
                {
                    paramName = resultItem.get("ParameterName");
                }
                String paramType = resultItem.get("xs:type");
                if (paramName != null)
                {
                    if (isUpperCaseIdentifiers())
                    {
                        paramName = paramName.toUpperCase();
                        if (procedure != null)
                        {
                            procedure = procedure.toUpperCase();
                        }
                    }
                    SchemaRow pseudoParam = ItemFactory.createItem();
                    ((ResultRowImpl)pseudoParam).setIgnoreCase(true);
                    pseudoParam.put("Id", "[" + procedure + "]" + "[@" + paramName + "]");
                    pseudoParam.put("ProcedureName", procedure);
                    pseudoParam.put("ParameterName", "@" + paramName);
                    pseudoParam.put("DataType", paramType != null ? paramType.equals("") ? "string" : paramType : "string");
                    pseudoParam.put("SystemDataType", paramType != null ? paramType.equals("") ? "string" : paramType : "string");
                    pseudoParam.put("Description", resultItem.get("info:description"));
                    pseudoParam.put("Direction", "IN");
                    pseudoParam.put("Ordinal", "" + ordinal++);
                    pseudoParam.put("Scale", "" + SchemaUtils.getScale(pseudoParam));

                    pseudoResult.add(pseudoParam);
                }
            }
        }
        result = pseudoResult;
        return result;
    }

    /**
     * Without sys_sps, a procedure listed among the script files is read through its .rsb script
     * info, and any other name is treated as a script path. With sys_sps the provider's meta row
     * is put first and every row gets info:name, info:type and xs:type copied from ParameterName,
     * Direction and SystemDataType, so getProcedureParams reads both shapes alike.
     */
    public List<SchemaRow> getProcedureParamsRaw(String procedure) throws Exception {
        List<SchemaRow> fullResult = null;
        String sysProcs = "sys_sps.rsd";
        boolean hasSysProcs = (StringUtil.exists(StringUtil.combine(getFolder(), sysProcs))) || (getSchemaDefinition().contains(sysProcs));
        if (!hasSysProcs)
        {
            List<SchemaRow> sysProcsList = getTablesOfKind(ObjectType.ST_STORED_PROCEDURE);
            List<String> tmpList = new ArrayList();
            SchemaRow row = null;
            String procedureName = "";
            for (int i = 0; i < sysProcsList.size(); i++)
            {
                row = (SchemaRow)sysProcsList.get(i);
                procedureName = row.get("ParameterName");
                if (procedureName == null)
                {
                    procedureName = row.get("TableName");
                }
                tmpList.add(procedureName.toUpperCase());
            }
            List<SchemaRow> result = null;
            if (tmpList.contains(procedure.toUpperCase()))
            {
                result = getScriptInfo(procedure, false);
            }
            else
            {
                result = getScriptInfoByPath(procedure);
            }
            return result;
        }
        Hashtable<String, String> inputValues = new Hashtable();

        SchemaRow metaDataRow = provider.getMetaRow();
        metaDataRow.put("description", "Stored procedure listing from sys script.");

        String fullPath = StringUtil.combine(getFolder(), sysProcs);
        inputValues.put("sp", procedure);
        ScriptRunner s = null;
        if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(fullPath))) {
            s = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(fullPath));
        }
        if (s == null) {
            fullResult = executeCall(fullPath, inputValues, 0, RequestType.CALL_TABLE_DATA);
        } else {
            fullResult = executeCall(s, inputValues, 0, RequestType.CALL_TABLE_DATA);
        }
        fullResult.add(0, metaDataRow);
        SchemaRow procRow = null;
        for (int counter = 0; counter < fullResult.size(); counter++)
        {
            procRow = (SchemaRow)fullResult.get(counter);
            procRow.put("info:name", procRow.get("ParameterName"));
            procRow.put("info:type", procRow.get("Direction"));
            procRow.put("xs:type", procRow.get("SystemDataType"));
        }
        return fullResult;
    }

    /**
     * Returns properties whose keys start with "_persist_", with that prefix removed, e.g.
     * "_persist_oauthexpiresin" becomes "oauthexpiresin".
     */
    public Hashtable getPersistedProperties()
    {
        Enumeration<String> enumeration = connectionProperties.keys();
        String key = "";
        Hashtable result = new Hashtable();
        while (enumeration.hasMoreElements())
        {
            key = (String)enumeration.nextElement();
            if (key.startsWith("_persist_"))
            {
                result.put(key.substring("_persist_".length()), connectionProperties.get(key));
            }
        }
        return result;
    }

    /**
     * Pass-through applies when the QueryPassthrough property is true or when the driver's
     * ParseSql setting is false.
     */
    public boolean isQueryPassthrough()
    {
        boolean passThrough = parseBoolean(getProperty("QueryPassthrough"));
        if (!passThrough)
        {
            passThrough = !DriverConfig.PROPERTIES.getBoolean("ParseSql", true);
        }
        return passThrough;
    }

    public boolean isNormalizeQuery() {
        String settingValue = getProperty("NormalizeQuery");
        if ((settingValue != null) && (settingValue.length() > 0))
        {
            return parseBoolean(settingValue);
        }
        return false;
    }

    public void setQueryPassthrough(boolean queryPassthrough)
    {
        putProperty("QueryPassthrough", "" + queryPassthrough);
    }

    public boolean isAutoCache()
    {
        return parseBoolean(getProperty("AutoCache"));
    }

    public boolean supportsEnhancedSql()
    {
        boolean isSupported = false;
        try
        {
            isSupported = getBooleanProperty("supportenhancedsql", false);
        }
        catch (Exception localException) {}
        return isSupported;
    }

    public String getPreloadDataLocation()
    {
        return getProperty("preloaddatalocation");
    }

    public boolean isOpen()
    {
        return connected;
    }

    /**
     * Writes to the log file when a handle exists, prefixed with this connection's id, and to the
     * callback only for type -1 or types not above the current verbosity. All exceptions are
     * swallowed so logging never makes a caller fail.
     */
    public void logMessage(String description, int type) {
        try
        {
            if (logHandle != null)
            {
                String processId = "";
                processId = getUserConnectionKey();
                LogFactory.get(logHandle).log(type, "[Connection: {0}]\t{1}", new String[]
                        { processId, description });
            }
            if (logCallback == null)
            {
                return;
            }
            if ((type == -1) || (type <= getVerbosity()))
            {
                logCallback.log(description);
            }
        }
        catch (Exception localException) {}
    }

    /**
     * Uses the logfile property resolved against the canonical folder; without one, but with a
     * value callback set, a name built from catalog, schema and "LogSink.log" is used. The
     * callback must be set before open() for it to be attached as sink.
     */
    private void initLogger() {
        try
        {
            String logFilePath = getLogFilePath();
            if ((StringUtil.isEmpty(logFilePath)) &&
                    (valueCallback != null))
            {
                logFilePath = getCatalog() + "." + getSchema() + "." + "LogSink.log";
            }
            if ((logFilePath != null) && (logFilePath.length() > 0))
            {
                LogFactory logFactory = LogFactory.create(logFilePath, getVerbosity(), getMaxLogFileSize());
                if (valueCallback != null)
                {
                    logFactory.setSink(valueCallback);
                }
                logHandle = logFactory.getHandle();
            }
        }
        catch (Exception localException) {}
    }

    private String getLogFilePath() throws Exception {
        String logFilePath = getLogFile();
        if ((logFilePath != null) && (logFilePath.length() > 0))
        {
            logFilePath = StringUtil.combine(getCanonicalFolder(), logFilePath);
        }
        return logFilePath;
    }

    /**
     * A positive size attaches the QueryCache shared under cacheKey, creating it when absent; zero
     * or less detaches it from this connection.
     */
    public void setQueryCache(int querycache) throws Exception {
        if (queryCacheSize != querycache)
        {
            queryCacheSize = querycache;
            setProperty("QueryCache", queryCacheSize > 0 ? querycache + "" : null);
        }
        if (queryCacheSize > 0)
        {
            if (queryCache == null)
            {
                queryCache = QueryCache.get(cacheKey);
                if (queryCache == null)
                {
                    queryCache = QueryCache.create(cacheKey);
                }
            }
        }
        else {
            queryCache = null;
        }
    }

    /**
     * The session uses the same driver, connection string, mode and options as the metadata cache
     * database and logs through this connection.
     */
    CacheSession createCacheSession() throws Exception
    {
        CacheSession session = new CacheSession(getCacheDriver(), getCacheConnectionString(), getCacheMode(), buildCacheOptions());
        session.logger = this;
        return session;
    }

    /**
     * Same as testConnection but silent when sys_connect is unavailable.
     */
    void connectPooled() throws Exception
    {
        String sysConnectResource = "sys_connect.rsd";
        boolean hasSysConnect = (StringUtil.exists(StringUtil.combine(getFolder(), sysConnectResource))) || (getSchemaDefinition().contains(sysConnectResource));
        if (hasSysConnect)
        {
            String fullPath = StringUtil.combine(getFolder(), sysConnectResource);
            ScriptRunner s = null;
            if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(fullPath))) {
                s = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(fullPath));
            }
            if (s == null) {
                executeCall(fullPath, null, 0, RequestType.CALL_CONNECT);
            } else {
                executeCall(s, null, 0, RequestType.CALL_CONNECT);
            }
        }
    }

    private static PoolManager getPoolManager() {
        return PoolManagers.getDefault();
    }

    public static ScriptHandler connect(String cacheLocation, String query) throws Exception
    {
        return connect(cacheLocation, query, null);
    }

    /**
     * Builds a metadata-only connection: the properties string is applied, a non-empty
     * cacheLocation turns on metadata caching there, and the connection is opened. The query is
     * parsed and prepared, each referenced table's raw columns are stored on the active query, and
     * a missing table becomes a "not found in the metadata database" error.
     */
    public static ScriptHandler connect(String cacheLocation, String query, String properties)  throws Exception
    {
        Connection2 connection = new Connection2();
        if (properties != null)
        {
            Hashtable props = TypeResolver.parseConnectionString(properties);
            String key = "";
            for (Enumeration enumeration = props.keys(); enumeration.hasMoreElements();)
            {
                key = (String)enumeration.nextElement();
                connection.setProperty(key, (String)props.get(key));
            }
        }
        if (!StringUtil.isEmpty(cacheLocation))
        {
            connection.setProperty("cachemetadata", "true");
            connection.setProperty("cachelocation", cacheLocation);
        }
        connection.isolatedCopy = true;
        QueryListener listener = new QueryListener();
        listener.attach(connection);
        MetadataQuery mdQuery =
                new MetadataQuery(connection);

        mdQuery.listener = listener;
        connection.openLogged();
        ColumnIndex parsedQueryIndex = ColumnIndex.parse(query);
        mdQuery.prepare(parsedQueryIndex);
        List<SchemaRow> tableCols = null;
        for (Enumeration tableNames = parsedQueryIndex.statement.tables.keys(); tableNames.hasMoreElements();) {
            String tableName = (String)tableNames.nextElement();
            try
            {
                tableCols = connection.getColumnsByMode(tableName, 1);
                connection.activeQuery.columns.put(tableName.toLowerCase(), tableCols);
            }
            catch (Exception e)
            {
                throw ErrorFactory.create("GetTableColumns", "The table '{0}' was not found in the metadata database.", new Object[]
                        { tableName });
            }
        }
        return connection.activeQuery;
    }

    /**
     * The transaction methods send a Verb input to sys_transaction; when that script is
     * unavailable the setters and transaction verbs do nothing.
     */
    public void setAutoCommit(boolean autoCommit) throws Exception {
        Hashtable inputs = new Hashtable();
        inputs.put("Verb", "SETAUTOCOMMIT");
        inputs.put("AutoCommit", autoCommit ? "true" : "false");
        runTransactionCommand(inputs);
    }

    /**
     * Reports true when the script is unavailable or returns no row.
     */
    public boolean getAutoCommit() throws Exception {
        Hashtable inputs = new Hashtable();
        inputs.put("Verb", "GETAUTOCOMMIT");
        List<SchemaRow> result = runTransactionCommand(inputs);
        if ((result != null) && (result.size() > 0))
        {
            return StringUtil.parseBool(result.get(0).get("autocommit"), true);
        }
        return true;
    }

    /**
     * ISOLATION_UNSET is sent as REPEATABLE READ; any value other than the four isolation
     * constants throws "Feature is not supported.".
     */
    public void setIsolationLevel(int level) throws Exception {
        Hashtable inputs = new Hashtable();
        inputs.put("Verb", "SETISOLATIONLEVEL");
        switch (level)
        {
            case ISOLATION_REPEATABLE_READ:
            case ISOLATION_UNSET:
                inputs.put("IsolationLevel", "REPEATABLE READ");
                break;
            case ISOLATION_READ_UNCOMMITTED:
                inputs.put("IsolationLevel", "READ UNCOMMITTED");
                break;
            case ISOLATION_READ_COMMITTED:
                inputs.put("IsolationLevel", "READ COMMITTED");
                break;
            case ISOLATION_SERIALIZABLE:
                inputs.put("IsolationLevel", "SERIALIZABLE");
                break;
            default:
                throw new SqlStateException(ErrorFactory.format("Feature is not supported.", new Object[]
                        { "" }));
        }
        runTransactionCommand(inputs);
    }

    public void beginTransaction() throws Exception
    {
        Hashtable inputs = new Hashtable();
        inputs.put("Verb", "BEGIN");
        runTransactionCommand(inputs);
    }

    public void commitTransaction() throws Exception
    {
        Hashtable inputs = new Hashtable();
        inputs.put("Verb", "COMMIT");
        runTransactionCommand(inputs);
    }

    public void rollbackTransaction() throws Exception
    {
        Hashtable inputs = new Hashtable();
        inputs.put("Verb", "ROLLBACK");
        runTransactionCommand(inputs);
    }

    private List<SchemaRow> runTransactionCommand(Hashtable inputs) throws Exception
    {
        String transactionRsd = "sys_transaction.rsd";
        return executeSystemScript(transactionRsd, inputs);
    }

    /**
     * Returns null when the script is unavailable, otherwise runs it as a GET table-metadata call,
     * preferring a preloaded SYSTEM_TABLES entry.
     */
    private List<SchemaRow> executeSystemScript(String scriptName, Hashtable inputs) throws Exception
    {
        boolean hasSysConnect = false;
        hasSysConnect = (StringUtil.exists(StringUtil.combine(getFolder(), scriptName))) || (getSchemaDefinition().contains(scriptName));
        if (hasSysConnect)
        {
            String fullPath = StringUtil.combine(getFolder(), scriptName);
            ScriptRunner s = null;
            if ((DriverConfig.SYSTEM_TABLES != null) && (DriverConfig.SYSTEM_TABLES.containsKey(fullPath))) {
                s = (ScriptRunner)ScriptLoader.load(DriverConfig.SYSTEM_TABLES.get(fullPath));
            }
            if (s == null) {
                return executeCall(fullPath, inputs, 0, RequestType.CALL_TABLE_META);
            }
            return executeCall(s, inputs, 0, RequestType.CALL_TABLE_META);
        }
        return null;
    }

    public void setLogCallback(LogCallback callback)
    {
        logCallback = callback;
    }

    public void setValueCallback(ValueCallback callback)
    {
        valueCallback = callback;
    }

    /**
     * Adds the page's rows to rowsReturned. A page line is logged while more pages follow or when
     * earlier pages exist, and a final summary once no page remains; for pages of 100 and 40 rows,
     * the second call logs a 40-row page line and then "140 results" with the time since
     * startTime.
     */
    public void updateProgress(int mode, int rowCount)
    {
        StringBuilder sb = new StringBuilder();
        ColumnIndex query = activeQuery.getQuery();
        rowsReturned += rowCount;
        if ((nextPage != null) || (rowCount < rowsReturned))
        {
            sb.append("Page successful: " + rowCount + " results");
            sb.append(" (" + (System.currentTimeMillis() - pageStartTime) + " ms) ");
            if (nextPage != null)
            {
                sb.append("NextPage: [" + nextPage.token + "]. ");
            }
            logMessage(sb.toString(), 2);
            sb.setLength(0);
        }
        if (nextPage == null)
        {
            sb.append("Executed query: [" + query.getSql() + "].");
            if (mode == 2)
            {
                sb.append(" Mode: [Schema Only].");
            }
            sb.append(" Success: ");
            if (query.getSelect() != null)
            {
                sb.append(rowsReturned + " results ");
            }
            sb.append("(").append(System.currentTimeMillis() - startTime).append(" ms)");
            logMessage(sb.toString(), 1);
        }
    }
}
