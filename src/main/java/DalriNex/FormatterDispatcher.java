/*
 * Receives result rows one at a time and sends them either to a supplied ProfileSource or to a
 * feed writer chosen from connection.settings.format. On the first call to execute, finish or
 * writeError, the writer is picked and begin is called once, guarded by started. Each row can also
 * be copied into a collection Vector, and rows can first be detached into clones. finish begins
 * output even when no rows arrived, reports any error from the format lookup, then closes the
 * formatter.
 */
package DalriNex;

import java.util.Vector;

public class FormatterDispatcher implements QueryRunner {

  /**
   * When this is set, selectFormatter is never called, so formatter stays null and every row goes
   * here.
   */
  private ProfileSource writer = null;
  private boolean started = false;
  /**
   * Set when a named format cannot be found. It is written by finish through the rss fallback.
   */
  private DataException pendingError = null;
  private FeedWriter formatter = null;
  /**
   * Null unless setCollecting(true) was called; after that it holds one copy per row.
   */
  private Vector rows = null;
  private OperationInfo operation = null;

  public FormatterDispatcher(ProfileSource writer) {
    this.writer = writer;
  }

  /**
   * Passing true replaces any earlier collection with a new empty Vector; false leaves the current
   * state unchanged.
   */
  public void setCollecting(boolean value) {
    if (value) {
      rows = new Vector();
    }
  }

  public Vector getCollected() {
    return rows;
  }

  public void execute(Connection3 connection, RsbItem row) throws DataException {

    // This setup repeats on every row until a formatter has begun. With a writer and no formatter,
    // started never becomes true, so the operation lookup runs on each row.
    if (!started) {
      if (writer == null) {
        selectFormatter(connection);
      }

      RsbItem params = connection.getParameters();
      String optName = params.getFirstValue("_opname", false);
      // An _opname parameter selects a registered operation, and its fillItem receives the request
      // parameters.
      if (optName != null) {
        operation = (OperationInfo)connection.settings.operations.get(optName);
      }
      if (operation != null) {
        operation.fillItem(params);
      }

      if (formatter != null) {
        started = true;
        formatter.begin(connection);
      }
    }

    RsbItem cloneRow = null;
    // With detachRows, the row's contents are cloned and the original has all its attributes
    // removed, so everything after this uses the clone.
    if (connection.settings.detachRows) {
      cloneRow = RsbItem.cloneItem(row, false);
      row.removeAttr("*");
    }

    if (rows != null) {
      // Without a clone, a fresh copy is collected so that later changes to row don't alter it. A
      // hash-based source row gets a vector-based copy.
      if (cloneRow == null) {
        RsbItem rsb = new RsbItem();
        if (row.isHashBased()) {
          rsb.setVectorBased(true);
        }
        rsb.appendFrom(row, false);
        ResultRowImpl frow = new ResultRowImpl(rsb);
        rows.add(frow);
      } else {
        rows.add(cloneRow);
      }
    }

    // A writer takes precedence over a formatter. Whichever receives the row gets the clone when
    // one was made.
    if (writer != null) {
      Object pending = null;
      ResultRowImpl frow = null;
      if (cloneRow == null) {
        frow = new ResultRowImpl(row);
      } else {
        frow = new ResultRowImpl(cloneRow);
      }
      writer.addRow(frow);
    } else if (formatter != null) {
      formatter.writeItem(connection, cloneRow == null ? row : cloneRow);
    }
  }

  public void finish(Connection3 connection) throws DataException {

    // Beginning here lets an empty result still produce its opening and closing output.
    if (!started) {
      if (writer == null) {
        selectFormatter(connection);
      }
      if (formatter != null) {
        started = true;
        formatter.begin(connection);
      }
    }

    // A missing-format error is written only at the end, after any rows.
    if (pendingError != null && formatter != null) {
      writeError(connection, pendingError);
    }

    if (formatter != null) {
      formatter.finish(connection);
    }
  }

  /**
   * Chooses the formatter by exact, case-sensitive match on settings.format. With no output stream
   * it returns early and leaves formatter null, so nothing is begun or written.
   */
  private void selectFormatter(Connection3 connection) throws DataException {

    if (formatter != null) {
      return;
    }
    if (connection.outputStream == null) {
      return;
    }

    String fn = connection.settings.format;
    if (fn != null && !fn.equals("")) {

      if (fn.equals("html")) {
        formatter = new HtmlFeedWriter();
      } else if (fn.equals("json")) {
        formatter = new JsonResponseWriter();
      } else if (fn.equals("jsonp")) {
        formatter = new JsonResultWriter();
      } else if (fn.equals("atom")) {
        formatter = new AtomFeedWriter2();
      } else if (fn.equals("rss")) {
        formatter = new RssFeedWriter();
      } else if (fn.equals("iqy")) {
        formatter = new PassThroughWriter();
      } else if (fn.equals("infoxml")) {
        formatter = new PassThroughWriter();
      } else if (fn.equals("infocon")) {
        formatter = new PassThroughWriter();
      } else if (fn.equals("raw_response_bytes")) {
        formatter = new PassThroughWriter();
      } else if (fn.equals("console")) {
        formatter = new ConsoleWriter();
      } else if (fn.equals("dsmetadata")) {
        formatter = new EdmxMetadataWriter();
      } else if (fn.equals("wsdl")) {
        formatter = new PassThroughWriter();
      } else if (fn.equals("googlegadgetinfo")) {
        formatter = new PassThroughWriter();
      } else if (fn.equals("csv") || fn.equals("tsv")) {
        formatter = new CsvWriter();
      } else if (fn.equals("soap")) {
        formatter = new SoapWriter();
      } else if (fn.equals("odata")) {
        formatter = new ODataAtomWriter();
      } else if (fn.equals("odata_json")) {
        formatter = new ODataJsonWriter();
      } else if (fn.equals("dsdefault")) {
        formatter = new DefaultFeedWriter();
      } else if (fn.equals("dsdefault_json")) {
        formatter = new DefaultJsonWriter();
      } else if (fn.equals("odata_action")) {
        formatter = new AtomFeedWriter();
      } else if (fn.equals("odata_action_json")) {
        formatter = new ODataActionJsonWriter();
      } else if (fn.equals("phone")) {
        formatter = new HtmlWriter();
      } else if (fn.equals("phoneinfo") || fn.equals("null")) {
        formatter = new PassThroughWriter();
      } else if (fn.equals("sharepoint")) {
        formatter = new ODataSchemaWriter();
      } else {
        // Any other name is looked up as a custom formatter. A lookup exception is swallowed and
        // treated the same as not found.
        Formatter formatterObject = null;
        try {
          formatterObject = connection.findFormatter(fn);
        } catch (Exception ex) {
        }
        if (formatterObject != null) {
          formatter = new XmlResponseWriter(formatterObject);
        } else {
          pendingError = new DataException("format", "Feed formatter " + fn + " could not be found. Using rss to report error.");
        }
      }
    }

    // A missing, empty or unknown format falls back to rss. settings.format is rewritten so later
    // code sees "rss".
    if (formatter == null) {
      formatter = new RssFeedWriter();
      connection.settings.format = "rss";
    }

    StringListUtil.prepare(connection);
  }

  /**
   * Begins output first if needed, so the error is written inside a started response. With no
   * formatter (a writer was supplied, or there is no output stream) the error is thrown to the
   * caller instead.
   */
  public void writeError(Connection3 connection, DataException error) throws DataException {

    if (!started) {
      if (writer == null) {
        selectFormatter(connection);
      }
      if (formatter != null) {
        started = true;
        formatter.begin(connection);
      }
    }

    if (formatter != null) {
      formatter.handleError(connection, error);
    } else {
      throw error;
    }
  }
}
