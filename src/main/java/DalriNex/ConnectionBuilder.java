/*
 * Reads connection and call parameters from a RequestContext. buildConnection assembles
 * ConnectionSettings from host, port, database and credentials, falling back to defaults, then
 * copies session parameters in as extra properties. The typed getters share one rule: a null or
 * empty parameter yields the default. The remaining helpers split comma-separated parameter lists
 * and pull a procedure name out of a call statement.
 */
package DalriNex;

class ConnectionBuilder
{
  public static ConnectionSettings buildConnection(RequestContext requestContext)
    throws DataException
  {
    String host = requestContext.getParam("server");

    if(StringUtil.isEmpty( host))
      host = getStringParam(requestContext, "host", "127.0.0.1");


    // A non-numeric port raises DataException from ValueParser instead of falling back to 3306.
    int port = getIntParam(requestContext, "port", 3306);
    String database = getStringParam(requestContext, "database", null);
    String userName = getStringParam(requestContext, "user", null);
    String password = getStringParam(requestContext, "password", null);

    ConnectionSettings settings = new ConnectionSettings(host, port, database, userName, password);

    // Each name returned by findAll(null) on the session parameters becomes a property, with its
    // value fetched again through getParam.
    for ( Object name : requestContext.getSession().getParameters().findAll(null))
    {
        settings.setProperty((String) name, requestContext.getParam((String) name));
    }

    return settings;
  }

  public static String getStringParam(RequestContext requestContext, String addressName, String defaultValue) throws DataException
  {
    String address = requestContext.getParam(addressName);

    if ((address == null) || address.equals(""))
      address = defaultValue;

    return address;
  }

  public static long getLongParam(RequestContext requestContext, String addressName, long defaultValue) throws DataException
  {
    String address = requestContext.getParam(addressName);

    if ((address != null) && !address.equals(""))
      return ValueParser.parseLong(address);

    return defaultValue;
  }

  public static int getIntParam(RequestContext requestContext, String addressName, int defaultValue) throws DataException
  {
    String address = requestContext.getParam(addressName);

    if ((address != null) && !address.equals(""))
      return ValueParser.parseInt(address);

    return defaultValue;
  }

  public static boolean getBooleanParam(RequestContext requestContext, String addressName, boolean defaultValue) throws DataException
  {
    String address = requestContext.getParam(addressName);

    if ((address != null) && !address.equals(""))
      return ValueParser.parseBoolean(address);

    return defaultValue;
  }

  /**
   * Splits on commas and trims each piece, so "a, b ,c" yields a, b and c. A missing parameter
   * gives an empty array, not null.
   */
  public static String[] getStringArrayParam(RequestContext requestContext, String addressName) throws DataException
  {
    String address = requestContext.getParam(addressName);

    if (address != null)
    {
      String[] addressArray = Encoding.split(address, ",");

      for (int i = 0; i < addressArray.length; i++)
      {
        addressArray[i] = addressArray[i].trim();
      }

      return addressArray;
    }
    else
    {
      return new String[0];
    }
  }

  /**
   * Trims the text, drops one leading brace and tokenizes the rest. If the first token (after
   * skipping a further "{" token) is not CALL, the trimmed text is returned as is; otherwise the
   * text of the token after CALL is returned. Null input returns null, and any tokenizer failure
   * becomes a DataException tagged SPName.
   */
  public static String extractProcedureName(String procedure) throws DataException
  {
    Term term;
    Parent scanner;

    if (procedure == null)
      return null;
    procedure = procedure.trim();

    if (procedure.startsWith("{"))
      procedure = procedure.substring(1);

    scanner = new Parent(procedure);

    try
    {
      term = scanner.nextToken();
      if (term.equals("{"))
        term = scanner.nextToken();

      if (!term.equals("CALL"))
        return procedure;

      term = scanner.nextToken();

      return term.text;
    }
    catch (Exception ex)
    {
      throw new DataException("SPName", getErrorMessage(ex));
    }
  }

  public static String[] getParamNames(RequestContext requestContext) throws DataException
  {
    return getStringArrayParam(requestContext, "paramnames");
  }

  public static String[] getParamValues(RequestContext requestContext) throws DataException
  {
    String address = requestContext.getParam("paramvalues");

    if (address == null)
    {
      return new String[0];
    }
    else
    {
      // Unlike the other list getters, these values go through StringUtil.splitChar and are not
      // passed through trim here.
      return StringUtil.splitChar(address, false, ',');
    }
  }

  public static String[] getParamTypes(RequestContext requestContext) throws DataException
  {
    return getStringArrayParam(requestContext, "paramtypes");
  }

  public static String[] getParamNulls(RequestContext requestContext) throws DataException
  {
    return getStringArrayParam(requestContext, "paramnulls");
  }

  public static String getErrorMessage(Exception ex)
  {
    return ex.getMessage();
  }
}
