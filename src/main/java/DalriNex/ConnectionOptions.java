package DalriNex;

public class ConnectionOptions {
    
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    private static final int NO_FLAGS = 0;
    
    private boolean forceReconnect = false;
    private boolean allowMultiQueries = false;
    private boolean useServerPrep = true;
    private boolean cacheResults = false;
    private boolean trackSession = false;
    private boolean secureAuth = false;
    private boolean useSsl = false;
    private boolean logSlowQueries = false;
    private boolean verifyCertificate = false;
    private boolean keepAlive = false;
    private boolean strictMode = false;

    private int timeout = 0;
    private int pollIntervalMs = 300;
    private int flags = 0;
    
    public ConnectionOptions(){
    }

    public boolean hasFlag(int flag) {
        return ((flags & flag) != NO_FLAGS);
    }

    public boolean isForceReconnect() {
        return forceReconnect;
    }

    public void setForceReconnect(boolean forceReconnect) {
        this.forceReconnect = forceReconnect;
        this.flags = (this.flags | FLAG_FIRST);
    }

    public boolean isAllowMultiQueries() {
        return allowMultiQueries;
    }

    public void setAllowMultiQueries(boolean allowMultiQueries) {
        this.allowMultiQueries = allowMultiQueries;
        this.flags = (this.flags | FLAG_SECOND);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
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

}
