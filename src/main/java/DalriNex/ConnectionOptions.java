/*
 * Plain holder of connection settings, with a getter and setter per option. Most options default
 * to false or zero; useServerPrep and enforcePrimaryKeys default to true and the poll interval to
 * 300 ms. A separate flags bit mask records whether two particular setters have been called, so a
 * caller can tell a value that was set explicitly from a default.
 */
package DalriNex;

public class ConnectionOptions {
    
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    private static final int NO_FLAGS = 0;
    
    private boolean forceReconnect = false;
    private boolean allowMultiQueries = false;
    /**
     * Starts true, unlike most options here, so server-side preparation is on unless turned off.
     */
    private boolean useServerPrep = true;
    private boolean cacheResults = false;
    private boolean trackSession = false;
    private boolean secureAuth = false;
    private boolean useSsl = false;
    private boolean logSlowQueries = false;
    private boolean verifyCertificate = false;
    private boolean keepAlive = false;
    private boolean strictMode = false;
    private boolean storesUppercase = false;
    private boolean storesLowercase = false;
    /**
     * Also defaults to true.
     */
    private boolean enforcePrimaryKeys = true;
    private boolean autoCommit = false;
    private boolean autoTruncateStrings = false;
    private boolean alterSchema = false;
    private boolean withTruncate = false;
    private boolean dropExisting = false;
    private boolean replaceInvalidDates = false;
    private boolean continueOnError = false;
    private boolean temporary = false;
    private int commandTimeout = 0;

    private int timeout = 0;
    /**
     * Default poll interval of 300 milliseconds, kept until setPollIntervalMs replaces it.
     */
    private int pollIntervalMs = 300;
    /**
     * Bit mask of FLAG_FIRST and FLAG_SECOND. Bits are only ever added, never cleared.
     */
    private int flags = 0;
    
    public ConnectionOptions(){
    }

    /**
     * True if any bit of the argument is set. For example, after only setForceReconnect,
     * hasFlag(FLAG_FIRST | FLAG_SECOND) is true and hasFlag(FLAG_SECOND) is false.
     */
    public boolean hasFlag(int flag) {
        return ((flags & flag) != NO_FLAGS);
    }

    public boolean isForceReconnect() {
        return forceReconnect;
    }

    public void setForceReconnect(boolean forceReconnect) {
        this.forceReconnect = forceReconnect;
        // Marks the option as explicitly set whatever the value. setForceReconnect(false) still
        // makes hasFlag(FLAG_FIRST) true.
        this.flags = (this.flags | FLAG_FIRST);
    }

    public boolean isAllowMultiQueries() {
        return allowMultiQueries;
    }

    public void setAllowMultiQueries(boolean allowMultiQueries) {
        this.allowMultiQueries = allowMultiQueries;
        // Likewise records the call in FLAG_SECOND, even when the value is false.
        this.flags = (this.flags | FLAG_SECOND);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The number of rows the cache writes in one transaction: the value CacheSession reads as getTimeout. */
    public void setTransactionSize(int transactionSize) {
        // Writes the same field as setTimeout, so the setter that ran last decides what getTimeout
        // returns. For example, setTimeout(30) followed by setTransactionSize(500) yields 500.
        this.timeout = transactionSize;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public void setPollIntervalMs(int pollIntervalMs) {
        this.pollIntervalMs = pollIntervalMs;
    }

    public boolean isTrackSession() {
        return trackSession;
    }

    public void setTrackSession(boolean trackSession) {
        this.trackSession = trackSession;
    }
    
    public boolean isSecureAuth() {
        return secureAuth;
    }

    public void setSecureAuth(boolean secureAuth) {
        this.secureAuth = secureAuth;
    }

    public boolean isLogSlowQueries() {
        return logSlowQueries;
    }

    public void setLogSlowQueries(boolean logSlowQueries) {
        this.logSlowQueries = logSlowQueries;
    }

    public boolean isVerifyCertificate() {
        return verifyCertificate;
    }

    public void setVerifyCertificate(boolean verifyCertificate) {
        this.verifyCertificate = verifyCertificate;
    }

    public boolean isCacheResults() {
        return cacheResults;
    }

    public void setCacheResults(boolean cacheResults) {
        this.cacheResults = cacheResults;
    }

    public boolean isUseServerPrep() {
        return useServerPrep;
    }

    public void setUseServerPrep(boolean useServerPrep) {
        this.useServerPrep = useServerPrep;
    }
    
    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }
    
    public int getTimeout() {
        return this.timeout;
    }

    public int getPollIntervalMs() {
        return this.pollIntervalMs;
    }

    public boolean isStoresUppercase() {
        return storesUppercase;
    }

    public void setStoresUppercase(boolean storesUppercase) {
        this.storesUppercase = storesUppercase;
    }

    public void setStoresLowercase(boolean storesLowercase) {
        this.storesLowercase = storesLowercase;
    }

    public boolean isEnforcePrimaryKeys() {
        return enforcePrimaryKeys;
    }

    public void setEnforcePrimaryKeys(boolean enforcePrimaryKeys) {
        this.enforcePrimaryKeys = enforcePrimaryKeys;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public void setAutoTruncateStrings(boolean autoTruncateStrings) {
        this.autoTruncateStrings = autoTruncateStrings;
    }

    public void setAlterSchema(boolean alterSchema) {
        this.alterSchema = alterSchema;
    }

    public void setWithTruncate(boolean withTruncate) {
        this.withTruncate = withTruncate;
    }

    public void setDropExisting(boolean dropExisting) {
        this.dropExisting = dropExisting;
    }

    public boolean isReplaceInvalidDates() {
        return replaceInvalidDates;
    }

    public void setReplaceInvalidDates(boolean replaceInvalidDates) {
        this.replaceInvalidDates = replaceInvalidDates;
    }

    public void setContinueOnError(boolean continueOnError) {
        this.continueOnError = continueOnError;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public int getCommandTimeout() {
        return commandTimeout;
    }

    public void setCommandTimeout(int commandTimeout) {
        this.commandTimeout = commandTimeout;
    }
}
