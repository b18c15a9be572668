/*
 * Wraps an InternalHttpConnection to build and send HTTP requests and to collect the decoded
 * response, status line, headers and cookies. A constructor either creates a private connection
 * or, given a connection id and user id, shares one through the static sessionCache under the key
 * "id:user". A new connection is configured from a SchemaRow by configure; a reused one gets only
 * reconfigure. Every public verb method goes through sendRequest, which either replays a scripted
 * test file or loads the connection with method, headers and body, runs it, then parses the
 * headers and decodes the body. The inner EventForwarder receives connection events, relays them
 * to an optional listener and updates this client's status, cookies and cache timestamp; setters
 * must be called before the verb method, and close ends all use of the client.
 */
package DalriNex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class HttpClient {

    /**
     * Codes handed to setAuthScheme and setProxyAuthScheme; the logging in sendRequest also
     * compares connection.getAuthScheme() with AUTH_NTLM and AUTH_NEGOTIATE, so these numbers are
     * read back as well as written.
     */
    static final int AUTH_BASIC = 0;
    static final int AUTH_DIGEST = 1;
    static final int AUTH_PROPRIETARY = 2;
    private static final int AUTH_NONE = 3;
    private static final int AUTH_NTLM = 4;
    static final int AUTH_NEGOTIATE = 5;

    /**
     * The connection every request runs on, either private to this client or shared through
     * sessionCache; close sets it to null.
     */
    private InternalHttpConnection connection = null;
    /**
     * Registered with the connection on every constructor path, so connection events update this
     * client's fields.
     */
    private EventForwarder eventForwarder = null;
    /**
     * Optional outside listener; while it is null, events only update this client's own state.
     */
    private StreamListener eventListener = null;
    /**
     * "connectionId:userId" while pooled, otherwise null; releaseSession clears it after removing
     * the cache entry.
     */
    private String cacheKey = null;
    /**
     * Shared entry whose timestamp is refreshed on each event; null for an unpooled client and
     * after releaseSession.
     */
    private CacheEntry cacheEntry = null;
    private boolean pooled;
    /**
     * Static, so every instance shares it; it counts which nextdata section of a test file the
     * next replay should use, and replayTestFile sets it back to 0 on reaching a section without
     * nextdata.
     */
    private static int requestCounter = 0;
    private String url;
    /**
     * Custom request headers from the row's header:name/header:value pairs or from addHeader;
     * sendRequest joins them into one CRLF-separated block.
     */
    private Hashtable requestHeaders = new Hashtable();
    /**
     * Name/value pairs used for url-encoded POST bodies, query strings and multipart form parts,
     * depending on postDataMode and the method.
     */
    private Hashtable formParams = new Hashtable();

    /**
     * Handed to the connection only for GET requests.
     */
    private String cookieHeader = "";
    /**
     * "URL" by default; sendRequest matches "querystring" and "multipartformdata"
     * case-insensitively, and any other value gives a plain POST.
     */
    private String postDataMode = "URL";
    /**
     * When non-null, these bytes take precedence over postData for PATCH, PUT and plain POST
     * bodies.
     */
    private byte[] requestBody;
    private String postData;
    private String logFile;
    /**
     * When at least DEFAULT_VERBOSITY, the request and response bodies are written to the log as
     * well as the headers.
     */
    private int verbosity = DEFAULT_VERBOSITY;
    private boolean hideRequestFromLog;
    /**
     * When set, prefixed to the detailed request and response log entries.
     */
    private String connectionId;
    
    /**
     * When non-empty, sendRequest answers from this file through replayTestFile and opens no
     * connection.
     */
    private String testFile;
    /**
     * Passed to ResponseSaver.checkCertificate when the server authentication event fires.
     */
    private String sslCert;
    /**
     * Encodes request text and the multipart boundary; also decodes the response when its
     * Content-Type names no charset or decoding with the named one throws.
     */
    private String charset = "utf-8";
    private static final String USER_AGENT = "Acme Provider Engine - www.acme.example - Accepts: gzip";
    private static final int DEFAULT_VERBOSITY = 1;

    /*log severity levels*/
    private static final int LOG_LEVEL_NONE = 0;
    /**
     * The request and response summary lines are logged at this level, the detailed dumps at
     * LOG_LEVEL_DEFAULT + 1.
     */
    private static final int LOG_LEVEL_DEFAULT = 2;

    // The cache is keyed by <connection id>:<user id>
    private static Hashtable<String, CacheEntry> sessionCache = new Hashtable<String, CacheEntry>();

    // The document values available.
    private String responseText = null;
    /**
     * Raw body of the last network response, or the replayed ResponseLines text in test mode.
     */
    private byte[] responseBytes = null;
    /**
     * Accumulates file parts from addFilePart; each part ends with a boundary line, and only the
     * upload method puts these bytes into a request.
     */
    private byte[] multipartBody = new byte[0];
    private byte[] bodyBuffer = new byte[0];
    /**
     * Created by createBoundary at first need and then reused for every later multipart request of
     * this client.
     */
    private String boundary = null;
    /**
     * "--" followed by boundary, encoded in charset: the delimiter line written between multipart
     * parts.
     */
    private byte[] boundaryBytes = null;

    /**
     * statusMessage, httpVersion and statusCode are filled by the onStatus, onConnected and
     * onError events and read by getStatusLine.
     */
    private String statusMessage = "";
    private String httpVersion = "1.1";
    private int statusCode = 0;
    /**
     * Cookie name mapped to its value string, or to a Vector of strings once the same name has
     * arrived more than once.
     */
    private Hashtable responseCookies = new Hashtable();
    /**
     * Lower-cased header name mapped to its value; for a repeated name the last line wins, and
     * Set-Cookie lines are left out.
     */
    private Hashtable responseHeaders = new Hashtable();
    /**
     * bodyFileBytes, bodyFileName and bodyMimeType are filled from the arguments of
     * onSslServerAuthentication.
     */
    private byte[] bodyFileBytes = null;
    private String bodyFileName = "";
    private String bodyMimeType = "";

    /**
     * Each handler first relays the event to the client's eventListener, if any, then updates
     * client state, then touches the cache entry so that a pooled connection in use does not count
     * as idle.
     */
    class EventForwarder implements StreamListener
    {
        private HttpClient client;
        
        public EventForwarder(HttpClient client)
        {
            this.client = client;
        }

        public void onConnected(int ceIndex, String info)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onConnected(ceIndex, info);
            // The connection code and text stand in as the status until a later onStatus replaces
            // them, so getStatusLine reports them meanwhile.
            this.client.statusCode = ceIndex;
            this.client.statusMessage = info;
            this.touchSession();
        }

        public void onConnectionStatus(String url, int ceIndex, String info)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onConnectionStatus(url, ceIndex, info);
            this.touchSession();
        }

        public void onDisconnected(int ceIndex, String info)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onDisconnected(ceIndex, info);
            // Dropping the pooled entry on disconnect means the next client built with the same
            // key creates and configures a new connection instead of reusing this one.
            this.client.releaseSession();
        }

        public void onEndTransfer(int ceIndex)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onEndTransfer(ceIndex);
            this.touchSession();
        }

        public void onError(int ceIndex, String info)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onError(ceIndex, info);
            // When StringUtil.keepStatusOnError() returns true the last HTTP status is kept;
            // otherwise the error code and text overwrite it.
            if(!StringUtil.keepStatusOnError())
            {
                this.client.statusCode = ceIndex;
                this.client.statusMessage = info;
            }
            this.touchSession();
        }

        public void onHeader(String header, String memo)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onHeader(header, memo);
            this.touchSession();
        }

        public void onRedirect(String url, boolean[] auth)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onRedirect(url, auth);
            // auth is a one-element out-parameter; while the connection is still open it is set to
            // true, and the headers and cookies of the redirecting response are cleared so that
            // only the following response's values remain.
            if(this.client.isConnected())
            {
                auth[0] = true;
                this.client.responseHeaders.clear();
                this.client.responseCookies.clear();
            }
            this.touchSession();
        }

        public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onSetCookie(name, value, expires, domain, path, secure);
            // Rebuilds a Set-Cookie style string: the value, then "; expires=", "; domain=" and ";
            // path=" for each non-empty attribute, then "; secure". For example, value "abc" with
            // path "/" and secure set gives "abc; path=/; secure".
            String cookieVal = value;
            if(!StringUtil.isEmpty(expires))
                cookieVal += "; expires=" + expires;
            if(!StringUtil.isEmpty(domain))
                cookieVal += "; domain=" + domain;
            if(!StringUtil.isEmpty(path))
                cookieVal += "; path=" + path;
            if(secure)
                cookieVal += "; secure";
            // The first cookie of a name is stored as a String; the second turns the entry into a
            // Vector holding both, and later ones are appended, so callers of getResponseCookies
            // must handle both types.
            if(this.client.responseCookies.containsKey(name))
            {
                if(this.client.responseCookies.get(name) instanceof Vector)
                {
                    ((Vector)this.client.responseCookies.get(name)).add(cookieVal);
                } else
                {
                    Vector cookieCollection = new Vector();
                    cookieCollection.add((String)this.client.responseCookies.get(name));
                    cookieCollection.add(cookieVal);
                    this.client.responseCookies.remove(name);
                    this.client.responseCookies.put(name, cookieCollection);
                }
            } else
            {
                this.client.responseCookies.put(name, cookieVal);
            }
            this.touchSession();
        }

        public void onStatus(String protocolVersion, int statusCode, String statusLine)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onStatus(protocolVersion, statusCode, statusLine);
            // Kept so that getStatusLine can rebuild "HTTP/version code text".
            this.client.httpVersion = protocolVersion;
            this.client.statusCode = statusCode;
            this.client.statusMessage = statusLine;
            this.touchSession();
        }

        public void onStartTransfer(int messageType)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onStartTransfer(messageType);
            this.touchSession();
        }

        public void onTransfer(int requestType, long contentLength, int contentType, byte[] contentBytes)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onTransfer(requestType, contentLength, contentType, contentBytes);
            this.touchSession();
        }

        public void onMessage(String content)
        {
            if(this.client.eventListener != null)
                this.client.eventListener.onMessage(content);
            this.touchSession();
        }

        public void onSslServerAuthentication(byte[] contentBytes, String contentType, String description, String extension, boolean[] useWholeContent)
        {
            try
            {
                // An exception from the certificate check is swallowed, leaving useWholeContent[0]
                // as it came in, and the listener and field updates below still run.
                useWholeContent[0] = ResponseSaver.checkCertificate(
                        this.client.sslCert
                        , this.client.logFile
                        , contentBytes
                        , useWholeContent[0]
                );
            } catch(Throwable e)
            {
            }

            // The listener is called after checkCertificate so that it sees the flag that the
            // check may have changed.
            if(this.client.eventListener != null)
                this.client.eventListener.onSslServerAuthentication(contentBytes, contentType, description, extension, useWholeContent);

            // The event's bytes, description and content type become the values returned by
            // getBodyFileName and getBodyMimeType.
            this.client.bodyFileBytes = contentBytes;
            this.client.bodyFileName = description;
            this.client.bodyMimeType = contentType;
            this.touchSession();
        }

        /**
         * Refreshes the shared entry's last-use time; does nothing for an unpooled client.
         */
        private void touchSession()
        {
            if(this.client.cacheEntry != null)
                this.client.cacheEntry.touch();
        }
    }

    /**
     * Pairs a shared connection with its last-use time; isExpired is consulted only in
     * removeSessionsForHost, which drops idle entries.
     */
    class CacheEntry {

        /**
         * Idle limit in whole minutes.
         */
        private long timeoutMinutes = 20;
        private Date lastUsed;

        public InternalHttpConnection connection;

        /**
         * touch runs here so that lastUsed is set before isExpired can be called.
         */
        public CacheEntry(InternalHttpConnection connection) {
            this.connection = connection;
            touch();
        }

        public boolean isExpired() {
            Date timeNow = new Date();
            // Integer division truncates to whole minutes and the test is strictly greater than,
            // so 20 min 59 s of idle time is not expired; 1,260,000 ms gives 1260 s, 21 minutes,
            // and 21 > 20 expires it.
            long minutes = ((timeNow.getTime() - lastUsed.getTime()) / 1000) / 60;
            if (minutes > timeoutMinutes)
                return true;
            else
                return false;
        }

        public void touch() {
            lastUsed = new Date();
        }
    }

    /**
     * Creates an unpooled connection with no configuration at all; configure, including
     * applyDefaults, runs only when a row is given.
     */
    public HttpClient() throws DataException
    {
        this(null);
    }

    /**
     * userId is null here, so no cache key is built and the client is unpooled even though a row
     * configures it.
     */
    public HttpClient(SchemaRow row) throws DataException
    {
        this(row, null, null);
    }

    /**
     * Passes "" as userId, so a non-empty connectionId still gives a pooled client, keyed
     * "connectionId:".
     */
    public HttpClient(SchemaRow row, String connectionId) throws DataException
    {
        this(row, connectionId, "");
    }

    public HttpClient(SchemaRow row, String connectionId, String userId) throws DataException
    {
        this.connection = null;
        this.eventForwarder = new EventForwarder(this);

        String hashKey = null;
        // A key is built only when connectionId is non-empty and userId is non-null; for example
        // "c1" and "u7" give "c1:u7", and "c1" with "" gives "c1:".
        if(!StringUtil.isEmpty(connectionId) && userId != null)
        {
            hashKey = java.text.MessageFormat.format("{0}:{1}", new String[] {
                connectionId, userId
            });
        }
        // Unpooled path: a fresh connection used only by this client and fully configured from the
        // row.
        if(StringUtil.isEmpty(hashKey))
        {
            this.pooled = false;
            this.cacheKey = null;
            this.connection = new InternalHttpConnection(this.eventForwarder);
            if(row != null)
                this.configure(row);
        } else
        {
            this.pooled = true;
            this.cacheKey = hashKey;
            // Lookup, creation and configuration happen under the cache lock, so two constructors
            // with the same key cannot both create an entry.
            synchronized(HttpClient.sessionCache)
            {
                if(sessionCache.containsKey(hashKey))
                {
                    this.cacheEntry = (CacheEntry)HttpClient.sessionCache.get(hashKey);
                    this.cacheEntry.touch();
                    this.connection = this.cacheEntry.connection;
                    // The reused connection is pointed at this client's forwarder so that its
                    // events update this instance.
                    this.connection.setEventListener(this.eventForwarder);
                    if(row != null)
                        this.reconfigure(row);
                } else
                {
                    this.connection = new InternalHttpConnection(this.eventForwarder);
                    // Set before configure so that an internalconfig entry in the row can still
                    // change KeepAlive.
                    this.connection.config("KeepAlive=True");
                    this.cacheEntry = new CacheEntry(this.connection);
                    if(row != null)
                        this.configure(row);
                    // The entry is stored only after configure returns; if configure throws,
                    // nothing is cached for the key.
                    HttpClient.sessionCache.put(hashKey, this.cacheEntry);
                }
            }
        }
    }

    /**
     * sendRequest sets responseText; the value returned is the decoded body of a network request
     * or the ResponseLines text of a test-file replay. The verb methods without a url argument use
     * the current url field, and the WithUrl variants set it first.
     */
    public String get()
            throws DataException
    {
        sendRequest("get");
        return getResponse();
    }

    public String getWithUrl(String url) throws DataException
    {
        this.url = url;
        sendRequest("get");
        return getResponse();
    }

    public String post()
            throws DataException
    {
        sendRequest("post");
        return getResponse();
    }

    public String postWithUrl(String url) throws DataException
    {
        this.url = url;
        sendRequest("post");
        return getResponse();
    }

    public String put()
            throws DataException
    {
        sendRequest("put");
        return getResponse();
    }

    public String putWithUrl(String url) throws DataException
    {
        this.url = url;
        sendRequest("put");
        return getResponse();
    }

    public String patch()
            throws DataException
    {
        sendRequest("patch");
        return getResponse();
    }

    public String patchWithUrl(String url) throws DataException
    {
        this.url = url;
        sendRequest("patch");
        return getResponse();
    }

    public String delete()
            throws DataException
    {
        sendRequest("delete");
        return getResponse();
    }

    public String deleteWithUrl(String url) throws DataException
    {
        this.url = url;
        sendRequest("delete");
        return getResponse();
    }

    /**
     * sendRequest has a dispatch case for head that calls connection.head.
     */
    public String head()
            throws DataException
    {
        sendRequest("head");
        return getResponse();
    }

    public String headWithUrl(String url) throws DataException
    {
        this.url = url;
        sendRequest("head");
        return getResponse();
    }

    /**
     * Sends a POST whose multipart body holds the form parameters followed by the file parts added
     * through addFilePart or uploadFile.
     */
    public String upload()
            throws DataException
    {
        sendRequest("upload");
        return getResponse();
    }

    /**
     * httpMethod is matched case-insensitively in sendRequest; get, head and put have their own
     * connection calls, and every other name reaches connection.post after setHttpMethod, for
     * example "delete" sets DELETE and then calls post.
     */
    public String execute(String httpMethod) throws DataException
    {
        sendRequest(httpMethod);
        return getResponse();
    }

    public String uploadWithUrl(String url) throws DataException
    {
        this.url = url;
        sendRequest("upload");
        return getResponse();
    }

    /**
     * Reads the whole file into memory and adds it as a file part under fieldName, with the given
     * path as the part's filename. Any failure, including one from addFilePart, becomes a
     * ConnectionException with a fixed message, and the stream is closed in finally.
     */
    public void uploadFile(String fieldName, String fileName) throws DataException
    {
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fileName);
            this.addFilePart(fieldName, fileName, in.readAllBytes());
        } catch(Exception e)
        {
            throw new ConnectionException("Unable to open the file.");
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(Exception es)
                {
                }
            }
        }
    }

    /**
     * Each call appends CRLF, the part header, the file bytes, CRLF and the boundary line. Since
     * the request body begins with a boundary line, parts chain as boundary, part, boundary, and
     * sendRequest adds "--" to make the last one the closing delimiter. For example, a 3-byte file
     * with an 80-byte header grows multipartBody by 2 + 80 + 3 + 2 + boundaryBytes.length bytes.
     */
    public void addFilePart(String fieldname, String filename, byte[] fileBytes) throws DataException
    {
        // Every file part is labelled with this generic binary type, whatever the file holds.
        String fileContentType = "application/octet-stream";
        String filePartHeader = "Content-Disposition: form-data; name=\"" + fieldname + "\"; filename=\"" + filename + "\"\r\n"
                + "Content-Type: " + fileContentType + "\r\n"
                + "\r\n";
        byte[] fileHeaderBytes = null;
        int startLength = this.multipartBody.length;
        // The boundary must exist before any part is appended, because each part ends with
        // boundaryBytes.
        if(StringUtil.isEmpty(this.boundary))
            this.createBoundary();
        fileHeaderBytes = Encoding.getBytes(filePartHeader, this.charset);
        // Two extra bytes for the leading CRLF (13 and 10) that separate this part from the
        // boundary line before it.
        this.multipartBody = copyOf(this.multipartBody, this.multipartBody.length + fileHeaderBytes.length + 2);
        this.multipartBody[startLength] = 13;
        this.multipartBody[startLength + 1] = 10;
        copyInto(fileHeaderBytes, this.multipartBody, startLength + 2);

        byte[] fileData = fileBytes;
        int prevLength = this.multipartBody.length;
        this.multipartBody = copyOf(this.multipartBody, this.multipartBody.length + fileData.length);
        copyInto(fileData, this.multipartBody, prevLength);
        prevLength = this.multipartBody.length;
        // Room for the CRLF after the file bytes and for the boundary line that closes this part.
        this.multipartBody = copyOf(this.multipartBody, this.multipartBody.length + this.boundaryBytes.length + 2);
        this.multipartBody[prevLength] = 13;
        this.multipartBody[prevLength + 1] = 10;
        copyInto(this.boundaryBytes, this.multipartBody, prevLength + 2);
    }

    /**
     * Hashtable put: a repeated name replaces the earlier value, and a null name or value throws
     * NullPointerException.
     */
    public void addFormParam(String name, String value) {
        formParams.put(name, value);
    }

    /**
     * Same replacement and null rules as addFormParam; sendRequest writes the headers in Hashtable
     * enumeration order.
     */
    public void addHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /**
     * Goes straight to the connection rather than into a field of this client.
     */
    public void addCookie(String name, String value) {
        connection.addCookie(name, value);
    }

    /**
     * Passes the name unchanged to connection.config, which this class uses with a bare name to
     * read a setting (as in isKeepAlive) and with "Name=value" to set one.
     */
    public String getConfig(String name) {
        return connection.config(name);
    }

    /**
     * Only leaves the session pool; request fields, headers and form parameters stay as they were.
     */
    public void reset() {
        releaseSession();
    }

    /**
     * A failure while releasing the session is only logged, and only when logFile is set; the
     * connection is disposed and set to null in any case, so later calls that use it throw
     * NullPointerException.
     */
    public void close() {
        try {
            reset();
        } catch (Exception e) {
            if (!StringUtil.isEmpty(logFile))
                LogFactory.getLogger(logFile).log(LOG_LEVEL_DEFAULT, "Dispose Error: {0}", new String[]{ExtensionException.describe(e)});
        }
        connection.dispose();
        connection = null;
    }

    /**
     * After a failed network request this holds whatever body the connection had, decoded with
     * charset, before sendRequest threw.
     */
    public String getResponse() {
        return responseText;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public Hashtable getResponseCookies() {
        return responseCookies;
    }

    public Hashtable getResponseHeaders() {
        return responseHeaders;
    }

    public String getBodyFileName() {
        return bodyFileName;
    }

    public String getBodyMimeType() {
        return bodyMimeType;
    }

    /**
     * Built from the fields the status events fill, for example "HTTP/1.1 200 OK"; before any
     * response it reads "HTTP/1.1 0 ".
     */
    public String getStatusLine() {
        final int UNKNOWN_STATUS_CODE = 999;

        StringBuffer statusLine = new StringBuffer();

        statusLine.append("HTTP/");
        statusLine.append(httpVersion);
        statusLine.append(" ");
        statusLine.append(statusCode);
        statusLine.append(" ");
        statusLine.append(statusMessage);

        return statusLine.toString();
    }

    /**
     * sendRequest and replayTestFile store header names lower-cased, so the lower-case key matches
     * any spelling the server used; returns null when the header is absent.
     */
    public String getContentType() {
        Object contentType = responseHeaders.get("content-type");
        if (contentType instanceof String) {
            return (String) contentType;
        } else {
            return null;
        }
    }

    /**
     * Produces the same string as getStatusLine.
     */
    public String getStatusText() {
        final int UNKNOWN_STATUS_CODE = 999;

        StringBuffer statusLine = new StringBuffer();

        statusLine.append("HTTP/");
        statusLine.append(httpVersion);
        statusLine.append(" ");
        statusLine.append(statusCode);
        statusLine.append(" ");
        statusLine.append(statusMessage);

        return statusLine.toString();
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Reports connected only when the connection state equals 1.
     */
    public boolean isConnected() {
        return connection.getConnectionState() == 1;
    }

    public Hashtable getRequestHeaders()
    {
        return requestHeaders;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Falls back to the url-encoded form parameters only when postData is null or empty and at
     * least one parameter exists; for example, with no postData and {a=1} it returns "a=1".
     */
    public String getPostData()
    {
        if((postData == null || postData.equals("")) && formParams.size() > 0)
            return encodeForm(formParams);
        else
            return postData;
    }

    /**
     * Any parse failure counts as false, as does a missing value.
     */
    public boolean isKeepAlive()
    {
        try { return StringUtil.parseBool(connection.config("KeepAlive"), false); } catch (ExtensionException e) {return false;}
    }

    public String getCookieHeader()
    {
        return cookieHeader;
    }

    /**
     * Sets the body stream for the current request message to the contents of a file.
     *
     * @param  file  Path of the file to use as body for the current request message.
     */
    public void loadFromFile(String file) throws DataException
    {
        // Any failure opening the file, including a missing file, becomes a ConnectionException
        // with a fixed message; the opened stream is passed to setBodyStream and is not closed
        // here.
        try
        {
            this.setBodyStream(new FileInputStream(file));
        } catch(Exception e)
        {
            throw new ConnectionException("Unable to open the file.");
        }
    }

    public void setBodyStream(InputStream value) throws DataException {
        // A null stream is ignored, leaving whatever body stream the connection already had.
        if(value != null) {

            connection.setBodyStream(value);
        }
    }

    /**
     * Set the value of the Charset to the specified value.
     *
     * @param  value  Value for the Charset
     */
    public void setCharset(String value) {
        // Takes effect for later encoding and decoding only; it does not change a boundary already
        // encoded into boundaryBytes.
        charset = value;
    }

    /**
     * Set the value of the Url to the specified value.
     *
     * @param  value  Value for the Url
     */
    public void setUrl(String value) {
        // Stored and pushed to the connection now; sendRequest pushes the field again before every
        // request.
        url = value;
        connection.setUrl(url);
    }

    public void setPostData(String data) throws DataException
    {
        postData = data;
        if(!StringUtil.isEmpty(data) && data.startsWith("file://"))
        {
            postData = StringUtil.readFile(data.substring("file://".length()));
        }
    }

    public void setBodyBytes(byte[] bytes) throws DataException
    {
        // Takes precedence over postData in sendRequest for PATCH, PUT and plain POST bodies.
        requestBody = bytes;
    }

    public void setFollowRedirects(boolean value)
    {
        // The boolean becomes the connection's numeric setting, 1 for true and 0 for false.
        if(value)
            connection.setFollowRedirects(1);
        else
            connection.setFollowRedirects(0);
    }

    public void setEventListener(StreamListener listener)
    {
        eventListener = listener;
    }

    /**
     * Set the value of the Authorization to the specified value.
     *
     * @param  value  Value for the Authorization
     */
    public void setAuthorization(String value)
    {
        // A non-empty value is wrapped in double quotes inside the config string; null or empty
        // sends "Authorization=" with nothing after it.
        if(!StringUtil.isEmpty(value))
            connection.config("Authorization=\"" + value + "\"");
        else
            connection.config("Authorization=");
    }

    /**
     * Set the value of the HttpVersion to the specified value.
     *
     * @param  value  Value for the HttpVersion
     */
    public void setHttpVersion(String value) throws DataException
    {
        // Null maps to 1.1, "1" and "1.0" to 1.0, "1.1" to itself; anything else throws before the
        // connection is changed. The local variable shadows the field, which only onStatus
        // updates.
        String httpVersion = "";
        if(value == null)
            httpVersion = "1.1";
        else
        if(value.equals("1.0") || value.equals("1"))
            httpVersion = "1.0";
        else
        if(value.equals("1.1"))
            httpVersion = "1.1";
        else
            throw new ConnectionException("Unknown HTTP Protocol version: " + value);

        connection.config("HTTPVersion=" + httpVersion);
    }

    public void setHeaderLines(String value)
    {
        connection.setHeaderLines(value);
    }

    public void setKeepAlive(Boolean value)
    {
        // The Boolean is unboxed, so a null argument throws NullPointerException.
        if(value)
            connection.config("KeepAlive=true");
        else
            connection.config("KeepAlive=false");
    }

    public void setCookieHeader(String cookieHeader)
    {
        this.cookieHeader = cookieHeader;
    }

    public void setPostDataMode(String postDataMode)
    {
        this.postDataMode = postDataMode;
        // Null or empty falls back to "URL", which sendRequest treats as a plain POST.
        if(StringUtil.isEmpty(this.postDataMode))
            this.postDataMode = "URL";
    }

    /**
     * Set the value of the SslProtocol to the specified value.
     *
     * @param  value  Value for the SslProtocol
     */
    public void setSslProtocol(String value)
    {
        connection.setSslProtocol(value);
    }

    /**
     * Set the value of the SslCertificate to the specified value.
     *
     * @param  value  Value for the SslCertificate
     */
    public void setSslCertificate(String value)
            throws DataException
    {
        connection.setSslCert(value);
    }

    public void setContentType(String contentType)
    {
        connection.setContentType(contentType);
    }

    public void setVerbosity(int verbosity)
    {
        this.verbosity = verbosity;
    }

    public void setHideRequestFromLog(boolean hide)
    {
        this.hideRequestFromLog = hide;
    }

    /**
     * Getter method for pooled
     */
    public boolean isPooled()
    {
        return this.pooled;
    }

    /**
     * Splits on ";" and returns the trimmed value of the first part that starts with "charset"
     * (any case) and has exactly one "="; for example "text/html; charset=UTF-8" gives "UTF-8".
     * Null, empty input or no such part gives "".
     */
    public static String parseCharset(String raw) {
        if (raw == null || raw == "") {
            return "";
        }

        String result = "";

        String[] parts = raw.split(";");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();

            if (part.toLowerCase().startsWith("charset")) {
                String[] subparts = part.split("=");
                if (subparts.length == 2) {
                    result = subparts[1].trim();
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Drops every entry whose key starts with url + ":" (whose connection id equals the argument
     * exactly) and every expired entry; for example "c1" removes "c1:u" but not "c10:u". Keys are
     * collected under the lock and removed afterwards through removeSession, so the map is not
     * changed while being iterated.
     */
    public static void removeSessionsForHost(String url)
    {
        Vector keysToRemove = new Vector();
        Set dict;
        Map.Entry entry;
        synchronized(HttpClient.sessionCache)
        {
            dict = sessionCache.entrySet();
            for (Iterator i = dict.iterator(); i.hasNext(); )
            {
                entry = (Map.Entry)i.next();
                String key = (String)entry.getKey();
                HttpClient.CacheEntry sessionEntry = (HttpClient.CacheEntry)entry.getValue();

                String hashKey = url + ":";
                if (key.startsWith(hashKey) || sessionEntry.isExpired()) {
                    keysToRemove.add(key);
                }
            }
        }
        for (Iterator i = keysToRemove.iterator(); i.hasNext(); )
        {
            removeSession((String)i.next());
        }
    }

    /**
     * Static, so it restarts the test-file sequence for every instance.
     */
    public static void resetRequestCounter()
    {
        requestCounter = 0;
    }

    private void applyUrl(SchemaRow row)
            throws DataException
    {
        // setup from row
        this.url = row.getValue("url");
        if(this.url != null && !this.url.toLowerCase().startsWith("http://") && !this.url.toLowerCase().startsWith("https://"))
        {
            throw ErrorFactory.create("HttpException", "The url must begin with http:// or https://", new Object[0]);
        }
    }

    /**
     * Scheme names match case-insensitively, and an unknown non-empty scheme leaves the
     * connection's scheme unchanged. KDC and realm are applied only with negotiate, while SPN,
     * token, user and password are applied whatever the scheme; empty values never clear an
     * earlier setting.
     */
    private void applyAuth(SchemaRow row) throws DataException
    {
        String user = row.getValue("user");
        String password = row.getValue("password");
        String authScheme = row.getValue("authscheme");
        String kerberosSPN = row.getValue("kerberosspn");
        String kerberosRealm = row.getValue("kerberosrealm");
        String kerberosKdc = row.getValue("kerberoskdc");
        String kerberosToken = row.getValue("kerberostoken");

        if(!StringUtil.isEmpty(authScheme))
        {
            if( authScheme.equalsIgnoreCase("basic") )
                connection.setAuthScheme(AUTH_BASIC);
            else
            if( authScheme.equalsIgnoreCase("digest") )
                connection.setAuthScheme(AUTH_DIGEST);
            else
            if( authScheme.equalsIgnoreCase("none") )
                connection.setAuthScheme(AUTH_NONE);
            else
            if( authScheme.equalsIgnoreCase("ntlm") )
                connection.setAuthScheme(AUTH_NTLM);
            else
            if( authScheme.equalsIgnoreCase("negotiate") )
            {
                connection.setAuthScheme(AUTH_NEGOTIATE);

                if( !StringUtil.isEmpty(kerberosKdc) )
                    connection.config("KerberosKDC=" + kerberosKdc );
                if( !StringUtil.isEmpty(kerberosRealm) )
                    connection.config("KerberosRealm=" + kerberosRealm );
            }
        }

        if( !StringUtil.isEmpty(kerberosSPN) )
            connection.config("KerberosSPN=\"" + kerberosSPN + "\"" );

        if( !StringUtil.isEmpty(kerberosToken) )
            connection.config("KerberosToken=\"" + kerberosToken + "\"" );

        if( !StringUtil.isEmpty(user) )
            connection.setUser(user);

        if( !StringUtil.isEmpty(password) )
            connection.setPassword(password);
    }

    private void applyOptions(SchemaRow row) throws DataException
    {
        // Each internalconfig entry is passed raw to connection.config in row order, after
        // applyDefaults has run, so these entries can change the defaults and a later entry
        // overrides an earlier one.
        if( row.getCount("internalconfig") > 0 )
        {
            int options_length = row.getCount("internalconfig");
            for(int i=0; i < options_length; i++)
            {
                String current = row.getValueAt("internalconfig", i);
                connection.config( current );
            }
        }

        String recordToFile = row.getValue("recordtofile");
        if (!StringUtil.isEmpty(recordToFile))
        {
            connection.config("RecordToFile=\"" + recordToFile + "\"");
        }

        if(StringUtil.parseBool(row.getValue("UseManagedSecurityAPI"), false))
            connection.config("UseManagedSecurityAPI=true");

        // UsePlatformHTTP also forces KeepAlive on, even for an unpooled client.
        if(StringUtil.parseBool(row.getValue("UsePlatformHTTP"), false))
        {
            connection.config("UsePlatformHTTPClient=true");
            connection.config("KeepAlive=True");
        }

        if(!StringUtil.isEmpty(row.getValue("SSLEnabledProtocols")))
        {
            connection.config("SSLEnabledProtocols=" + row.getValue("SSLEnabledProtocols"));
        }
    }

    private void applyHeaders(SchemaRow row)
            throws DataException
    {
        // Counts are compared before any header is added, so a mismatch throws and leaves
        // requestHeaders untouched; matching pairs are paired by index and replace earlier headers
        // of the same name.
        if( row.getCount("header:name") > 0 )
        {
            int hdrNameCount = row.getCount("header:name");
            int hdrValueCount = row.getCount("header:value");
            if( hdrNameCount != hdrValueCount )
                throw new ConnectionException("Mismatch between header:name and header:value parameters");
            for(int i = 0; i < hdrNameCount; i++)
            {
                String hdrName = row.getValueAt("header:name", i);
                String hdrValue = row.getValueAt("header:value", i);
                requestHeaders.put(hdrName, hdrValue);
            }
        }
    }

    private void applyProxy(SchemaRow row) throws DataException
    {
        String proxyServer = null;
        int proxyPort = -1;
        String proxyUser = null;
        String proxyPassword = null;
        String proxyAuthScheme = null;
        String proxyAuthToken = null;
        String proxySslType = "auto";

        proxyServer = row.getValue("proxy_server");

        // Proxy settings are read and applied only when proxy_server is set and proxy_auto is not
        // "true" in any case; a missing or unparsable port becomes 0 and the SSL type defaults to
        // "auto".
        String proxyAuto = row.getValue("proxy_auto");
        if (StringUtil.isEmpty(proxyAuto))
        {
            proxyAuto = "false";
        }
        else
        {
            proxyAuto = proxyAuto.toLowerCase();
        }

        if(!StringUtil.isEmpty(proxyServer) && !proxyAuto.equals("true"))
        {
            proxyPort = StringUtil.parseInt(row.getValue("proxy_port"), 0);
            proxyUser = row.getValue("proxy_user");
            proxyPassword = row.getValue("proxy_password");
            proxyAuthToken = row.getValue("proxy_authtoken");
            proxyAuthScheme = row.getValue("proxy_authscheme");
            String temp = row.getValue("proxy_ssltype");
            if( temp != null )
                proxySslType = temp;
        }


        if(!StringUtil.isEmpty(proxyServer) && !proxyAuto.equals("true"))
        {
            connection.setProxy(proxyServer, proxyPort);

            // The proxy accepts "proprietary" besides the schemes applyAuth knows; an unknown name
            // leaves the proxy scheme unchanged.
            if(!StringUtil.isEmpty(proxyAuthScheme))
            {
                if( proxyAuthScheme.equalsIgnoreCase("basic") )
                    connection.setProxyAuthScheme(AUTH_BASIC);
                else
                if( proxyAuthScheme.equalsIgnoreCase("digest") )
                    connection.setProxyAuthScheme(AUTH_DIGEST);
                else
                if( proxyAuthScheme.equalsIgnoreCase("proprietary") )
                    connection.setProxyAuthScheme(AUTH_PROPRIETARY);
                else
                if( proxyAuthScheme.equalsIgnoreCase("none") )
                    connection.setProxyAuthScheme(AUTH_NONE);
                else
                if( proxyAuthScheme.equalsIgnoreCase("ntlm") )
                    connection.setProxyAuthScheme(AUTH_NTLM);
                else
                if( proxyAuthScheme.equalsIgnoreCase("negotiate") )
                    connection.setProxyAuthScheme(AUTH_NEGOTIATE);
            }

            if( !StringUtil.isEmpty(proxyUser) )
                connection.setProxyUser(proxyUser);

            if( !StringUtil.isEmpty(proxyPassword) )
                connection.setProxyPassword(proxyPassword);

            if( !StringUtil.isEmpty(proxyAuthToken) )
                connection.config("ProxyAuthorization=" + proxyAuthToken );

            // Maps auto, always, never and tunnel, in any case, to 0 through 3; any other text
            // makes no setProxySslType call.
            if( proxySslType.equalsIgnoreCase("auto") )
                connection.setProxySslType(0);
            else
            if( proxySslType.equalsIgnoreCase("always") )
                connection.setProxySslType(1);
            else
            if( proxySslType.equalsIgnoreCase("never") )
                connection.setProxySslType(2);
            else
            if( proxySslType.equalsIgnoreCase("tunnel") )
                connection.setProxySslType(3);
        }
    }

    private void applyFirewall(SchemaRow row) throws DataException
    {
        String firewallServer = null;
        int firewallPort = -1;
        String firewallUser = null;
        String firewallPassword = null;
        String firewallType = "";

        firewallServer = row.getValue("firewall_server");
        // Nothing happens unless firewall_server is set; resetFirewall runs first so that no
        // earlier firewall settings mix with the new ones.
        if(!StringUtil.isEmpty(firewallServer))
        {
            firewallPort = StringUtil.parseInt(row.getValue("firewall_port"), 0);
            firewallUser = row.getValue("firewall_user");
            firewallPassword = row.getValue("firewall_password");
            firewallType = StringUtil.orDefault(row.getValue("firewall_type"), "");
            connection.resetFirewall();
            connection.setFirewallHost(firewallServer);
            connection.setFirewallPort(firewallPort);
            // The password is applied only together with a non-empty user.
            if(!StringUtil.isEmpty(firewallUser))
            {
                connection.setFirewallUser(firewallUser);
                connection.setFirewallPassword(firewallPassword);
            }
            // none, tunnel, socks4 and socks5, in any case, map to 0 through 3; an empty or
            // unknown type makes no setFirewallType call.
            if(firewallType.equalsIgnoreCase("none"))
                connection.setFirewallType(0);
            else
            if(firewallType.equalsIgnoreCase("tunnel"))
                connection.setFirewallType(1);
            else
            if(firewallType.equalsIgnoreCase("socks4"))
                connection.setFirewallType(2);
            else
            if(firewallType.equalsIgnoreCase("socks5"))
                connection.setFirewallType(3);
        }
    }

    private void applyGeneral(SchemaRow row) throws DataException
    {
        String tempString = row.getValue("charset");
        
        if( !StringUtil.isEmpty(tempString) )
            this.charset = tempString;

        // logfile, verbosity, hiderequestfromlogfile and connectionid are read only when verbosity
        // is present, so a row with logfile but no verbosity turns on no logging.
        if( !StringUtil.isEmpty(row.getValue("verbosity")) )
        {
            this.logFile = row.getValue("logfile");
            this.verbosity = StringUtil.parseInt(row.getValue("verbosity"), DEFAULT_VERBOSITY);
            this.hideRequestFromLog = StringUtil.parseBool(row.getValue("hiderequestfromlogfile"), false);
            this.connectionId = row.getValue("connectionid");
        }       

        // Overwritten on every call, even with null, so a reconfigure from a row without
        // __httptestfile leaves test mode.
        this.testFile = row.getValue("__httptestfile");
        this.sslCert = row.getValue("sslcert");
        if( !StringUtil.isEmpty(row.getValue("localhost")) )
            connection.setLocalHost(row.getValue("localhost"));
    }

    /**
     * Runs only from configure, so a pooled connection that is reused keeps the defaults and
     * overrides from its first configuration; configure replaces the timeout of 60 set here with
     * the row's value.
     */
    private void applyDefaults()
    {
        connection.config("SynchronizeEvents=false");
        connection.config("OutBufferSize=0x10100");
        connection.config("InBufferSize=0x10100");
        connection.config("SSLIncludeCertChain=True");
        connection.config("UserAgent=" + USER_AGENT);
        connection.config("HTTPVersion=1.1");
        connection.setAllowCompression(true);
        connection.setFollowRedirects(1);
        connection.setTimeout(60); // timeout
    }

    private void configure(SchemaRow row) throws DataException
    {
        // Defaults are applied first so that every later row-driven step can override them.
        applyDefaults();
        applyUrl(row);
        applyAuth(row);

        String[] cookies = row.getKeys("cookie:*");
        if(cookies != null)
        {
            for(int i = 0; i < cookies.length; i++)
            {
                String key = cookies[i];
                // substring(7) strips the "cookie:" prefix, so key "cookie:sid" adds a cookie
                // named "sid".
                connection.addCookie(key.substring(7),
                        row.getValue(key)
                );
            }

        }
        applyHeaders(row);
        // A missing or unparsable timeout falls back to 60.
        connection.setTimeout(StringUtil.parseInt(row.getValue("timeout"), 60));
        applyProxy(row);
        applyFirewall(row);
        applyOptions(row);
        applyGeneral(row);
    }

    private void reconfigure(SchemaRow row) throws DataException
    {
        // Used for a connection taken from sessionCache, which already carries its auth, proxy,
        // firewall and option settings.
        applyUrl(row);
        applyHeaders(row);
        applyGeneral(row);
    }

    private void sendRequest(String method) throws DataException {
        // In test mode nothing below runs and the response maps are not renewed; ResponseHeaders
        // lines from the test file are added to the existing map.
        if (!StringUtil.isEmpty(testFile)) {
            replayTestFile(method);
        } else {
            // New maps, not cleared ones, so maps returned earlier by getResponseHeaders or
            // getResponseCookies keep the previous response's values.
            responseText = null;
            responseCookies = new Hashtable();
            responseHeaders = new Hashtable();
            connection.setUrl(url);

            if(method.equalsIgnoreCase("post"))
            {
                String postDataMode = this.postDataMode;
                if(!StringUtil.isEmpty(postDataMode) && postDataMode.equalsIgnoreCase("querystring"))
                {
                    method = "get";
                    connection.setUrl(url + "?" + encodeForm(formParams));
                }
            }

            String requestHeaderString;
            // Builds "Name: value" lines joined by CRLF, writing an empty value as two quote
            // characters; the substring drops the final CRLF. Line order follows Hashtable
            // enumeration, not the order headers were added.
            if((requestHeaders != null) && (requestHeaders.size() > 0))
            {
                StringBuffer headers = new StringBuffer();
                for(Enumeration e = requestHeaders.keys(); e.hasMoreElements();)
                {
                    String key = (String)e.nextElement();
                    String value = (String)requestHeaders.get(key);
                    headers.append(key).append(": ");
                    if(StringUtil.isEmpty(value))
                        headers.append("\"\"");
                    else
                        headers.append(value);
                    headers.append("\r\n");
                }
                connection.setCustomHeaders(headers.toString().substring(0, headers.length() - 2));
            }

            // requestBody, when set, wins over postData, which is encoded with charset.
            byte[] loc_requestBody = this.requestBody != null ? this.requestBody : Encoding.getBytes(this.postData, this.charset);

            if(method.equalsIgnoreCase("patch"))
            {
                connection.setHttpMethod("PATCH");
                connection.setPostData(loc_requestBody);
            } else
            if(method.equalsIgnoreCase("put"))
            {
                connection.setHttpMethod("PUT");
                connection.setPostData(loc_requestBody);
            } else
            if(method.equalsIgnoreCase("post"))
            {
                String postDataMode = this.postDataMode;

                if(postDataMode.equalsIgnoreCase("querystring"))
                {
                    connection.setUrl(this.url + "?" + encodeForm(formParams));
                    connection.setHttpMethod("GET");
                } else
                if(postDataMode.equalsIgnoreCase("multipartformdata"))
                {
                    // The body is the boundary line, then each form part (CRLF, header, value,
                    // CRLF, boundary line), then "--" (bytes 45, 45), which turns the last
                    // boundary into the closing delimiter. With {a=1} and boundary B: "--B", CRLF,
                    // the Content-Disposition line, blank line, "1", CRLF, "--B--". File parts in
                    // multipartBody are not included here.
                    if(StringUtil.isEmpty(boundary))
                        createBoundary();
                    connection.setHttpMethod("POST");
                    requestHeaderString = "multipart/form-data; boundary=\"" + boundary + "\"";
                    connection.setContentType(requestHeaderString);
                    requestHeaderString = null;
                    byte[] requestBytes = new byte[0];
                    requestBytes = copyOf(requestBytes, requestBytes.length + this.boundaryBytes.length);
                    copyInto(this.boundaryBytes, requestBytes, 0);
                    if(formParams != null && formParams.size() > 0)
                    {
                        requestHeaderString = buildFormData(formParams);
                        byte[] paramBytes = Encoding.getBytes(requestHeaderString, this.charset);
                        int startLength = requestBytes.length;
                        requestBytes = copyOf(requestBytes, requestBytes.length + paramBytes.length);
                        copyInto(paramBytes, requestBytes, startLength);
                    }
                    int startLength = requestBytes.length;
                    requestBytes = copyOf(requestBytes, requestBytes.length + 2);
                    copyInto(new byte[] {
                            45, 45
                    }, requestBytes, startLength);
                    connection.setPostData(requestBytes);
                } else
                {
                    connection.setHttpMethod("POST");
                    // An empty body is replaced by the url-encoded form parameters, and the form
                    // content type is set only when the connection has none already.
                    if(loc_requestBody == null || loc_requestBody.length == 0)
                        loc_requestBody = Encoding.getBytes(encodeForm(formParams), this.charset);
                    String contentType = this.connection.getContentType();
                    if( StringUtil.isEmpty(contentType) )
                        connection.setContentType("application/x-www-form-urlencoded");
                    connection.setPostData(loc_requestBody);
                }
            } else
            if(method.equalsIgnoreCase("get"))
            {
                // cookieHeader reaches the connection only in this branch.
                connection.setCookieHeader(cookieHeader);
                connection.setHttpMethod("GET");
            } else
            if(method.equalsIgnoreCase("delete"))
                connection.setHttpMethod("DELETE");
            else
            if(method.equalsIgnoreCase("upload"))
            {
                // Laid out like the multipartformdata body, with the file parts from multipartBody
                // placed after the form parts and before the closing "--".
                String uploadData = "";
                if(StringUtil.isEmpty(this.boundary))
                    createBoundary();
                connection.setHttpMethod("POST");
                String boundaryContentType = "multipart/form-data; boundary=\"" + this.boundary + "\"";
                connection.setContentType(boundaryContentType);
                byte[] uploadBytes = new byte[0];
                uploadBytes = copyOf(uploadBytes, uploadBytes.length + this.boundaryBytes.length);
                copyInto(this.boundaryBytes, uploadBytes, 0);
                if(this.formParams != null && this.formParams.size() > 0)
                {
                    uploadData = buildFormData(this.formParams);
                    byte[] uploadDataBytes = Encoding.getBytes(uploadData, this.charset);
                    int startLength = uploadBytes.length;
                    uploadBytes = copyOf(uploadBytes, uploadBytes.length + uploadDataBytes.length);
                    copyInto(uploadDataBytes, uploadBytes, startLength);
                }
                if(this.multipartBody != null && this.multipartBody.length > 0)
                {
                    int startLength = uploadBytes.length;
                    uploadBytes = copyOf(uploadBytes, uploadBytes.length + this.multipartBody.length);
                    copyInto(this.multipartBody, uploadBytes, startLength);
                }
                int startLength = uploadBytes.length;
                uploadBytes = copyOf(uploadBytes, uploadBytes.length + 2);
                copyInto(new byte[] {
                        45, 45
                }, uploadBytes, startLength);
                connection.setPostData(uploadBytes);
            }
            try
            {
                // Each send starts from offset 0 of the body.
                connection.setTransferOffset(0L);
                if(!StringUtil.isEmpty(this.logFile))
                    LogFactory.getLogger(this.logFile).log(LOG_LEVEL_DEFAULT, "[Request] {0} {1}", new String[] {
                            method.toUpperCase(), this.connection.getUrl()
                    });
                // get, head and put have their own calls; every other method, including DELETE,
                // PATCH and POST, is started through connection.post with the verb chosen by
                // setHttpMethod.
                if(method.equalsIgnoreCase("get"))
                    connection.get(this.connection.getUrl());
                else
                if(method.equalsIgnoreCase("head"))
                    connection.head(this.connection.getUrl());
                else
                if(method.equalsIgnoreCase("put"))
                    connection.put(connection.getUrl());
                else
                    this.connection.post(connection.getUrl());
                responseBytes = connection.getResponseBody();
                requestHeaderString = connection.getResponseHeaders();
                // Each line containing ": " becomes a header entry with a lower-cased name; other
                // lines, such as the status line, are skipped, and Set-Cookie is left out because
                // cookies arrive through onSetCookie. For example "Content-Type: text/html" stores
                // "content-type" → "text/html".
                String[] responseLines = Encoding.split(requestHeaderString, "\r\n");
                for(int i = 0; i < responseLines.length; i++)
                {
                    String responseline = responseLines[i];
                    String name;
                    if(responseline.indexOf(": ") <= -1)
                        continue;
                    String value = responseline.substring(responseline.indexOf(": ") + 2);
                    name = responseline.substring(0, responseline.indexOf(": "));
                    if(name.equalsIgnoreCase("Set-Cookie"))
                        continue;
                    responseHeaders.put(name.toLowerCase(), value);
                }

                // The response's own charset is tried first; if it is absent or decoding with it
                // throws, the client's charset is used. The local variable shadows the field.
                String charset = parseCharset(getContentType());
                if (!StringUtil.isEmpty(charset)) {
                    try {
                        responseText = Encoding.decode(responseBytes, charset);
                    } catch (Exception e) {
                        responseText = Encoding.decode(responseBytes, this.charset);
                    }
                } else { // Default
                    responseText = Encoding.decode(responseBytes, this.charset);
                }
            }
            catch(Exception e)
            {
                // The partial body is decoded before rethrowing so that getResponse can show what
                // the server sent; the cause is wrapped in a ConnectionException.
                responseText = Encoding.decode(connection.getResponseBody(), this.charset);
                throw new ConnectionException(e);
            }
            finally
            {
                // Runs after both success and failure, but only when logFile is set: one summary
                // line, then a request dump and a response dump at the next level.
                if(!StringUtil.isEmpty(logFile))
                {
                    LogFactory.getLogger(logFile).log(LOG_LEVEL_DEFAULT, "[Response] {0}", new String[] {
                            connection.getStatusLine()
                    });
                    StringBuilder message = new StringBuilder();
                    if( !StringUtil.isEmpty(this.connectionId) )
                        message.append("[Connection: ").append(this.connectionId).append("]\t");
                    message.append("[Request]\r\n[HTTP Headers]\r\n");
                    message.append("HTTP Auth Scheme: ").append(connection.getAuthScheme());
                    message.append("\r\nUser: ").append(connection.getUser());
                    // Each password character is replaced by "*", so only its length reaches the
                    // log.
                    message.append("\r\nPassword: ").append(connection.getPassword().replaceAll(".", "*")).append("\r\n");
                    if(connection.getAuthScheme() == AUTH_NTLM && StringUtil.isEmpty(connection.getUser()) && StringUtil.isEmpty(connection.getPassword()))
                    {
                        message.append("NTLM: User and password were not specified, using credentials from the credential cache.\r\n");
                        // Uses the status that the status events wrote into this client.
                        if(this.statusCode == 401) // unauthorized.
                            message.append("NTLM: The server requested authentication but credentials were not specified and none were found in credential cache.\r\n");
                    }
                    if(connection.getAuthScheme() == AUTH_NEGOTIATE)
                        message.append(connection.config("KerberosLog"));
                    message.append(connection.config("SentHeaders"));
                    // Bodies are logged only at DEFAULT_VERBOSITY or above, and with
                    // hideRequestFromLog set the request body is replaced by a notice.
                    if(this.verbosity >= DEFAULT_VERBOSITY)
                    {
                        byte[] reqBytes = connection.getPostData();
                        if(reqBytes != null)
                        {
                            if(this.hideRequestFromLog)
                                message.append("Request may contain sensitive data and has been redacted.");
                            else
                                message.append(StringUtil.toPrintable(reqBytes));
                        }
                    }
                    message.append("\r\n");
                    LogFactory.getLogger(logFile).log(LOG_LEVEL_DEFAULT + 1, message.toString());
                    message.setLength(0);
                    if( !StringUtil.isEmpty(this.connectionId) )
                        message.append("[Connection: " + this.connectionId + "]\t");
                    message.append("[Response]\r\n[HTTP Headers]\r\n").append(connection.getStatusLine()).append("\r\n").append(connection.getResponseHeaders());
                    if(this.verbosity >= DEFAULT_VERBOSITY)
                    {
                        byte[] respBytes = connection.getResponseBody();
                        if(respBytes != null)
                            message.append(StringUtil.toPrintable(respBytes));
                    }
                    LogFactory.getLogger(logFile).log(LOG_LEVEL_DEFAULT + 1, message.toString());
                }
            }
        } // end if(!StringUtil.isEmpty(this.testFile)) {...} else ...
    }

    /**
     * The boundary embeds the current time in milliseconds; once created it is reused by every
     * later multipart request of this client, and boundaryBytes is this text with "--" in front,
     * encoded in charset.
     */
    private void createBoundary()
            throws ConnectionException
    {
        boundary = "####RSSBus.IHttpService." + (new Date()).getTime() + ".RSSBus.IHttpService####";
        boundaryBytes = Encoding.getBytes("--" + boundary, this.charset);
    }

    /**
     * A test file holds "|"-separated directives on a line and the response text on other lines,
     * addressed by 1-based inclusive line ranges.
     */
    private void replayTestFile(String method)
            throws DataException
    {
        String contents = StringUtil.readFile(testFile);
        String lineEndString = "\r\n";
        // CRLF is preferred, then LF; with neither, the directive loop below is skipped, every
        // range stays -1 and the replayed response is empty.
        if(contents.indexOf("\r\n") <= -1)
        {
            if(contents.indexOf("\n") > -1)
                lineEndString = "\n";
            else
                lineEndString = "";
        }
        // Range bounds set by the directives; -1 means the directive was not given.
        int reqLineStart = -1,
                reqLineEnd = -1,
                respHeadStart = -1,
                respHeadEnd = -1,
                respLineStart = -1,
                respLineEnd = -1,
                dataToRun = -1;
        // Request validation defaults to XML when a validaterequest directive is absent.
        String validateRequest = "xml";

        // The "caseinsensitive" directive sets this to false, which makes the validators compare
        // names lower-cased.
        boolean caseinsensitive = true;
        boolean ignoreorder = false;
        String[] allLines = Encoding.split(contents, lineEndString);
        if(lineEndString.length() > 0)
        {
            int currentData = 0;
            int line = 0;
            // Directives are parsed starting at the first line. A nextdata=N directive jumps to
            // line N when its section number differs from requestCounter; otherwise the counter
            // advances and the directives gathered so far are used. Values from earlier lines
            // persist unless a later line overrides them.
            do
            {
                if(line >= allLines.length)
                    throw new ConnectionException("The working line: " + line + " is greater than file lines.");
                String currentLine = allLines[line];
                String[] parts = Encoding.split(currentLine, "|");
                for(int i = 0; i < parts.length; i++)
                {
                    parts[i] = parts[i].trim();
                    if(parts[i].toLowerCase().startsWith("requestlines="))
                    {
                        parts[i] = parts[i].substring(13);
                        // Requires at least one character before the comma, as in
                        // "RequestLines=5,8"; a non-numeric bound throws NumberFormatException
                        // unwrapped.
                        if(parts[i].indexOf(",") > 0 && parts[i].indexOf(",") < parts[i].length())
                        {
                            reqLineStart = Integer.parseInt(parts[i].substring(0, parts[i].indexOf(",")));
                            reqLineEnd = Integer.parseInt(parts[i].substring(parts[i].indexOf(",") + 1));
                        }
                    } else
                    if(parts[i].toLowerCase().startsWith("responselines="))
                    {
                        parts[i] = parts[i].substring(14);
                        if(parts[i].indexOf(",") > 0 && parts[i].indexOf(",") < parts[i].length())
                        {
                            respLineStart = Integer.parseInt(parts[i].substring(0, parts[i].indexOf(",")));
                            respLineEnd = Integer.parseInt(parts[i].substring(parts[i].indexOf(",") + 1));
                        }
                    } else
                    if(parts[i].toLowerCase().startsWith("responseheaders="))
                    {
                        parts[i] = parts[i].substring(16);
                        if(parts[i].indexOf(",") > 0 && parts[i].indexOf(",") < parts[i].length())
                        {
                            respHeadStart = Integer.parseInt(parts[i].substring(0, parts[i].indexOf(",")));
                            respHeadEnd = Integer.parseInt(parts[i].substring(parts[i].indexOf(",") + 1));
                        }
                    } else
                    if(parts[i].toLowerCase().startsWith("validaterequest="))
                        validateRequest = parts[i].substring(16);
                    else
                    if(parts[i].toLowerCase().equals("caseinsensitive"))
                        caseinsensitive = false;
                    else
                    if(parts[i].toLowerCase().equals("ignoreorder"))
                        ignoreorder = true;
                    else
                    if(parts[i].toLowerCase().startsWith("nextdata="))
                        dataToRun = Integer.parseInt(parts[i].substring(9));
                    else
                    if(parts[i].toLowerCase().startsWith("validateurl="))
                    {
                        // Exact, case-sensitive comparison with the url field, not with the url
                        // the connection would use.
                        String testUrl = parts[i].substring(12);
                        if(!testUrl.equals(this.url))
                            throw new ConnectionException("The submitted url does not match the expected url.\r\nSubmitted " + this.url + ".\r\nExpected " + testUrl);
                    } else
                    if(parts[i].toLowerCase().startsWith("validatehttpmethod="))
                    {
                        String testMethod = parts[i].substring(19);
                        if(!testMethod.equalsIgnoreCase(method))
                            throw new ConnectionException("The submitted method does not match the expected method. Submitted " + method + ". Expected " + testMethod + ".");
                    }
                }

                if(dataToRun != -1)
                {
                    if(currentData != requestCounter)
                    {
                        currentData++;
                        line = dataToRun - 1;
                        dataToRun = -1;
                        continue;
                    }
                    requestCounter++;
                }
                // A section without nextdata resets the counter, so the next replay starts again
                // at the first section.
                if(dataToRun == -1)
                    resetRequestCounter();
                break;
            } while(true);
        }
        String body = "";
        String parts = "";

        boolean validateRequestData = false;
        if(reqLineEnd > -1 || reqLineStart > -1)
        {
            validateRequestData = true;
            if(reqLineEnd > reqLineStart - 1 && reqLineStart - 1 > -1 && reqLineEnd <= allLines.length)
            {
                for(int i = reqLineStart - 1; i < reqLineEnd; i++)
                    body = body + allLines[i] + "\r\n";

            } else
            {
                throw new ConnectionException("There is a problem with the test. Please make sure the RequestLines are set properly.");
            }
        }
        if(respHeadEnd > -1 || respHeadStart > -1)
        {
            // Each header line in the range must contain ": ", otherwise substring throws and the
            // failure becomes a ConnectionException; names are lower-cased like real responses.
            if(respHeadEnd > respHeadStart - 1 && respHeadStart - 1 > -1 && respHeadEnd <= allLines.length)
            {
                int i = respHeadStart - 1;
                do
                {
                    if(i >= respHeadEnd)
                        break;
                    String responseLine = allLines[i];
                    try
                    {
                        String name = responseLine.substring(0, responseLine.indexOf(": "));
                        String value = responseLine.substring(responseLine.indexOf(": ") + 2);
                        this.responseHeaders.put(name.toLowerCase(), value);
                        i++;
                    } catch(Exception ex)
                    {
                        throw new ConnectionException("There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");
                    }
                } while(true);
            } else
            {
                throw new ConnectionException("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
            }
        }
        if(respLineEnd > -1 || respLineStart > -1)
        {
            // Same range rule as RequestLines; the collected lines, each ending in CRLF, become
            // the replayed response.
            if(respLineEnd > respLineStart - 1 && respLineStart - 1 > -1 && respLineEnd <= allLines.length)
            {
                for(int i = respLineStart - 1; i < respLineEnd; i++)
                    parts = parts + allLines[i] + "\r\n";

            } else
            {
                throw new ConnectionException("There is a problem with the test. Please make sure the ResponseLines are set properly.");
            }
        }
        if(validateRequestData)
        {
            // Validation checks only the postData field; a body supplied through requestBody or
            // form parameters is not seen here.
            if(StringUtil.isEmpty(postData))
            {
                throw new ConnectionException("Component failed to submit postdata when postdata was expected.");
            }
            // The validaterequest value is matched case-insensitively against xml, json and text;
            // text compares both sides after trimming.
            if(validateRequest.toLowerCase().equals("xml"))
            {
                XmlNode node1 = new XmlNode();
                XmlNode node2 = new XmlNode();
                node1.config("ResolveXPathOnSet=false");
                node2.config("ResolveXPathOnSet=false");
                node1.parse(this.postData);
                node2.parse(body);
                // "/[1]" selects the first element of each parsed document as the starting point.
                node1.setXPath("/[1]");
                node2.setXPath("/[1]");
                validateXml(node1, node2, caseinsensitive, ignoreorder);
            } else
            if(validateRequest.toLowerCase().equals("json"))
            {
                JsonNode node1 = new JsonNode();
                JsonNode node2 = new JsonNode();
                node1.parse(this.postData);
                node2.parse(body);
                node1.setXPath("/");
                node2.setXPath("/");
                validateJson(node1, node2, caseinsensitive, ignoreorder);
            } else
            if(validateRequest.toLowerCase().equals("text"))
            {
                if(!body.trim().equals(this.postData.trim()))
                {
                    throw new ConnectionException("The submitted request text does not match the expected request text.");
                }
            } else
            {
                throw new ConnectionException("Unable to validate a request of type " + validateRequest + ". Only XML, JSON, and TEXT are currently supported.");
            }
        }
        // The response keeps the CRLF after every line, including the last.
        responseText = parts;
        responseBytes = StringUtil.toBytes((parts));
        if(this.eventListener != null)
        {
            // The listener receives the bytes in chunks of at most 1024; 2500 bytes arrive as
            // 1024, 1024 and 452, and an empty response produces no call.
            int start = 0;
            int end = 0;
            while(end < responseBytes.length)
            {
                start = end;
                end += end + 1024 < responseBytes.length ? 1024 : responseBytes.length - end;
                byte[] chunk = new byte[end - start];
                for(int i = 0; i < chunk.length; i++)
                {
                    chunk[i] = responseBytes[start + i];
                }

                this.eventListener.onTransfer(1, end - start, 10, chunk);
            }
        }
    }

    // target is the submitted document, src the expected one; "caseinsensitive" set means names are compared exactly
    private void validateXml(XmlNode target, XmlNode src, boolean caseinsensitive, boolean ignoreorder)
    throws DataException
    {
        // Recursive comparison: names and prefixes, child and attribute counts, attributes by
        // index (so their order matters), then text, where an expected value of "*" matches any
        // text. With ignoreorder, a target child whose name differs is swapped for the first
        // same-named target child; if there is none, the target stays at the parent and the name
        // check on recursion compares the parent.
        if(!caseinsensitive && !src.getElementName().toLowerCase().equals(target.getElementName().toLowerCase()) || caseinsensitive && !src.getElementName().equals(target.getElementName()))
        {
            throw new ConnectionException("Element names do not match. Expected " + src.getElementName() + " but found " + target.getElementName());
        }
        if(!caseinsensitive && !src.getPrefix().toLowerCase().equals(target.getPrefix().toLowerCase()) || caseinsensitive && !src.getPrefix().equals(target.getPrefix()))
        {
            throw new ConnectionException("Prefixes do not match. For element " + src.getElementName() + " expected prefix " + src.getPrefix() + " but found " + target.getPrefix());
        }
        if(src.getChildCount() != target.getChildCount())
        {
            throw new ConnectionException("Children count does not match for element " + src.getElementName() + ".");
        }
        if(src.getAttrCount() != target.getAttrCount())
        {
            throw new ConnectionException("Attribute count does not match for element " + src.getElementName() + ".");
        }
        for(int i = 0; i < src.getAttrCount(); i++)
        {
            if(caseinsensitive && !src.getAttrName(i).equals(target.getAttrName(i)) || !caseinsensitive && !src.getAttrName(i).toLowerCase().equals(target.getAttrName(i).toLowerCase()))
            {
                throw new ConnectionException("Attributes do not match for element " + src.getElementName() + ". Expected attribute named " + src.getAttrName(i) + " but instead found " + target.getAttrName(i) + ".");
            }
            if(caseinsensitive && !src.getAttrPrefix(i).equals(target.getAttrPrefix(i)) || !caseinsensitive && !src.getAttrPrefix(i).toLowerCase().equals(target.getAttrPrefix(i).toLowerCase()))
            {
                throw new ConnectionException("Attribute prefixes do not match for element " + src.getElementName() + " attribute " + src.getAttrName(i) + ". Expected prefix " + src.getAttrPrefix(i) + " but instead found " + target.getAttrPrefix(i) + ".");
            }
            // Attribute values are compared exactly, whatever the caseinsensitive flag.
            if(src.getAttrValue(i).equals(target.getAttrValue(i)))
                continue;
            throw new ConnectionException("Attribute values do not match for element " + src.getElementName() + " attribute " + src.getAttrName(i) + ". Expected value " + src.getAttrValue(i) + " but instead found " + target.getAttrValue(i) + ".");
        }

        if(!"*".equals(src.getText()) && !src.getText().equals(target.getText()))
        {
            throw new ConnectionException("Element values do not match. Expected element " + src.getElementName() + " to have value " + src.getText() + ", but instead found " + target.getText() + ".");
        }
        for(int i = 0; i < src.getChildCount(); i++)
        {
            String path = src.getXPath();
            // "/[n]" selects the n-th child, counted from 1; both paths are restored after each
            // child so that the loop continues from the parent.
            src.setXPath(path + "/[" + (i + 1) + "]");
            target.setXPath(path + "/[" + (i + 1) + "]");
            if(ignoreorder)
            {
                if(!target.getElementName().equalsIgnoreCase(src.getElementName()))
                {
                    target.setXPath(path);
                    for(int j = 0; j < target.getChildCount(); j++)
                    {
                        target.setXPath(path + "/[" + (j + 1) + "]");
                        if(target.getElementName().equalsIgnoreCase(src.getElementName()))
                            break;
                        target.setXPath(path);
                    }

                }
            }
            validateXml(target, src, caseinsensitive, ignoreorder);
            src.setXPath(path);
            target.setXPath(path);
        }

    }

    // target is the submitted document, src the expected one
    private void validateJson(JsonNode target, JsonNode src, boolean caseinsensitive, boolean ignoreorder)
    throws DataException
    {
        // Same walk as validateXml without prefixes or attributes, and text must match exactly
        // with no "*" wildcard.
        if(!caseinsensitive && !src.getElementName().toLowerCase().equals(target.getElementName().toLowerCase()) || caseinsensitive && !src.getElementName().equals(target.getElementName()))
        {
            throw new ConnectionException("Element names do not match. Expected " + src.getElementName() + " but found " + target.getElementName());
        }
        if(src.getChildCount() != target.getChildCount())
        {
            throw new ConnectionException("Children count does not match for element " + src.getElementName() + ".");
        }

        if(!src.getText().equals(target.getText()))
        {
            throw new ConnectionException("Element values do not match. Expected element " + src.getElementName() + " to have value " + src.getText() + ", but instead found " + target.getText() + ".");
        }
        for(int i = 0; i < src.getChildCount(); i++)
        {
            String path = src.getXPath();
            src.setXPath(path + "/[" + (i + 1) + "]");
            target.setXPath(path + "/[" + (i + 1) + "]");
            if(ignoreorder)
            {
                if(!target.getElementName().equalsIgnoreCase(src.getElementName()))
                {
                    target.setXPath(path);
                    for(int j = 0; j < target.getChildCount(); j++)
                    {
                        target.setXPath(path + "/[" + (j + 1) + "]");
                        if(target.getElementName().equalsIgnoreCase(src.getElementName()))
                            break;
                        target.setXPath(path);
                    }

                }
            }
            validateJson(target, src, caseinsensitive, ignoreorder);
            src.setXPath(path);
            target.setXPath(path);
        }

    }

    /**
     * Each parameter becomes CRLF, a Content-Disposition header, a blank line, the raw value, CRLF
     * and the boundary line; for example {a=1} gives CRLF, the header for "a", blank line, "1",
     * CRLF, "--B". Values are not escaped, and the boundary is recreated as text by decoding
     * boundaryBytes with charset.
     */
    private String buildFormData(Hashtable params)
            throws DataException
    {
        StringBuffer formDataBuffer = new StringBuffer();

        Enumeration enumNames = params.keys();
        while(enumNames.hasMoreElements())
        {
            String key = (String)enumNames.nextElement();

            String formDataHeader = "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n";

            if(StringUtil.isEmpty(boundary))
                createBoundary();

            formDataBuffer.append("\r\n");
            formDataBuffer.append(formDataHeader);
            formDataBuffer.append((String)params.get(key));
            formDataBuffer.append("\r\n");
            formDataBuffer.append(Encoding.decode(boundaryBytes, this.charset));
        }

        return formDataBuffer.toString();
    }

    private static void removeSession(String hashKey)
    {
        // The containsKey check happens outside the lock, so the entry may already be gone by the
        // time get runs; the null check below covers that. A null key does nothing.
        if (hashKey != null && sessionCache.containsKey(hashKey)) {
            CacheEntry sessionEntry = null;
            try {
                synchronized(HttpClient.sessionCache)
                {
                    sessionEntry = (CacheEntry)HttpClient.sessionCache.get(hashKey);
                    HttpClient.sessionCache.remove(hashKey);
                }
                // Disconnecting happens outside the lock, and any exception from it is ignored.
                if(sessionEntry != null && sessionEntry.connection != null)
                    try
                    {
                        sessionEntry.connection.setConnected(false);
                    }
                    catch(Exception e) {}
            }
            finally
            {
            }
        }
    }

    private void releaseSession()
    {
         // The client keeps using the same connection object, now unpooled; close still disposes
         // of it.
         removeSession(cacheKey);
         cacheKey = null;
         pooled = false;
         cacheEntry = null;
    }

    private static String encodeForm(Hashtable params)
    {
        // Builds "key=value" pairs joined by "&", url-encoding only the values and following
        // Hashtable enumeration order; {q="a b"} gives "q=" followed by the encoded "a b". An
        // empty table gives "".
        StringBuffer query = new StringBuffer();
        Enumeration keys = params.keys();
        while(keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            if(query.length() > 0)
                query.append("&");
            query.append(key);
            query.append("=");
            query.append(StringUtil.urlEncode((String)params.get(key)));
        }
        return query.toString();
    }

    /**
     * Returns a new array of newLength: the leading bytes are copied, the rest are zero when
     * growing, and the tail is cut when shrinking; 3 bytes grown to 5 gives the 3 bytes and 2
     * zeros, which copyInto then overwrites.
     */
    private static byte[] copyOf(byte src[], int newLength)
    {
        byte dest[] = new byte[newLength];
        int len = newLength < src.length ? newLength : src.length;
        for(int i = 0; i < len; i++)
            dest[i] = src[i];

        return dest;
    }

    private static void copyInto(byte src[], byte target[], int startIndex)
    {
        // Copies only as many bytes as fit after startIndex and drops the rest; when startIndex is
        // past the end, len is negative and nothing is copied.
        int lim = target.length - startIndex;
        int len = lim < src.length ? lim : src.length;
        for(int i = 0; i < len; i++)
            target[startIndex + i] = src[i];

    }
}
