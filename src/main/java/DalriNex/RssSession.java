/*
 * Exposes a Connection3 session as a RequestContext. The session's parameter, result and output
 * rows are wrapped in ResultRowImpl objects. The call overloads check their arguments, default
 * missing rows and forward to session.invoke. callForResults runs a FeedReader and splits its
 * items into the output row and the result rows. Values set on the parameter item accumulate until
 * flushFeed or nextRecord hands that row to the QueryRunner as one record and resets the filter.
 */
package DalriNex;

import java.util.Vector;

public class RssSession implements RequestContext {
  private QueryRunner writer = null;
  private Connection3 session = null;
  private ResultRowImpl resultItem = null;
  private ResultRowImpl outputItem = null;
  private ResultRowImpl parameterItem = null;

  private static final String NO_OPERATION_MESSAGE = "The operation must be specified.";

  /**
   * A row the session lacks leaves its field null. The parameter and output items are marked as
   * output and the result item is not, so passing getResultItem() as the output of a call is
   * rejected.
   */
  public RssSession(Connection3 session) {
    this.session = session;
    RsbItem parameterRow = session.getParameterRow();
    if (null != parameterRow) {
      parameterItem = new ResultRowImpl(parameterRow);
      parameterItem.setOutput(true);
    }
    RsbItem resultRow = session.getResultRow();
    if (null != resultRow) {
      resultItem = new ResultRowImpl(resultRow);
    }
    RsbItem outputRow = session.getOutputRow();
    if (null != outputRow) {
      outputItem = new ResultRowImpl(outputRow);
      outputItem.setOutput(true);
    }
    writer = session.getWriter();
  }

  /**
   * All three items must be non-null here, since setOutput is called on the parameter and output
   * items.
   */
  public RssSession(Connection3 session, ResultRowImpl resultItem,
      ResultRowImpl parameterItem, ResultRowImpl outputItem, QueryRunner writer) {

    this.session = session;
    this.parameterItem = parameterItem;
    this.parameterItem.setOutput(true);
    this.resultItem = resultItem;
    this.outputItem = outputItem;
    this.outputItem.setOutput(true);
    this.writer = writer;
  }

  public void setParameter(String name, String value) throws DataException {
    parameterItem.setParameter(name, value);
  }

  /**
   * Invokes the operation with no input row, sink or output rows.
   */
  public void call(String operationId) throws DataException {
    if (null == operationId) {
      throw new DataException("rsb:call", NO_OPERATION_MESSAGE);
    }
    session.invoke(operationId, null, null, null, null);
  }

   public void call(Context context) throws DataException {
    if (null == context) {
      throw new DataException("rsb:call", NO_OPERATION_MESSAGE);
    }
    session.invoke(context, null, null, null, null);
  }

  public void callAsync(String operationId) throws DataException {
    callAsync(operationId, (SchemaRow) null);
  }

  /**
   * The input must be a ResultRowImpl; any other SchemaRow fails the cast.
   */
  public void callAsync(String operationId, SchemaRow input) throws DataException {
    if (null == operationId) {
      throw new DataException("rsb:callasync", NO_OPERATION_MESSAGE);
    }
    RsbItem in = null;
    if (null != input) {
      in = ((ResultRowImpl) input).getRow();
    }
    session.invokeAsync(operationId, in);
  }

   public void call(Context context, SchemaRow input) throws DataException {
    call(null, context, input);
  }

  public void call(String operationId, SchemaRow input) throws DataException {
    call(operationId, (Context)null, input);
  }

  /**
   * Calls the operation given by id or, without an id, by context,
   * after checking that the input item is a valid item.
   */
   public void call(String operationId, Context context, SchemaRow input) throws DataException {
    // When both an id and a context are given, the id is used and the context is ignored.
    if (null == operationId && null == context) {
      throw new DataException("rsb:call", NO_OPERATION_MESSAGE);
    }
    if (null == input) {
      // A null input is replaced by an empty row, so invoke always receives a row.
      input = new ResultRowImpl(new RsbItem());
    }
    if (input instanceof ResultRowImpl) {
      RsbItem inputRow = ((ResultRowImpl)input).getRow();

      if (null != operationId) {
        session.invoke(operationId, inputRow, null, null, null);
      } else {
        session.invoke(context, inputRow, null, null, null);
      }
    } else {
      throw new DataException("rsb:call",
          "The input item used with the call is not a valid RSSBus item.");
    }
  }

  public void call(String operationId, SchemaRow input, ProfileSource outputSource)
      throws DataException {
    call(operationId, null, input, outputSource);
  }

   public void call(Context context, SchemaRow input, ProfileSource outputSource)
      throws DataException {
    call(null, context, input, outputSource);
  }

  public void call(String operationId, Context context, SchemaRow input, ProfileSource outputSource)
      throws DataException {

    if (null == operationId && null == context) {
      throw new DataException("rsb:call", NO_OPERATION_MESSAGE);
    }
    if (null == input) {
      input = new ResultRowImpl(new RsbItem());
    }
    if (input instanceof ResultRowImpl) {
      RsbItem inputRow = ((ResultRowImpl)input).getRow();
      // The output source is wrapped so that events from the invoked operation are passed on to
      // it.
      EventForwarder outputSink = new EventForwarder(outputSource);

      if (null != operationId) {
        session.invoke(operationId, inputRow, outputSink, null, null);
      } else {
        session.invoke(context, inputRow, outputSink, null, null);
      }
    } else {
      throw new DataException("rsb:call",
          "The input item used with the call is not a valid RSSBus item.");
    }

  }

  // TODO: Implement this method
  public void callAsync(String operationId, SchemaRow input, ProfileSource outputSource) throws DataException {
    throw new DataException("", "Not implemented.");
  }

  public void call(String operationId, SchemaRow input,
      ProfileSource outputSource, SchemaRow output) throws DataException {
    call(operationId, null, input, outputSource, output);
  }

  public void call(Context context, SchemaRow input,
      ProfileSource outputSource, SchemaRow output) throws DataException {
    call(null, context, input, outputSource, output);
  }

  public void call(String operationId, Context context, SchemaRow input,
      ProfileSource outputSource, SchemaRow output) throws DataException {
    if (null == operationId && null == context) {
      throw new DataException("rsb:call", NO_OPERATION_MESSAGE);
    }
    if (null == input) {
      input = new ResultRowImpl(new RsbItem());
    }
    // A default output row is marked as output so that it passes the isOutput check below.
    if (null == output) {
      output = new ResultRowImpl(new RsbItem());
      ((ResultRowImpl) output).setOutput(true);
    }
    if (input instanceof ResultRowImpl) {
      RsbItem inputRow = ((ResultRowImpl)input).getRow();
      if (output instanceof ResultRowImpl) {
        RsbItem outputRow = ((ResultRowImpl)output).getRow();

        boolean isOutput = ((ResultRowImpl)output).isOutput();

        // Only rows marked as output may receive results, such as those from createItem,
        // createItemFrom or the session's output row. A plain input row is refused here before any
        // invocation.
        if (!isOutput) {
          throw new DataException("rsb:call", "Input item cannot be used"
              + " as an output item for another operation.");
        }
        EventForwarder outputSink = new EventForwarder(outputSource);
        if (null != operationId) {
          session.invoke(operationId, inputRow, outputSink, outputRow, (RsbItem) null);
        } else {
          session.invoke(context, inputRow, outputSink, outputRow, (RsbItem) null);
        }
      } else {
      throw new DataException("rsb:call",
          "The input item used with the call is not a valid RSSBus item.");
      }
    } else {
      throw new DataException("rsb:call",
          "The input item used with the call is not a valid RSSBus item.");
    }
  }

  // TODO: Implement this method
  public void callAsync(String operationId, SchemaRow input,
      ProfileSource outputSource, SchemaRow output) throws DataException {
    throw new DataException("", "Not implemented.");
  }

  public void call(String operationId, SchemaRow input,
      ProfileSource outputSource, SchemaRow output, SchemaRow extendedOutput) throws DataException {
    call(operationId, null, input, outputSource, output, extendedOutput);
  }

  public void call(Context context, SchemaRow input,
      ProfileSource outputSource, SchemaRow output, SchemaRow extendedOutput) throws DataException {
    call(null, context, input, outputSource, output, extendedOutput);
  }

  public void call(String operationId, Context context, SchemaRow input,
      ProfileSource outputSource, SchemaRow output, SchemaRow extendedOutput) throws DataException {
    if (null == operationId && null == context) {
      throw new DataException("rsb:call", NO_OPERATION_MESSAGE);
    }
    if (null == input) {
      input = new ResultRowImpl(new RsbItem());
    }
    // The output and extended output rows are each replaced by a fresh row marked as output when
    // null.
    if (null == output) {
      output = new ResultRowImpl(new RsbItem());
      ((ResultRowImpl) output).setOutput(true);
    }
    if (null == extendedOutput) {
      extendedOutput = new ResultRowImpl(new RsbItem());
      ((ResultRowImpl) extendedOutput).setOutput(true);
    }
    if (input instanceof ResultRowImpl) {
      RsbItem inputRow = ((ResultRowImpl)input).getRow();
      if (output instanceof ResultRowImpl) {
        RsbItem outputRow = ((ResultRowImpl)output).getRow();
        if (extendedOutput instanceof ResultRowImpl) {
          RsbItem extendedOutputRow = ((ResultRowImpl)extendedOutput).getRow();

          // Both rows are checked before invoke, so a failure on either leaves the operation
          // unrun.
          boolean getsItem = ((ResultRowImpl)output).isOutput();
          if (!getsItem) {
            throw new DataException("rsb:call", "Input item cannot be used"
                + " as an output item for another operation.");
          }
          getsItem = ((ResultRowImpl)extendedOutput).isOutput();
          if (!getsItem) {
            throw new DataException("rsb:call", "Input item cannot be used"
                + " as an output item for another operation.");
          }
          EventForwarder outputSink = new EventForwarder(outputSource);

          if (null != operationId) {
            session.invoke(operationId, inputRow, outputSink, outputRow, extendedOutputRow);
          } else {
            session.invoke(context, inputRow, outputSink, outputRow, extendedOutputRow);
          }
        } else {
          throw new DataException("rsb:call",
            "The input item used with the call is not a valid RSSBus item.");
        }
      } else {
      throw new DataException("rsb:call",
              "The input item used with the call is not a valid RSSBus item.");
      }
    } else {
      throw new DataException("rsb:call",
              "The input item used with the call is not a valid RSSBus item.");
    }
  }

  // TODO: Implement this method
  public void callAsync(String operationId, SchemaRow input,
      ProfileSource outputSource, SchemaRow output, SchemaRow extendedOutput)
      throws DataException {
    throw new DataException("", "Not implemented.");
  }

  public void setResultFilter(String filter) throws DataException {
    parameterItem.setFilter(filter);
  }

  public SchemaRow createItem() {
    ResultRowImpl item = new ResultRowImpl(new RsbItem());
    item.setOutput(true);
    return item;
  }

  /**
   * Each non-null element, which must be a ResultRowImpl, is merged in array order into a fresh
   * row through appendFrom with false. A null array or an all-null array gives an empty item
   * marked as output.
   */
  public SchemaRow createItemFrom(SchemaRow[] items) throws DataException {
    RsbItem newRow = new RsbItem();
    if (null != items) {
      // The non-null items are merged into the new row.
      for (int i = 0; i < items.length; i++) {
        if (items[i] != null) {
          newRow.appendFrom(((ResultRowImpl) items[i]).getRow(), false);
        }
      }
    }
    ResultRowImpl resultItem = new ResultRowImpl(newRow);
    resultItem.setOutput(true);
    return resultItem;
  }

  public Connection3 getSession() {
    return session;
  }

  public SchemaRow[] callForResults(String operationId, SchemaRow input) throws DataException {
    // The reader is built for the path on top of the session's path stack.
    FeedReader reader = new FeedReader(session, (String) session.pathStack.peek(), operationId);
    return runQuery(reader, input, null);
  }

  public SchemaRow[] callForResults(String operationId, SchemaRow input, SchemaRow output) throws DataException {
    FeedReader reader = new FeedReader(session, (String) session.pathStack.peek(), operationId);
    return runQuery(reader, input, output);
  }

  /**
   * These result getters need the session to have had a result row at construction; otherwise
   * resultItem is null.
   */
  public String getResultString(String member) throws DataException {
    return resultItem.getString(member);
  }

  public String getResultStringAt(String member, int index) throws DataException {
    return resultItem.getStringAt(member, index);
  }

  public int getResultInt(String column) throws DataException {
  	return resultItem.getInt(column);
  }

  public SchemaRow getResultItem() {
    return resultItem;
  }

  public SchemaRow getOutputItem() {
    return outputItem;
  }

  public SchemaRow getParameterItem() {
    return parameterItem;
  }

  /**
   * A null source is returned as null without touching the session.
   */
  public String resolveString(String source) throws DataException {
    String resultToReturn;
    if (source == null) {
      resultToReturn = null;
    } else {
      resultToReturn = Enumerations.resolve(session, source);
    }
    return resultToReturn;
  }

  /**
   * Sends the current parameter row to the writer as one record, and restores the filter to * even
   * when the write throws.
   */
  public void flushFeed() throws DataException {
    try {
      RsbItem row = parameterItem.getRow();
      // A row flagged with @isschema also registers its ColumnName value as a column of the
      // parameter item.
      if (row.getAttrValue("@isschema") != null) parameterItem.addColumn(row.getAttrValue("ColumnName"));
      if (session.settings.copyRows) {
      // With copyRows set, the writer gets a copy of the row from cloneItem, not the live
      // parameter row.
      row = RsbItem.cloneItem(row, true);
      }
      writer.execute(session, row);
    } finally {
      setResultFilter("*");
    }
  }

  /**
   * The title and description go into the parameter row and are written as a record of their own.
   */
  public void writeFeedHeader(String title, String description) throws DataException {
    parameterItem.setValue("rss:title", title);
    parameterItem.setValue("rss:description", description);
    flushFeed();
  }

  public void setResult(String column, String value) throws DataException {
    parameterItem.setValue(column, value);
  }

  /**
   * itemOffset is passed to addValue unchanged.
   */
  public void addResult(String column, String value, int itemOffset) throws DataException {
    parameterItem.addValue(column, value, itemOffset);
  }

  public Object getSessionValue(String key) {
    return session.getValue(key);
  }

  public Object getObject(String name) throws DataException {
    return session.getObject(name);
  }

  public void setObject(String name, Object value) throws DataException {
    session.setObject(name, value);
  }

  public SchemaRow[] callForResults(Context context, SchemaRow input) throws DataException {
     FeedReader reader = new FeedReader(session, (String) session.pathStack.peek(), context);
    return runQuery(reader, input, null);
  }

  public SchemaRow[] callForResults(Context context, SchemaRow input, SchemaRow output) throws DataException {
    FeedReader reader = new FeedReader(session, (String) session.pathStack.peek(), context);
    return runQuery(reader, input, output);
  }

  /**
   * Runs the reader in write mode and collects what it fetched. An input row is pushed onto the
   * session's input stack, with skipHeader set, and is popped in finally even if the fetch throws.
   * The reader's first item is the header row and the rest are results: with 4 items, outputItem
   * takes item 0, unless an external output row was given, and the returned array holds items 1 to
   * 3.
   */
  private SchemaRow[] runQuery(FeedReader reader, SchemaRow input,
      SchemaRow externalOutput) throws DataException {

    Vector sqlOutput = null;
    SchemaRow[] result = new SchemaRow[0];
    reader.mode = FeedReader.MODE_WRITE;
    try {
      if (null != input) {
        reader.skipHeader = true;
        session.pushInput(((ResultRowImpl) input).getRow());
      } else {
        reader.skipHeader = false;
      }
      if (null == externalOutput) {
        reader.fetch(session);
      } else {
        reader.fetchInto(session, ((ResultRowImpl) externalOutput).getRow());
      }
      sqlOutput = reader.getItems();
      if (null != sqlOutput) {
        // With one item or none, an empty array is returned and outputItem is left as it was.
        if (sqlOutput.size() > 1) {
          if (null == externalOutput) {
            // This needs the session to have had an output row; otherwise outputItem is null here.
            outputItem.assign(new ResultRowImpl((RsbItem) sqlOutput.get(0)));
          }
          result = new SchemaRow[sqlOutput.size() - 1];
          for (int i = 1; i < sqlOutput.size(); i++) {
            result[i - 1] = new ResultRowImpl((RsbItem) sqlOutput.elementAt(i));
          }
        }
      }
    } finally {
      if (input != null) {
        session.popInput();
      }
    }
    return result;
  }

  public String getParam(String name) throws DataException {
    return session.getCurrentItem().getAttrValue(name);
  }

  public int countParam(String name) throws DataException {
    return session.getCurrentItem().countAttr(name, true);
  }

  public String getParamAt(String name, int index) throws DataException {
    // Callers count from 0 while getAttrIndexed counts from 1, so index 0 asks for occurrence 1.
    return session.getCurrentItem().getAttrIndexed(name, true, index + 1);
  }

  public String getValue(String name) throws DataException {
    Object value = session.getValue(name);
    return value == null ? null : value.toString();
  }

  public SchemaRow newRow() {
    return createItem();
  }

  public void putValue(String name, String value) throws DataException {
    parameterItem.setValue(name, value);
  }

  public SchemaRow getSchema() {
    return parameterItem;
  }

  public RsbItem getOutput() {
    // Returns the live row behind the parameter item, so changes to it show up in the next
    // flushFeed.
    return parameterItem.getRow();
  }

  public void nextRecord() throws DataException {
    // Ends the current record by writing the parameter row and resetting the filter.
    flushFeed();
  }

  /** Writes the default entry of an entity of a data model: its name and script, one row of the service document. */
  public void runDefault(String alias, String fileName) throws DataException {
    // A fresh row is written directly, so the parameter item, copyRows and the filter reset are
    // not involved.
    RsbItem row = new RsbItem();
    row.putAttr("odata:title", alias);
    row.putAttr("odata:table", fileName);
    writer.execute(session, row);
  }
}
