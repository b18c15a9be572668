/*
 * Runs a named operation from a script element: it binds input, output and meta items, applies
 * request settings such as credentials, HTTP method and proxy, and runs the element's children
 * once for each item it receives. The constructor parses and checks the keyword parameters, and
 * visit pulls error handlers, else, header, post-processing and finally blocks out of the child
 * list. At run time execute calls setupOperation to push scope, items and request config, then
 * runs the operation or replays a cached feed. Items are handed to execute(connection, item) and
 * then processItem. Paging, formatter output and saved feeds sit on top of this item stream, and
 * execute's finally clause undoes the pushes and restores the replaced items before throwing any
 * pending error.
 */
package DalriNex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RsbCallHandler implements QueryRunner, StatementVisitor, ScriptElement
{
  /**
   * Page length used when paging is on but no positive pagesize is given.
   */
  protected static final int defaultPageSize = 10;
  /**
   * Attribute of opMeta that holds the separator for the current item.
   */
  private static final String SEPARATOR_KEY = "_separator";
  protected String metaCacheKey = null;
  protected String cacheKey = null;
  protected Expression authType = null;
  /**
   * ErrorHandler children in the order visit found them; handleError tries them in that order.
   */
  protected Vector errorHandlers;
  protected FinallyBlock finallyBlock = null;
  private boolean tracing = false;
  /**
   * When set, items are first only recorded into the saved feed, and the output feed is then run
   * once as an item at the end of execute.
   */
  public String feedName = null;
  protected boolean feedSaved = false;
  protected Expression inputExpr;
  protected ScriptElement scriptHandler = null;
  protected Expression pageExpr;
  protected Expression pageSizeExpr;
  protected boolean opStarted;
  protected boolean firstItem = false;
  protected String feedType = null;
  protected HeaderWriter headerWriter = null;
  protected Formatter formatter = null;
  protected Expression formatExpr = null;
  protected boolean skipOperation = false;
  protected RsbItem inputReference;
  protected Expression inputItemExpr;
  /**
   * 1-based count of items received in the current run; setupOperation resets it, and it drives
   * paging and the _index attribute.
   */
  protected int itemIndex = 0;
  protected PostProcessor postProcessor = null;
  protected int contextLevel = 1;
  /**
   * Holds the _op, _index and _separator attributes; setupOperation attaches it to the output
   * feed.
   */
  protected RsbItem opMeta = new RsbItem("rsb:call magicattrs");
  public String metaKey = "_meta";
  protected RsbItem metaVar;
  protected Expression metaExpr;
  protected Expression httpMethodExpr;
  protected ParsedTokens element;
  protected RsbItem metaData;
  protected RsbItem itemData;
  protected RsbItem outputFeed;
  protected Expression itemExpr;
  public Operation operation = null;
  protected String operationName = null;
  public Expression opExpr;
  protected Expression httpHeadersExpr;
  public String outputKey = "_out";
  protected int pageNumber = 1;
  /**
   * Stays -1 until setupOperation sets a page length.
   */
  protected int pageLength = -1;
  protected boolean paged = false;
  protected Expression passwordExpr;
  /**
   * Error that handleError left when no handler claimed it; it is thrown at the end of processItem
   * or execute.
   */
  protected DataException pendingError = null;
  /**
   * These flags are set only after the matching push, so the finally block of execute pops only
   * what was pushed.
   */
  protected boolean pushedScope;
  protected boolean pushedInput;
  protected boolean pushedMeta;
  protected boolean pushedOutput;
  protected OutputStream output = null;
  /**
   * Saved feed: a copy of the meta at index 0, followed by one copy per recorded item.
   */
  protected Vector feedItems = null;
  protected String feedCacheKey = null;
  protected Expression userExpr;
  protected Expression authTokenExpr;
  /**
   * Request auth token from before this call; execute's finally block restores it.
   */
  private String savedHeader = null;
  /**
   * Reused across runs and pushed onto the connection in setupOperation.
   */
  private RequestConfig requestConfig = new RequestConfig();
  private String ignorePrefix;
  private Expression separatorExpr = null;
  private Expression proxyHostExpr = null;
  private Expression proxyPortExpr = null;
  private Expression proxyUserExpr = null;
  private Expression proxyPasswordExpr = null;
  private Expression proxyAuthTypeExpr = null;
  private Expression proxySslTypeExpr = null;

  public RsbCallHandler()
  {
  }

  /**
   * Reads each keyword parameter into an expression and checks literal values early. Entries with
   * an empty value are skipped entirely, even when the name is unknown. Names match
   * case-insensitively, except the sep prefix, which is case-sensitive.
   */
  public RsbCallHandler(ParsedTokens tokens)
    throws SourceLocationException
  {
    this.opStarted = false;
    this.element = tokens;
    this.contextLevel = tokens.level;
    int i = 0;
    this.errorHandlers = new Vector();
    this.metaExpr = new Expression("_meta", this.element);
    Enumeration entries = tokens.entries.elements();
    while (entries.hasMoreElements())
    {
      ParsedEntry entry = (ParsedEntry)entries.nextElement();
      String name = entry.getName();
      String value = entry.getValue();
      if (!StringUtil.isEmpty(value))
      {
        // This check runs first, so any name starting with op, such as operation, sets the
        // operation expression.
        if (name.toLowerCase().startsWith("op"))
        {
          this.opExpr = new Expression(value, this.element);
        }
        else if ((name.equalsIgnoreCase("in")) || (name.equalsIgnoreCase("input")))
        {
          this.inputItemExpr = new Expression(value, this.element);
        }
        else if ((name.equalsIgnoreCase("out")) || (name.equalsIgnoreCase("output")))
        {
          this.itemExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("meta"))
        {
          this.metaExpr = new Expression(value, this.element);
        }
        else if ((name.equalsIgnoreCase("return")) || (name.equalsIgnoreCase("diff")))
        {
          this.inputExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("format"))
        {
          this.formatExpr = new Expression(value, this.element);
        }
        else if ((name.equalsIgnoreCase("cache")) || (name.equalsIgnoreCase("save")))
        {
          // The cache or save value must name a plain attribute, not a hash or vector one; its
          // parsed name becomes the feed type.
          AttributeMeta parsed = Enumerations.findMeta(value);
          if ((parsed == null) || (parsed.isHash) || (parsed.isVector))
          {
            throw new SourceLocationException("rsb:call", "Invalid attribute name in feed parameter of rsb:call. Name used :" + value, this.element);
          }
          this.feedType = parsed.name;
        } else if (name.equalsIgnoreCase("page")) {
          this.pageExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("ignoreprefix")) {
          this.ignorePrefix = value;
        }
        else if (name.equalsIgnoreCase("user")) {
          this.userExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("authtoken")) {
          this.authTokenExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("httpMethod")) {
          this.httpMethodExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("password")) {
          this.passwordExpr = new Expression(value, this.element);
        }
        else if (name.startsWith("sep")) {
          this.separatorExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("http_headers")) {
          this.httpHeadersExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("authtype")) {
          this.authType = new Expression(value, this.element);
          // Literal values are checked here; dynamic ones are checked when setupOperation
          // evaluates them.
          if ((!this.authType.isDynamic()) && 
            (!value.equalsIgnoreCase("basic")) && 
            (!value.equalsIgnoreCase("digest")))
            throw new SourceLocationException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
        }
        else if (name.equalsIgnoreCase("pagesize")) {
          this.pageSizeExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("item")) {
          // item sets both in and out to the same expression.
          if ((this.inputItemExpr != null) || (this.itemExpr != null)) {
            throw new SourceLocationException("rsb:call", "Either parameters in & out or parameter item can be specified, not both.", this.element);
          }

          this.inputItemExpr = new Expression(value, this.element);
          this.itemExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("proxyHost")) {
          this.proxyHostExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("proxyPort")) {
          this.proxyPortExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("proxyuser")) {
          this.proxyUserExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("proxyPassword")) {
          this.proxyPasswordExpr = new Expression(value, this.element);
        }
        else if (name.equalsIgnoreCase("proxyAuthType")) {
          this.proxyAuthTypeExpr = new Expression(value, this.element);
          if ((!this.proxyAuthTypeExpr.isDynamic()) && 
            (!value.equalsIgnoreCase("basic")) && 
            (!value.equalsIgnoreCase("digest")))
            throw new SourceLocationException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
        }
        else
        {
          // Every name not matched above, other than proxySSLType, is rejected.
          if (!name.equalsIgnoreCase("proxySSLType")) {
            throw new SourceLocationException("rsb:call", "Unknown keyword parameter " + name + ".", this.element);
          }

          this.proxySslTypeExpr = new Expression(value, this.element);
          String sslType = value.toLowerCase();
          // Matching is by prefix, so "automatic" passes as auto.
          if ((!this.proxySslTypeExpr.isDynamic()) && 
            (!sslType.startsWith("auto")) && 
            (!sslType.startsWith("always")) && 
            (!sslType.startsWith("never")) && 
            (!sslType.startsWith("tunnel")))
            throw new SourceLocationException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", this.element);
        }
      }
      i++;
    }
    // operation is still null at this point, so in practice the op parameter is required.
    if ((this.operation == null) && (this.opExpr == null)) {
      throw new SourceLocationException("rsb:call", "The parameter op must be specified.", this.element);
    }

    // httpMethod needs an input item, given by in or item.
    if ((this.httpMethodExpr != null) && 
      (this.inputItemExpr == null)) {
      throw new SourceLocationException("http:method", "Input item (parameter in) must be specified when HttpMethod parameter is used. ", this.element);
    }

    // user, password and authtype (and likewise the proxy ones) must be given all together or not at all
    if (((this.userExpr == null) && (this.passwordExpr == null) && (this.authType == null)) || 
      ((this.userExpr != null) && (this.passwordExpr != null) && (this.authType != null)))
    {
      if (((this.proxyUserExpr == null) && (this.proxyPasswordExpr == null) && (this.proxyAuthTypeExpr == null)) || 
        ((this.proxyUserExpr != null) && (this.proxyPasswordExpr != null) && (this.proxyAuthTypeExpr != null)))
        return;
      throw new SourceLocationException("proxy:auth", "All the parameters 'proxyuser', 'password' and 'proxyauth' are required for proxy authentication.", this.element);
    }
    // Reached when only some of user, password and authtype are given; the proxy trio is checked
    // only after the http trio passes.
    throw new SourceLocationException("http:auth", "All the parameters 'user', 'password' and 'auth' are required for http authentication.", this.element);
  }

  // Records the current item (and, on the first call, the meta item) for the saved feed.
  protected void writeSavedFeed(Connection3 connection)
    throws DataException
  {
    // feedItems exists only when setupOperation saw a feed type or paging, which matches the
    // conditions under which this method goes on.
    if (((this.feedType == null) && ((!this.paged) || (this.skipOperation))) || (this.feedSaved))
      return;
    // A meta copy is added only while the list is empty, so whenever feedItems is not empty its
    // index 0 is the meta and items follow.
    if (this.feedItems.size() == 0)
    {
      RsbItem metaItem = new RsbItem("rsb:call saved feed - meta");
      metaItem.copyFrom(connection.currentMeta(), false);
      this.feedItems.add(0, metaItem);
    }
    try
    {
      RsbItem savedItem = new RsbItem("rsb:call saved_feed");
      savedItem.copyFrom(connection.getCurrentItem(), false);
      this.feedItems.add(savedItem);
    } catch (Exception e) {
      return;
    }
  }

  public void setTracing(boolean tracing) {
    this.tracing = tracing;
  }

  public boolean isTracing() {
    return this.tracing;
  }

  public void removeElement(ParsedTokens tokens)
  {
    this.element.remove(tokens);
  }

  /**
   * Writes the formatter header before any item. The operation name is set on the current meta as
   * "operation" so the header can read it, and the finally block removes it even when the write
   * fails.
   */
  protected void writeOperationOutput(Connection3 connection) throws DataException
  {
    if ((this.formatter == null) || (this.output == null))
      return;
    RsbItem meta = connection.currentMeta();
    meta.putAttr("operation", this.opMeta.getFirstValue("_op", true));
    try
    {
      String text;
      if (!StringUtil.isEmpty(text = this.formatter.getHeader(new ResultRowImpl(connection.currentMeta()), null)))
        this.output.write(StringUtil.toBytes(text));
    }
    catch (IOException e)
    {
      throw new DataException("rsb:call", "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + ExtensionException.describe(e));
    }
    finally
    {
      meta.removeAttr("operation");
    }
  }

  /**
   * Writes the formatter footer after all items; it does nothing without both a formatter and an
   * output stream.
   */
  protected void writeFormattedOutput() throws DataException {
    String text = null;
    if ((this.formatter == null) || (this.output == null))
      return;
    try
    {
      if (!StringUtil.isEmpty(text = this.formatter.getFooter()))
        this.output.write(StringUtil.toBytes(text));
    }
    catch (IOException e)
    {
      throw new DataException("rsb:call", "Unable to write feed formatter output to template stream.");
    }
  }

  /**
   * Runs one full call in this order: setupOperation, the formatter header, then the items, then
   * the footer, post-processing, feed saving and the saved-feed pass.
   */
  public void execute(Connection3 connection)
    throws DataException
  {
    try
    {
      setupOperation(connection);
      writeOperationOutput(connection);
      try
      {
        // When return or diff is given, items come from a cached feed file instead of from running
        // the operation.
        if (this.inputExpr != null) {
          iterateFeed(connection);
        }
        else
        {
          if (this.paged) {
            onBegin(connection);
          }
          if (!this.skipOperation)
            this.operation.run(connection, false);
        }
      }
      catch (ControlException e)
      {
      }
      catch (DataException e)
      {
        // A ControlException ends the item stream without counting as an error. Other
        // DataExceptions go to the error handlers, and an unclaimed one stays in pendingError
        // until the end of the finally block.
        if (!(e instanceof ControlException))
          handleError(connection, e);
      }
      catch (Exception e)
      {
        // Wraps any other exception with the op name. For example, op "orders" gives "Operation
        // orders failed with the error: ...", and a missing _op gives "Operation failed with the
        // error: ...".
        String opName;
        if ((opName = this.opMeta.getFirstValue("_op", true)) == null) {
          opName = "";
        }
        else
          opName = opName + " ";
        throw new SourceLocationException("rsb:call", "Operation " + opName + "failed with the error: " + ExtensionException.describe(e), this.element);
      }

      writeFormattedOutput();
      try
      {
        // These steps run only when no error is pending. postProcessor runs when at least one item
        // arrived; the else element (scriptHandler) runs only when none did.
        if (this.pendingError == null) {
          if ((this.opStarted) && (this.postProcessor != null)) {
            this.postProcessor.execute(connection);
          }
          if ((!this.opStarted) && (this.scriptHandler != null)) {
            this.scriptHandler.execute(connection);
          }
        }
      }
      catch (DataException e)
      {
        handleError(connection, e);
      }
      if (((this.feedType != null) || ((this.paged) && (!this.skipOperation))) && (this.pendingError == null))
      {
        saveFeed(connection);
      }
      // Saved-feed pass: opMeta gets the cache key under feedName, and feedSaved is set before the
      // output feed goes to execute(connection, item), so that call continues to processItem
      // instead of recording again.
      if (this.feedName != null) {
        this.opMeta.putAttr(this.feedName, this.feedCacheKey);
        this.feedSaved = true;
        execute(connection, this.outputFeed);
      }
    }
    finally
    {
      // Cleanup sits in finally so a failure at any stage still restores the connection; each pop
      // is guarded by its pushed flag.
      if (this.pushedScope)
        connection.popScope();
      if (this.pushedInput)
        connection.popInput();
      if (this.pushedOutput) {
        connection.popOutput();
      }
      // Removes the generated variables that held the output feed and meta.
      if (this.cacheKey != null) {
        connection.getItems().remove(this.cacheKey);
      }
      if (this.metaCacheKey != null) {
        connection.getItems().remove(this.metaCacheKey);
      }
      if (this.pushedMeta)
        connection.popMeta();
      connection.request.authToken = this.savedHeader;
      if (this.requestConfig.operation != null)
        connection.popRequestConfig(this.requestConfig);
      String name;
      // Puts the original item back under the out name, replacing the output feed that
      // setupOperation installed; the meta block below does the same. The name is evaluated again
      // here.
      if ((this.itemExpr != null) && (this.itemData != null))
      {
        name = StringListUtil.normalizeName(this.itemExpr.evaluate(connection));
        connection.getItems().put(name, this.itemData);
      }
      if ((this.metaExpr != null) && (this.metaData != null))
      {
        name = StringListUtil.normalizeName(this.metaExpr.evaluate(connection));
        connection.getItems().put(name, this.metaData);
      }
      // The pending error is thrown last, after all cleanup.
      if (this.pendingError != null)
        throw this.pendingError;
    }
  }

  // Receives one item of the operation; when paging, items outside the requested page are skipped.
  public void execute(Connection3 connection, RsbItem item)
    throws DataException
  {
    this.itemIndex += 1;
    this.opStarted = true;
    // With pageNumber 2 and pageLength 10, only items 11 to 20 pass; itemIndex counts the skipped
    // items too.
    if ((this.paged) && ((this.itemIndex <= (this.pageNumber - 1) * this.pageLength) || (this.itemIndex > this.pageNumber * this.pageLength))) {
      return;
    }
    // Null items still count toward itemIndex and still set opStarted.
    if (item == null) {
      return;
    }
    // While feedName is set and the feed is not yet saved, writeSavedFeed only records each item,
    // with the item pushed as input and output; the children do not run.
    if ((this.feedName != null) && (!this.feedSaved)) {
      connection.pushInput(item);
      connection.pushOutput(item);
      try
      {
        writeSavedFeed(connection);
      }
      finally
      {
        connection.popInput();
        connection.popOutput();
      }
      return;
    }
    processItem(connection, item);
  }

  /**
   * Runs the element's children against one item, with the item pushed as input and output, after
   * setting _index and _separator on opMeta.
   */
  protected void processItem(Connection3 connection, RsbItem item)
    throws DataException
  {
    // _index is the 1-based position, for example "3" for the third item received.
    this.opMeta.putAttr("_index", new Integer(this.itemIndex).toString());
    try
    {
      // The default separator is a comma; a sep parameter overrides it.
      String separator = ",";

      if (this.separatorExpr != null)
      {
        separator = this.separatorExpr.evaluate(connection);
      }
      connection.pushInput(item);
      connection.pushOutput(item);
      // the out item ([row.name]) reads the row
      if (item != this.outputFeed) this.outputFeed.copyFrom(item, true);
      // Before the first item the header writer runs and the separator becomes empty. Items 1, 2
      // and 3 therefore get "", "," and ",", so the separator falls between items.
      if (!this.firstItem)
      {
        if (this.headerWriter != null) {
          this.headerWriter.execute(connection);
        }
        separator = "";
      }
      this.firstItem = true;

      this.opMeta.putAttr(SEPARATOR_KEY, separator);
      // visit has detached the special children, so only ordinary children run for each item.
      Enumeration children = this.element.getChildren().elements();
      while (children.hasMoreElements())
      {
        ScriptElement child = (ScriptElement)((ParsedTokens)children.nextElement()).handler;
        if (child != null) {
          child.execute(connection);
        }
      }

      if (this.tracing) {
        connection.trace(connection.getCurrentItem());
      }
      if ((this.formatter != null) && (this.output != null))
        writeFormattedItem(item);
      // Records the item when a saved feed or paging is active.
      writeSavedFeed(connection);
    }
    catch (ContinueException e)
    {
    }
    catch (DataException e)
    {
      // A ContinueException above only ends this item. Other DataExceptions go to handleError, and
      // the finally block throws whatever handleError left pending.
      handleError(connection, e);
      return;
    }
    finally
    {
      try
      {
        // The finally block runs for every item, including items that failed.
        if (this.finallyBlock != null)
          this.finallyBlock.execute(connection);
      }
      finally
      {
        // Clears the item's attributes and pops input and output; a pending error is cleared from
        // the field before it is thrown.
        item.removeAttr("*");
        connection.popInput();
        connection.popOutput();
        if (this.pendingError != null)
        {
          DataException error;
          error = this.pendingError;
          this.pendingError = null;
          throw error;
        }
      }
    }
  }

  /**
   * Formats one item and writes the text; empty text writes nothing. The formatter gets a row
   * built from RsbItem.cloneItem of the item.
   */
  protected void writeFormattedItem(RsbItem item) throws DataException
  {
    if ((this.formatter == null) || (this.output == null))
      return;
    try
    {
      String text;
      if (!StringUtil.isEmpty(text = this.formatter.formatItem(new ResultRowImpl(RsbItem.cloneItem(item, true)))))
        this.output.write(StringUtil.toBytes(text));
    }
    catch (IOException e)
    {
      throw new DataException("rsb:call", "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + ExtensionException.describe(e));
    }
  }

  /**
   * Offers the error to each handler in order and stops at the first that reports it handled. With
   * no handlers, or none that handles it, the error becomes pendingError. If a handler throws, its
   * error becomes pendingError instead. Nothing is thrown from here.
   */
  protected void handleError(Connection3 connection, DataException error)
  {
    boolean handled = false;
    try {
      for (int i = 0; i < this.errorHandlers.size(); i++) {
        ErrorHandler errorHandler = (ErrorHandler)this.errorHandlers.elementAt(i);
        errorHandler.setError(error);
        errorHandler.execute(connection);
        if (handled = errorHandler.isHandled()) break;
      }
    } catch (DataException handlerError) { this.pendingError = handlerError;
      return;
    }

    if (!handled)
      this.pendingError = error;
  }

  /**
   * Prepares one run and must complete before any item arrives; it first resets the per-run flags
   * and counters so the same handler can run again.
   */
  protected void setupOperation(Connection3 connection)
    throws DataException
  {
    StringListUtil.prepare(connection);
    connection.setLevel(this.contextLevel);
    this.firstItem = false;
    this.feedSaved = false;
    this.opStarted = false;
    this.pendingError = null;
    this.itemIndex = 0;
    this.pushedOutput = false;
    this.pushedInput = false;
    this.pushedMeta = false;
    this.pushedScope = false;

    // The op name is stored as _op before loading, so later failure messages can name it.
    String opName = this.opExpr.evaluate(connection);
    try
    {
      this.opMeta.putAttr("_op", opName);
      this.operation = StringListUtil.loadOperation(connection, this.element.source.operationSource, opName);
    }
    catch (DataException e)
    {
      // A load failure becomes a located error that names the op.
      throw new SourceLocationException("rsb:call", "Unable to load the operation " + opName + ".", this.element);
    }
    // A feed name without cache or save gives the feed type "feed".
    if ((this.feedName != null) && (this.feedType == null))
    {
      this.feedType = "feed";
    }
    this.requestConfig.operation = this.opExpr.evaluate(connection);
    // Saved so execute can restore the token after authtoken replaces it below.
    this.savedHeader = connection.request.authToken;

    if (this.userExpr != null)
    {
      this.requestConfig.user = this.userExpr.evaluate(connection);
    }
    if (this.passwordExpr != null)
    {
      this.requestConfig.password = this.passwordExpr.evaluate(connection);
    }
    if (this.authTokenExpr != null)
    {
      this.requestConfig.authToken = this.authTokenExpr.evaluate(connection);
      connection.request.authToken = this.requestConfig.authToken;
    }
    if (this.httpMethodExpr != null)
    {
      this.requestConfig.httpMethod = this.httpMethodExpr.evaluate(connection);
    }
    if (this.authType != null)
    {
      String scheme;
      // basic maps to 0 and digest to 1, in any case; other values fail here at run time.
      if ((scheme = this.authType.evaluate(connection)).equalsIgnoreCase("basic"))
        this.requestConfig.authType = 0;
      else if (scheme.equalsIgnoreCase("digest"))
        this.requestConfig.authType = 1;
      else {
        throw new SourceLocationException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
      }
    }
    if (this.httpHeadersExpr != null)
    {
      this.requestConfig.httpHeaders = this.httpHeadersExpr.evaluate(connection);
    }
    if (this.proxyHostExpr != null)
    {
      this.requestConfig.proxyHost = this.proxyHostExpr.evaluate(connection);
    }
    if (this.proxyPortExpr != null)
    {
      // A non-numeric port becomes 0.
      this.requestConfig.proxyPort = StringUtil.parseInt(this.proxyPortExpr.evaluate(connection), 0);
    }
    if (this.proxyUserExpr != null)
    {
      this.requestConfig.proxyUser = this.proxyUserExpr.evaluate(connection);
    }
    if (this.proxyPasswordExpr != null)
    {
      this.requestConfig.proxyPassword = this.proxyPasswordExpr.evaluate(connection);
    }
    if (this.proxyAuthTypeExpr != null)
    {
      String proxyScheme;
      if ((proxyScheme = this.proxyAuthTypeExpr.evaluate(connection)).equalsIgnoreCase("basic"))
        this.requestConfig.proxyAuthType = 0;
      else if (proxyScheme.equalsIgnoreCase("digest"))
        this.requestConfig.proxyAuthType = 1;
      else {
        throw new SourceLocationException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
      }
    }
    if (this.proxySslTypeExpr != null)
    {
      String sslType;
      // Matched by prefix after lower-casing: auto gives 0, always 1, never 2 and tunnel 3, so
      // "Automatic" gives 0.
      if ((sslType = this.proxySslTypeExpr.evaluate(connection).toLowerCase()).startsWith("auto"))
      {
        this.requestConfig.proxySslType = 0;
      }
      else if (sslType.startsWith("always"))
      {
        this.requestConfig.proxySslType = 1;
      }
      else if (sslType.startsWith("never"))
      {
        this.requestConfig.proxySslType = 2;
      }
      else if (sslType.startsWith("tunnel"))
      {
        this.requestConfig.proxySslType = 3;
      }
      else
      {
        throw new SourceLocationException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", this.element);
      }

    }

    // Pushed before paging and formatting are evaluated; execute pops it.
    connection.pushRequestConfig(this.requestConfig);
    if (this.pageExpr != null) {
      String page;
      // A page value that is not an integer leaves this block without enabling paging. pageLength
      // is set only when pageNumber is above 0, to 10 or to a positive pagesize.
      if (StringListUtil.isInteger(page = this.pageExpr.evaluate(connection)))
      {
        this.pageNumber = StringUtil.parseInt(page, 0);
        if (this.pageNumber > 0) {
          this.pageLength = defaultPageSize;
          if (this.pageSizeExpr != null) {
            int size;
            if ((size = StringUtil.parseInt(this.pageSizeExpr.evaluate(connection), 0)) > 0)
              this.pageLength = size;
          }
        }
        this.paged = true;
      }
    }
    // When pagesize is set this block decides paging: a missing or non-integer page means page 1,
    // and a size of 0 or less falls back to 10. For example, page "2" with pagesize "abc" gives
    // items 11 to 20.
    if (this.pageSizeExpr != null) {
      String page;
      if (this.pageExpr != null) page = this.pageExpr.evaluate(connection); else
        page = "1";
      if (StringListUtil.isInteger(page))
        this.pageNumber = StringUtil.parseInt(page, 0);
      else {
        this.pageNumber = 1;
      }
      int size;
      if ((size = StringUtil.parseInt(this.pageSizeExpr.evaluate(connection), 0)) > 0)
        this.pageLength = size;
      else {
        this.pageLength = defaultPageSize;
      }
      this.paged = true;
    }
    if (this.formatExpr != null)
    {
      this.formatter = connection.findFormatter(this.formatExpr.evaluate(connection));
    }

    connection.pushScope(this);
    this.pushedScope = true;

    this.output = connection.getOutputStream();

    // A fresh variable name holds the output feed, which is cleared and gets opMeta attached.
    this.cacheKey = connection.newVariableName(this.outputKey);
    this.outputFeed = connection.getItem(this.cacheKey);
    if (this.ignorePrefix != null) {
      Vector prefixes;
      // ignoreprefix is a comma-separated list.
      if ((prefixes = StringListUtil.split(this.ignorePrefix, ",")).size() > 0) {
        this.outputFeed.setIgnorePrefixes(prefixes);
      }
    }
    this.outputFeed.removeAttr("*");
    this.outputFeed.attach(this.opMeta);

    this.metaCacheKey = connection.newVariableName(this.metaKey);
    this.metaVar = connection.getItem(this.metaCacheKey);

    if (this.inputItemExpr != null) {
      // The items named by in are merged into one new input reference, walking the names from last
      // to first. A missing item fails, and the message shows the raw expression text.
      Vector itemNames = StringListUtil.split(this.inputItemExpr.evaluate(connection).toLowerCase(), null);
      this.inputReference = new RsbItem("rsb:call input_reference");
      for (int i = itemNames.size() - 1; i >= 0; i--) {
        RsbItem inputItem;
        if ((inputItem = connection.findItem((String)itemNames.elementAt(i))) == null) {
          throw new SourceLocationException("rsb:call", "Item " + this.inputItemExpr.evaluate(connection) + " used as an input item does not exist.", this.element);
        }

        Vector attributeNames = inputItem.findAll("*");
        for (int k = 0; k < attributeNames.size(); k++) {
          String attribute = (String)attributeNames.elementAt(k);
          Vector values = inputItem.lookup(attribute, true);
          this.inputReference.putAttrValues(attribute, values);
        }
      }
    }
    String itemName;
    if (this.itemExpr != null) {
      itemName = StringListUtil.normalizeName(this.itemExpr.evaluate(connection));
      // The existing item under the out name is kept in itemData and attached to the output feed.
      // The output feed takes its place under that name until execute puts itemData back.
      this.itemData = connection.getItem(itemName);
      this.outputFeed.attach(this.itemData);
      connection.getItems().put(itemName, this.outputFeed);
    }
    if (this.metaExpr != null) {
      // Same exchange for the meta item.
      itemName = StringListUtil.normalizeName(this.metaExpr.evaluate(connection));
      this.metaData = connection.getItem(itemName);
      this.metaVar.attach(this.metaData);
      connection.getItems().put(itemName, this.metaVar);
    }

    if ((this.feedType != null) || (this.paged)) {
      this.feedItems = new Vector();
      this.feedCacheKey = (this.feedType + "/" + this.opExpr.evaluate(connection));
      String query = StringListUtil.toQueryString(connection.getParameters());
      if (!query.equals("")) {
        String separator = "";
        int questionMark = this.feedCacheKey.indexOf('?');
        if (questionMark == -1) separator = "?"; else
          separator = "&";
        this.feedCacheKey += separator + query;
      }
      this.feedCacheKey = ("rsbcache://local/mem/" + StringUtil.urlEncode(this.feedCacheKey));
    }

    // Each push sets its flag so execute's finally block pops only what was pushed.
    if (this.inputReference != null) {
      connection.pushInput(this.inputReference);
      this.pushedInput = true;
    }
    if (this.outputFeed != null) {
      connection.pushOutput(this.outputFeed);
      this.pushedOutput = true;
    }
    if (this.metaVar != null) {
      connection.pushMeta(this.metaVar);
      this.pushedMeta = true;
    }
    // Request parameters are attached to the output feed last.
    this.outputFeed.attach(connection.getParameters());
  }

  protected void onBegin(Connection3 connection)
  {
  }

  /**
   * Replays a cached feed instead of running the operation. It reads, in merge mode, the file
   * named by return or diff, with the reader built from the script location and the op.
   */
  protected void iterateFeed(Connection3 connection)
    throws DataException
  {
    FeedReader reader = new FeedReader(StringListUtil.resolvePath(this.element.source.location), this.opExpr.evaluate(connection));

    reader.mode = FeedReader.MODE_MERGE;
    reader.cacheMode = FeedReader.MODE_READ;
    reader.cacheFile = StringListUtil.resolveFile(connection, this.inputExpr.evaluate(connection));
    reader.skipHeader = true;
    reader.fetch(connection);
    // The loop starts at index 1, so the reader's item 0 is never dispatched. Each item is copied
    // into the output feed, dispatched, then cleared so its attributes do not carry into the next
    // item.
    for (int i = 1; i < reader.getItemCount(); i++) {
      this.outputFeed.copyFrom(reader.getItem(i), false);
      connection.dispatchItem(this.outputFeed);
      this.outputFeed.removeAttr("*");
    }
  }

  /**
   * Pulls special children out of the child list so processItem does not run them for each item.
   * Error handlers accumulate; for the else, header writer and post-processor elements a later one
   * replaces an earlier one; a second finally block is an error.
   */
  public void visit(ParsedTokens tokens)
    throws SourceLocationException
  {
    if ((tokens.handler instanceof ErrorHandler))
    {
      this.element.detach(tokens);
      this.errorHandlers.addElement(tokens.handler);
    }
    else if ((tokens.handler instanceof ElseElement))
    {
      this.element.detach(tokens);
      this.scriptHandler = ((ElseElement)tokens.handler);
    }
    else if ((tokens.handler instanceof HeaderWriter))
    {
      this.element.detach(tokens);
      this.headerWriter = ((HeaderWriter)tokens.handler);
    }
    else if ((tokens.handler instanceof PostProcessor))
    {
      this.element.detach(tokens);
      this.postProcessor = ((PostProcessor)tokens.handler);
    }
    else if ((tokens.handler instanceof FinallyBlock))
    {
      if (this.finallyBlock != null)
        throw new SourceLocationException("rsb:script", "rsb:finally can not be repeated within a rsb:script section.", this.element);
      this.finallyBlock = ((FinallyBlock)tokens.handler);
      this.element.detach(tokens);
    }
  }

  /**
   * Registers the cache key in the _feeds item under the feed type's key with "#" appended, and
   * stores feedItems in the connection cache under the same key.
   */
  protected void saveFeed(Connection3 connection)
  {
    if (this.feedType != null) {
      AttributeMeta parsed = Enumerations.findMeta(this.feedType);
      connection.getItem("_feeds").putAttr(
        parsed.key + "#", this.feedCacheKey);
      connection.cache.put(this.feedCacheKey, this.feedItems);
    }
    if ((this.paged) && 
      (!this.skipOperation))
    {
    }
  }
}
