/*
 * Saves a list of items to a database and loads them back into a request context. store drops and
 * rebuilds the tables. When no prefix is given, element 0 of the list goes to a one-row meta
 * table, and the remaining elements go to the data table. When a prefix is given, the remaining
 * elements go to a table with that name instead. Both the meta item and the first data item also
 * store their namespaces in a namespace table. load fills the session item "_meta" from the meta
 * table, then turns each row of the prefix table, or else the data table, into a new item in the
 * context. Each public call opens, initializes and closes one QueryResult, and SQL or driver
 * failures come back as DataException.
 */
package DalriNex;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class CacheLoader {

  private final static String CACHE_TAG = "rsb:cache";

  /**
   * Fixed table names. A non-empty prefix replaces only the data table name; the meta and
   * namespace tables keep these names.
   */
  private final static String META = "meta", DATA = "data";
  private final static String NAMESPACE = "namespace";

  private final static String META_NAME = "meta";
  private final static String ITEM = "item";

  /**
   * Columns of the namespace table, with one row per prefix mapping. type is META for the meta
   * item or ITEM for data items.
   */
  private final static String TYPE = "type";
  private final static String PREFIX = "prefix";
  private final static String XNAMESPACE = "xnamespace";


  public static void load(RequestContext context, String db, String tablePrefix) throws DataException {
    QueryResult conn = null;
    try {
      conn = DbUtil.open(db);
      DbUtil.initialize(conn);
      // Meta is read no matter which row table is chosen below, so a prefixed load still fills
      // _meta from the shared meta table.
      if ( DbUtil.tableExists(conn, META) ) {
        readMeta(conn, context);
      }
      // If a prefix is given but its table does not exist, loading falls back to the data table
      // rather than loading nothing.
      if ( tablePrefix != null && tablePrefix.length() > 0 && DbUtil.tableExists(conn, tablePrefix)) {
        readRows(conn, context, tablePrefix);
      }
      else if ( DbUtil.tableExists(conn, DATA)) {
        readRows(conn, context, null);
      }
    } catch (SQLException ex) {
      throw new DataException(CACHE_TAG, "Cannot open the database connection.");
    }
    catch (ClassNotFoundException e) {
      throw new DataException(CACHE_TAG, "Cannot find the sqlite jdbc driver");
    }

    finally {
      // Runs after success and after both mapped exceptions, including when open failed and conn
      // is still null.
      DbUtil.close(conn);
    }
  }

  public static void store(RequestContext context, Vector rows, String db, String tablePrefix) throws DataException
  {
    // A missing database name or an empty list writes nothing, and the existing tables stay
    // untouched.
    if(db == null || db.length() <= 0 || rows == null || rows.size() < 1) return;
    QueryResult conn = null;
    try {
      conn = DbUtil.open(db);
      DbUtil.initialize(conn);
      // With a prefix, only that table is replaced, so the meta and namespace tables from an
      // earlier unprefixed store stay as they were.
      if ( tablePrefix != null && tablePrefix.length() != 0 ) {
        DbUtil.dropTable(conn, tablePrefix);
        writeRows(conn, rows, tablePrefix);
      }
      else {
        // All three tables are dropped so that columns from an earlier store cannot linger.
        // writeMeta runs first and creates the namespace table, which writeRows then appends to.
        DbUtil.dropTable(conn, META);
        DbUtil.dropTable(conn, DATA);
        DbUtil.dropTable(conn, NAMESPACE);
        writeMeta(conn, (RsbItem)rows.elementAt(0));
        writeRows(conn, rows, null);
      }
    }    catch (SQLException ex) {
      throw new DataException(CACHE_TAG, "Cannot open the database connection.");
    }
    catch (ClassNotFoundException e) {
      throw new DataException(CACHE_TAG, "Cannot find the sqlite jdbc driver");
    }
    finally {
      DbUtil.close(conn);
    }
  }

  private static void readNamespaces(QueryResult conn, RsbItem row, String rowName) throws DataException
  {
    try {
      // Selects only the mappings whose type equals rowName, which is ITEM for data items or META
      // for the meta item.
      String query = DbUtil.selectQuery(NAMESPACE, TYPE + "= '" +rowName + "'");
      conn.prepare(query);
      conn.executeQuery();
      while (conn.next()) {
        int columnsCount = conn.getColumnCount();
        String prefix = null, namespace = null;
        for (int i = 0; i < columnsCount; i++) {
          String name = conn.getColumnName(i);
          // Columns are matched by name, so their order does not matter. If a column is missing,
          // its value is passed to addNamespace as null.
          if ( name.equals(PREFIX) )
            prefix = (String)conn.getValue(i);
          else if ( name.equals(XNAMESPACE))
            namespace = (String)conn.getValue(i);
        }
        row.addNamespace(prefix, namespace);
      }
    } catch (SQLException ex) {
      throw new DataException(CACHE_TAG, "Cannot open the database connection.");
    }
  }

  private static void readRows(QueryResult conn, RequestContext context, String prefix) throws DataException {
    boolean isFirstRow = true;
    try {
      String itemRow = prefix != null && prefix.length() > 0 ? prefix : DATA;
      String query = DbUtil.selectQuery(itemRow, (String)null);
      conn.prepare(query);
      conn.executeQuery();
      while (conn.next()) {
        RsbItem row = context.getSession().createItem();
        // Namespaces of type ITEM go onto the first item only. On this first pass the main query
        // is re-run whether or not the namespace table exists.
        if ( isFirstRow )
        {
          if ( DbUtil.tableExists(conn, NAMESPACE))
            readNamespaces(conn, row, ITEM);
          isFirstRow = false;// read namespaces only once
          conn.prepare(query);// the namespace queries took the cursor: back to the first row
          conn.executeQuery();
          conn.next();
        }
        int columnsCount = conn.getColumnCount();
        for (int i = 0; i < columnsCount; i++) {
          Object value = conn.getValue(i);
          // Null columns are skipped, so an item only gets attributes for columns that hold data
          // in its row.
          if (value != null) row.putAttr(conn.getColumnName(i), (String)value);
        }

        // The item is added before resolving, so if resolving fails, the item stays in the context
        // as it was read.
        context.addItem(row);
        try { row.resolve("*"); } catch ( DataException _e ) {}
      }

    } catch (SQLException ex) {
      throw new DataException(CACHE_TAG, "Cannot open the database connection.");
    }
  }

  private static void readMeta(QueryResult conn, RequestContext context) throws DataException {
    RsbItem row = context.getSession().getOrCreateItem("_meta");

    try {
      if ( DbUtil.tableExists(conn, NAMESPACE)) readNamespaces(conn, row, META);

      String query = DbUtil.selectQuery(META, (String)null);

      conn.prepare(query);
      conn.executeQuery();
      // Only the first row of the meta table is read, and store writes exactly one row there.
      conn.next();

      int columnsCount = conn.getColumnCount();
      for (int i = 0; i < columnsCount; i++) {
        Object value = conn.getValue(i);
        if (value != null) row.putAttr(conn.getColumnName(i), (String)value);
      }
    } catch (SQLException ex) {
      throw new DataException(CACHE_TAG, "Cannot open the database connection.");
    }
  }

  private static void writeNamespaces(QueryResult conn, RsbItem row, String rowName) throws DataException
  {
    // The order of these columns fixes the order of the three parameters bound for each insert
    // below.
    Vector v = defaultNamespaceColumns();
    if ( v != null && v.size() > 0)
    {
      try {
        if (!DbUtil.tableExists(conn, NAMESPACE))
          DbUtil.createTable(conn, v, NAMESPACE);
        conn.prepare(DbUtil.insertQuery(NAMESPACE, v));
        HashMap map = row.getNamespaces();
        Enumeration keys = Enumerations.keys(map);
        // Each prefix runs one insert on the single prepared statement, binding type, prefix and
        // namespace in that order.
        while ( keys.hasMoreElements() )
        {
          String prefix = (String)keys.nextElement();
          String namespace = (String)map.get(prefix);
          conn.addParameter(rowName);
          conn.addParameter(prefix);
          conn.addParameter(namespace);
          conn.executeUpdate();
        }
      }
      catch (SQLException ex) {
        throw new DataException(CACHE_TAG, "Cannot open the database connection.");
      }
    }
  }

  private static void writeRows(QueryResult conn, Vector rows, String prefix) throws DataException {
    String tableName = prefix != null && prefix.length() != 0 ? prefix : DATA;
    // Element 0 is the meta item, so at least two elements are needed before any data row exists.
    // Columns come from element 1 alone, so an attribute found only in later rows gets no column.
    if(rows == null || rows.size() < 2) return;
    RsbItem first = (RsbItem)rows.elementAt(1);
    Vector columns = columnNames(first);

    if(columns == null || columns.size()<= 0)  return;

    try {
      DbUtil.createTable(conn, columns, tableName);
      if(prefix == null || prefix.length() == 0)
        writeNamespaces(conn, first, ITEM);

      conn.prepare(DbUtil.insertQuery(tableName, columns));
      // Starts at 1 to skip the meta item. Each row binds one parameter per column, in the same
      // order as the insert statement.
      for(int i=1; i<rows.size(); i++)
      {
        RsbItem row = (RsbItem)rows.elementAt(i);
        writeColumns(conn, row, columns);
        conn.executeUpdate();
      }
    } catch (SQLException ex) {
      throw new DataException(CACHE_TAG, "Cannot open the database connection.");
    }
  }

  private static void writeMeta(QueryResult conn, RsbItem row) throws DataException {
    Vector columns = columnNames(row);
    // An item with no attributes gets no meta table at all. Otherwise the cached date is added and
    // the columns are recomputed so that this new attribute is included.
    if(columns == null || columns.size()<= 0)  return;
    row.putAttr("rsb:cached_date", new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'").format(new Date()));
    columns = columnNames(row);
    try {
      DbUtil.createTable(conn, columns, META);
      writeNamespaces(conn, row, META);
      conn.prepare(DbUtil.insertQuery(META, columns));
      writeColumns(conn, row, columns);
      conn.executeUpdate();
    } catch (SQLException ex) {
      throw new DataException(CACHE_TAG, "Cannot open the database connection.");
    }
  }
  private static Vector defaultNamespaceColumns()
  {
    Vector v = new Vector();
    v.add(TYPE);
    v.add(PREFIX);
    v.add(XNAMESPACE);
    return v;
  }
  public static Vector columnNames(RsbItem row) {
    return columnNamesExpanded(row, true);
  }
  /**
   * With expand, a name held n > 1 times is replaced in place by name#1 through name#n. For [a, b]
   * with b held 3 times: at i=1, b is removed and b#1, b#2, b#3 are inserted at 1 to 3, leaving i
   * at 4. The i-- sets it to 3, and the loop step moves it to 4, past the new names. If countAttr
   * throws, that name stays as it is.
   */
  public static Vector columnNamesExpanded(RsbItem row, boolean expand) {
    String name;
    Vector v = row.findAll(null);
    for(int i=0; i<v.size() && expand; i++)
    {
      try {
        name = (String)v.get(i);
        int n = row.countAttr(name, false);
        if (n > 1) {
          v.removeElementAt(i);//Remove current element & replace it with more elements below
          for (int j=1; j<=n; j++)
          {
            v.insertElementAt(name + "#" + j, i++);
          }
          i--;//The last inserted element is the i'th col
        }
      }
      catch (Exception _e) {}
    }
    return v;
  }

  public static void writeColumns(QueryResult conn, RsbItem row, Vector columns) throws DataException {
    writeColumnsWith(conn, row, columns, ",");
  }
  /**
   * Binds one parameter per column. A name held at most once binds getAttrValue. A repeated name
   * binds its values 1 to n joined by the delimiter, so the values x and y with "," give "x,y".
   */
  public static void writeColumnsWith(QueryResult conn, RsbItem row, Vector columns, String delimiter) throws DataException {
    for (int i=0; i<columns.size(); i++)
    {
      String v = "";
      String name = (String)columns.elementAt(i);
      int numValues = row.countAttr(name, false);
      if ( numValues <= 1 )
        v = row.getAttrValue(name);
      else
      {
        for(int n=0; n<numValues; n++)
        {
          if ( n > 0) v += delimiter;
          v += row.getAttrIndexed(name, false, n+1);
        }
      }
      conn.addParameter(v);
    }
  }

}
