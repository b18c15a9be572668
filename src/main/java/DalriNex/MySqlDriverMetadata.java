/*
 * Supplies static metadata for a MySQL driver. The connection-property result set is built from a
 * flat string list, six entries per property matching the six columns, then sorted by Category and
 * then NAME. The feature table and the operator array are built on first use and reused for later
 * calls.
 */
package DalriNex;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

class MySqlDriverMetadata {
  /**
   * Keys are lower-case feature names; only key presence is checked, never the stored value.
   */
  private static Hashtable<String,Boolean> features;
  /**
   * Cached array returned as the same instance on every call.
   */
  private static String[] operators;

  public static ResultSet getConnectionProperties() {
    // Each property below adds exactly six entries in this column order: name, description, type,
    // values, default, category.
    ColumnDefinition2 columns[] = new ColumnDefinition2[]{    	
      new ColumnDefinition2("NAME",255,java.sql.Types.VARCHAR),
      new ColumnDefinition2("DESCRIPTION",2000,java.sql.Types.VARCHAR),
      new ColumnDefinition2("TYPE",255,java.sql.Types.VARCHAR),
      new ColumnDefinition2("VALUES",2000,java.sql.Types.VARCHAR),
      new ColumnDefinition2("DEFAULT",2000,java.sql.Types.VARCHAR),
      new ColumnDefinition2("Category",255,java.sql.Types.VARCHAR)};
    // A property added with fewer or more than six entries would shift every later value into the
    // wrong column.
    List list = new ArrayList();


    list.add("Auto Cache");
    list.add("The AutoCache property controls automatic caching of data.");
    list.add("Boolean");
    // Every property leaves VALUES empty; defaults are stored as literal text, so "false" and
    // "False" both appear.
    list.add("");  
    list.add("false");
    list.add("Caching");

    list.add("Cache Connection");
    list.add("The connection string for the cache database.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");
    
    list.add("Cache Driver");
    list.add("The database driver to be used to cache data.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");    

    list.add("Cache Location");
    list.add("Specifies the path to the cache when caching to a file.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");

    list.add("Cache Metadata");
    list.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("Caching");

    list.add("Certificate File");
    list.add("The path to a .pfx certificate file.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Encryption");

    list.add("Certificate Password");
    list.add("The certificate password.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Encryption");

    list.add("Certificate Store Location");
    list.add("The certificate store location when using SSL with a certificate located in a personal store.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Encryption");

    list.add("Certificate Thumbprint");
    list.add("The thumbprint of the certificate when using SSL with a certificate located in a personal store.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Encryption");

    list.add("Database");
    list.add("The name of the MySQL database.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Authentication");

    list.add("Integrated Security");
    list.add("Whether or not to authenticate with Windows authentication.");
    list.add("Boolean");
    list.add("");
    list.add("False");
    list.add("Authentication");


    list.add("Location");
    list.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Schema");
    
    list.add("Logfile");
    list.add("A path to the log file.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Logging");

    list.add("Max Log File Size");
    list.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Logging");
    
    list.add("Offline");
    list.add("Use offline mode to get the data from the cache instead of the live source.");
    list.add("Boolean");
    list.add("");    
    list.add("false");
    list.add("Caching");

    // An empty category sorts ahead of every named one, so the properties without a category come
    // first.
    list.add("Other");
    list.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("");

    list.add("Password");
    list.add("The password required for authentication with the MySQL server.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Authentication");

    list.add("Port");
    list.add("The port of the MySQL server.");
    list.add("String");
    list.add("");
    // Port is typed String, so its default is the text 3306.
    list.add("3306");
    list.add("Authentication");
    
    list.add("Pseudo Columns");
    list.add("Indicates whether or not to include pseudo columns as columns to the table.");
    list.add("String");
    list.add("");    
    list.add("");
    list.add("");

    list.add("Query Cache");
    list.add("The time duration, in seconds, for which the in-memory cached data is reused.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");

    list.add("Query Passthrough");
    list.add("This option passes the query to MySQL as-is.");
    list.add("Boolean");
    list.add("");
    list.add("True");
    list.add("");


    list.add("Readonly");
    list.add("You can use this property to enforce read-only access to MySQL from the provider.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("");
    
    list.add("RTK");
    list.add("The runtime key used for licensing.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("");
    
    list.add("Server");
    list.add("The host name or IP address of the server.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Authentication");

    list.add("SSL Mode");
    list.add("The SSL mode to be used if specified.");
    list.add("String");
    list.add("");
    list.add("None");
    list.add("Encryption");

    list.add("Tables");
    list.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Schema");
    
    list.add("User");
    list.add("The user to authenticate when connecting to MySQL.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Authentication");


    list.add("Verbosity");
    list.add("The verbosity level that determines the amount of detail included in the log file.");
    list.add("String");
    list.add("");
    list.add("1");
    list.add("Logging");

    
    // Stays null if building the description throws, and that null is returned.
    ResultDescription data = null;
    try {
      data = DriverObjectFactory.newDescriptionFromNames((String[])list.toArray(new String[list.size()]), columns, null);
    } catch (Exception e) {
      return data;
    }
    // String.compareTo is case-sensitive, so capitals sort first. Categories run: empty,
    // Authentication, Caching, Encryption, Logging, Schema. Within the empty category, RTK
    // precedes Readonly because 'T' (84) is less than 'e' (101).
    Collections.sort(data.rows,
      new Comparator<SchemaRow>() {
        public int compare(SchemaRow obj1, SchemaRow obj2) {
          int retval = 0;
          try {
            retval = obj1.getValue("Category").compareTo(obj2.getValue("Category"));
            if (retval == 0) {
              retval = obj1.getValue("NAME").compareTo(obj2.getValue("NAME"));
            }
          } catch (Exception e) {
          }
          return retval;
        }
      });
    return data;
  }

  /**
   * Lookup lower-cases the argument, so "OrderBy" matches orderby, and any name not listed returns
   * false.
   */
  public static boolean supportsFeature(String featureName) {
    if (features == null) {
      features = new Hashtable();
      features.put(("transactions"),true);
      features.put(("assignedid"),true);
      features.put(("joinsfull"),true);
      features.put(("aggsfull"),true);
      features.put(("count"),true);
      features.put(("countdistinct"),true);
      features.put(("orderby"),true);
      features.put(("limit"),true);
      features.put(("like"),true);
      features.put(("groupby"),true);
      features.put(("groupbycollate"),true);
      features.put(("groupbynorelation"),true);
      features.put(("subqueriesfull"),true);
      features.put(("union"),true);
      features.put(("unionall"),true);
    }
    return features.containsKey(featureName.toLowerCase());
  }

  public static String[] getOperators() {
    if (operators == null) {
      List list = new ArrayList();
      list.add("=");
      list.add(">");
      list.add("<");
      list.add(">=");
      list.add("<=");
      list.add("<>");
      list.add("!=");
      list.add("LIKE");
      list.add("NOT LIKE");
      list.add("IN");
      list.add("NOT IN");
      list.add("IS NULL");
      list.add("IS NOT NULL");

      // Subquery operators follow the comparison, pattern, membership and null-test operators.
      list.add("ANY");
      list.add("ALL");
      list.add("EXISTS");
      list.add("NOT EXISTS");

      operators = (String[])list.toArray(new String[0]);
    }
    return operators;
  }
  
}
