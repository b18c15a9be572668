/*
 * Turns one OData request into work on the scripts behind an entity set. execute picks the
 * response format, reads the entity name, key and property segments from the path, and copies
 * $-prefixed query options into odata:* attributes of the current item. It then writes metadata
 * for entities and actions, calls an .rsb action on POST, writes a count, or builds a
 * parameterized SELECT, INSERT, UPDATE or DELETE. The statement text, connection and numbered
 * parameters are set as attributes on the "_odata" session item, and then the entity's script is
 * invoked. tables, columnAliases and info are filled in execute before buildSelect, buildFilter,
 * insertEntity and updateEntity read them, so those builders depend on that order.
 */
package DalriNex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Exposes the scripts of the current folder as an OData (ADO.NET Data Services)
// data model: metadata, queries, inserts, updates, deletes and actions.

public class ODataService implements Context
{
    /**
     * Container name from the top script frame's databaseName, replaced by a fixed default when
     * empty. It is also written to odata:container and used as the application name in metadata.
     */
    private String descriptor = null;
    /**
     * Overwritten in execute with the running script's file name. loadDataModel uses it as the
     * file-listing pattern when no ds:operation entry names an .rsd script.
     */
    private String modelFile = "db.rsd";
    /**
     * Always descriptor plus "Schema", e.g. descriptor "Shop" gives "ShopSchema"; published as
     * odata:schema.
     */
    private String schemaName = null;

    /**
     * Outside $metadata and the root listing it holds only the requested entity; loadDataModel
     * fills it with every modelled entity. Values are script names that runEntityWith resolves and
     * invokes.
     */
    private Hashtable tables = new Hashtable(); // Maps entity names to the operations that implement them.
    /**
     * Filled only by loadActions, so it stays empty outside a $metadata request; writeMetadata
     * emits one action record per entry.
     */
    private Hashtable actions = new Hashtable(); // Maps action names to their rsb operations.
    /**
     * Keys are lowercased field names and values are lowercased aliases, empty when a field's
     * alias is empty. A lookup by value (containsValue) finds an alias sent by the client, and the
     * key whose value matches is the base column written into SQL when aliases are disabled.
     */
    private Hashtable columnAliases = new Hashtable();  // Stores the columns in the target datasources and aliases if any 

    /**
     * Filled by rsbGetInfo for the requested entity in execute. insertEntity and updateEntity look
     * up posted names in its fields, and runQuery reads a column's data type from it.
     */
    private ResultInfo info = new ResultInfo();
  
    /**
     * The request passed to execute; every ds:* and odata:* parameter and all metadata output go
     * through it.
     */
    private RequestContext context;
    private Connection3 session;
    /**
     * Read from ds:usealiases. When true, SQL names columns by their aliases; when false, any
     * alias the client sends is mapped back to the base column name before it reaches SQL.
     */
    private boolean aliasesEnabled = false;
    /**
     * Set by an Accept header containing application/json or by $format=json; it chooses the JSON
     * variants of the output formats.
     */
    private boolean jsonFormat = false;

    /**
     * The session's current item. execute stores odata:* values on it, and the builders and the
     * invoked scripts read them.
     */
    private RsbItem params = null;

    /**
     * Returns a fixed descriptor that declares the odata:* and ds:* inputs of this operation with
     * their defaults.
     */
    public String getDescription()
    {
	  return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'><ns prefix='rsb' name='http://www.acme.example/ns?RsbOps/v2/'/><input name=odata:path desc='The request path info which is available from the Acme engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/><input name=odata:query desc='The request query info which is available from the Acme engine when used within a web-server.' default=''/><input name=odata:postdata desc='The request postdata info which is available from the Acme engine when used within a web-server.' default=''/><input name=odata:select desc='The OData select parameter.' /><input name=odata:filter desc='The OData filter parameter.'/><input name=odata:top desc='The OData top parameter.' /><input name=odata:skip desc='The OData skip parameter.' /><input name=ds:query desc='The query text.' /><input name=ds:cacheoptions desc='The cache options.' /><input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' default='' /><input name=ds:name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' /><input name=ds:connection desc='The connection string.'/><input name=ds:usealiases desc='Whether to use table alias and column alias to combine sql statement.' values='true,false'/><input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.' default='0'/></rsb:info>";
    }

    public void execute(RequestContext request) throws DataException
    {
        // Both casts assume the request object is an RssSession; its session is kept for the rest
        // of the call.
        session = ((RssSession)request).getSession();

        // A fresh item registered as "_odata" carries the connection, table, query text and
        // parameter triples for the entity script. It is passed as the connection argument to
        // every builder below.
        RsbItem odataInfo = session.createItem();
        session.setItem("_odata", odataInfo);          
        
        HttpRequestInfo httpRequest = null;
        
        // Without a current HTTP context the format stays at its default, and the path must come
        // from odata:path.
        if (HttpContext.current() != null) {
            httpRequest = HttpContext.current().getRequest();
            String accept = httpRequest.getHeader("accept");
            jsonFormat = (accept == null) ? false : accept.contains("application/json");
        }
        if (jsonFormat){
            session.getState().format = "odata_json";
        }

          params = session.getCurrentItem();

          context = request;

          // The top script frame supplies the database name for the container and the file name
          // used as the default model pattern.
          ScriptFrame frame = (ScriptFrame)session.getState().frames.peek();
          descriptor = frame.getInfo().databaseName;
          modelFile = frame.getFileName();
          if (descriptor == null || descriptor.equals("")) descriptor = "AcmeDB";
          schemaName = descriptor + "Schema";

          // Only atom and json are accepted, case-insensitively. json overrides the Accept header,
          // and any other value raises an error.
          String format = params.getFirstValue("odata:format",true);
          if (!StringUtil.isEmpty(format)) {
            format = format.toLowerCase();
            if (format.equals("atom")) {
              session.getState().format = "odata";
            } else if (format.equals("json")) {
              jsonFormat = true;
              session.getState().format = "odata_json";
            } else {
              throw new DataException("dataservices","Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
            }
          }

          params.putAttr("odata:container",descriptor);
          params.putAttr("odata:schema",schemaName);

          // An explicit odata:path parameter wins; next comes a value already on the item, and
          // last the HTTP path info.
          if (!StringUtil.isEmpty(request.getParam("odata:path"))) {
              params.putAttr("odata:path",request.getParam("odata:path"));
          }
          String path = params.getFirstValue("odata:path",true);
          if (StringUtil.isEmpty(path) && httpRequest != null) path = httpRequest.getPathInfo();
          
          String actionEntity = null;
          // The first segment that starts with "@" and has more text after it is removed from the
          // path, e.g. "Orders(5)/@Ship" becomes "Orders(5)". String.replace removes every
          // occurrence of "/@Ship", not only the first.
          if (!StringUtil.isEmpty(path)){
             String[] segments = path.split("/");
             for (String segment:segments){
                 if (segment.startsWith("@") && segment.length() > 1){
                     actionEntity = "/" + segment;
                     break;
                 }
             }
             if (actionEntity != null){
                 path = path.replace(actionEntity, "");
             }
          }  
          // Each name=value pair whose name starts with "$" is stored under odata: without the
          // "$", e.g. "$top=10&$orderby=Name" sets odata:top "10" and odata:orderby "Name". Pairs
          // without "=" are skipped and names without "$" are ignored; the raw text is kept in
          // odata:query.
          if (!StringUtil.isEmpty(request.getParam("odata:query"))) {
              String query = request.getParam("odata:query");
              String[] args = Encoding.split(query,"&",true, false);
              for (int i = 0; i < args.length; i++) {
                 String[] tuple = Encoding.split(args[i],"=",true, true);
                 if (tuple == null || tuple.length < 2) continue;
                 String name = tuple[0];
                 String value = tuple[1];
                 if (name.charAt(0) == '$') params.putAttr("odata:"+name.substring(1),StringListUtil.decode(value));
              }
              params.putAttr("odata:query",query);
         }
         if (StringUtil.isEmpty(params.getFirstValue("odata:query",true)) && httpRequest != null) httpRequest.clearQuery();

         // The body is parsed into the "_postdata" item, whose attribute names and values
         // insertEntity and updateEntity treat as posted properties.
         if (!StringUtil.isEmpty(request.getParam("odata:postdata"))) {
            RsbItem postItem = session.getOrCreateItem("_postdata");
            String postData = request.getParam("odata:postdata");
            StringListUtil.fillRow(session, postItem, postData, false);
         }

          // An empty path or a lone "/" is the service root, handled by the final else branch.
          if (path != null && path.length() > 0 && !path.equals("/")) {

             String baseEntity = parseEntityName(path);

             // Check to see if the metadata is being asked for and return it if it is.
             if (path.toLowerCase().indexOf("$metadata") > -1) { 
                // A path of "$metadata" describes every modelled entity, while "Orders/$metadata"
                // puts only Orders into tables. Actions are added in both cases, and the method
                // returns without touching entity data.
                if (baseEntity.equals("$metadata")) loadDataModel(request);
                else tables.put(baseEntity,resolveOperation(request,baseEntity));
                loadActions(request);
                writeMetadata();
                return;
            }
            aliasesEnabled = StringUtil.parseBool(request.getParam("ds:usealiases"), false);

            // Resolve the operation behind the requested entity.

            String baseOrAlias = baseEntity;
            
            // Maps the entity to a script, e.g. a ds:name "Orders" paired with ds:operation
            // "orders.rsd" yields that script.
            String operationName = resolveOperation(request,baseEntity);
            params.putAttr("odata:title",baseEntity);

            // This row carries only the script name to rsbGetInfo.
            SchemaRow callParams = request.newRow();

            // When the request has no defined value for the resolved script name, the entity
            // counts as undefined and the final else raises an error.
            if (StringUtil.isDefined(request.getValue(operationName))) {
                tables.put(baseEntity,operationName);
                callParams.put("name",operationName);

                // An .rsb script is an action. It runs for POST or when no data:httpmethod is set
                // at all, and the entity-set branch below is skipped.
                if (StringUtil.getExtension(operationName).equalsIgnoreCase(".rsb")) {
                    String httpMethod = params.getAttrValue("data:httpmethod");
                    if (httpMethod != null && !httpMethod.equalsIgnoreCase("post")){
                        throw new DataException("Wrong HTTP method","To invoke an action, you must make a POST request.");
                    }
                    invokeAction(operationName, jsonFormat);
                } else {
                    ((RssSession)request).call("rsbGetInfo", callParams,info,request.newRow());
                    // When the script reports a table name that differs from the requested entity
                    // and aliases are off, the tables entry is moved under that name so that SQL
                    // and runEntityWith use it. For example, entity "Customers" over table
                    // "tblCustomers" continues as "tblCustomers".
                    if (!StringUtil.isEmpty(info.tableName) && !baseOrAlias.equals(info.tableName) && !aliasesEnabled) {
                        baseOrAlias = info.tableName;
                        tables.put(baseOrAlias,tables.get(baseEntity));
                        tables.remove(baseEntity);
                    }

                    // Every field is recorded in columnAliases. Each key field sets odata:key and
                    // pkField, using the alias when aliases are on and an alias exists, so with
                    // several key fields pkField ends as the last one.
                    String pkField = "";
                    for (int i = 0; i < info.fields.size(); i++) {
                        FieldInfo field = (FieldInfo)info.fields.elementAt(i);
                        columnAliases.put(field.name.toLowerCase(), field.alias.toLowerCase());
                        if (field.isKey.toLowerCase().equals("true")) {
                            if (aliasesEnabled && !StringUtil.isEmpty(field.alias)) {
                                params.setAttrChecked("odata:key",field.alias);
                                pkField = field.alias;
                            } else {
                                params.setAttrChecked("odata:key",field.name);
                                pkField = field.name;
                            }
                        }
                    }
                    // A trailing "/$count" writes the row count as plain text, honouring $filter
                    // from the item or the odata:filter parameter, and skips the query.
                    if (path.toLowerCase().endsWith("/$count")) {
                        String filter = params.getFirstValue("odata:filter",true);
                        if (filter == null || filter.length() == 0) filter = request.getParam("odata:filter");
                        countRows(baseOrAlias, buildFilter(odataInfo, filter).toString(), odataInfo, true);
                        return;
                    }
                    // The entity script reads its connection string and target table from these
                    // attributes.
                    odataInfo.setAttrChecked("connection", request.getParam("ds:connection"));
                    odataInfo.setAttrChecked("table", baseOrAlias);

                    String httpMethod = params.getAttrValue("data:httpmethod");
                    String httpMethodStr = (httpMethod != null)? httpMethod.toLowerCase() : "";

                    // Dispatches on data:httpmethod, lowercased. A missing method becomes an empty
                    // string and falls through to the error; GET and "cache" both run the query,
                    // and PUT and MERGE both update.
                    if (httpMethodStr.equals("get")) {
                        // Copied to the item so that runQuery can forward it to the connection and
                        // buildSelect can use it for $skip without $top.
                        params.putAttr("odata:serverpagingsize", request.getParam("ds:serverpagingsize"));
                        runQuery(baseOrAlias, odataInfo, pkField, path);
                    } else if (httpMethodStr.equals("post")) {
                       insertEntity(baseOrAlias, odataInfo);
                    } else if (httpMethodStr.equals("put") || httpMethodStr.equals("merge")) {
                        updateEntity(baseOrAlias, odataInfo, pkField, path);
                    }
                    else if (httpMethodStr.equals("delete")) {
                        // The key value comes from the first path segment, e.g. "Orders(5)" gives
                        // "5".
                        deleteEntity(baseOrAlias, odataInfo, pkField, extractKeyValue(path, pkField));
                    }
                    else if (httpMethodStr.equals("cache")) {
                        runQuery(baseOrAlias, odataInfo, pkField, path);
                    }
                    else throw new DataException("dataservices","This http method is not supported or allowed.");
                }
            } else throw new DataException("Entity was not defined.","The entity to be executed is not defined.");
        } else {
              // If no path, show all the models
            loadDataModel(request);
            // runDefaults relies on tables having been filled by the loadDataModel call just
            // before it.
            runDefaults(jsonFormat);
        }
    }

    /**
     * Builds tables from the ds:operation entries that end in .rsd. When none qualify, the whole
     * map is replaced by the entries of a file listing that matches modelFile.
     */
    private void loadDataModel(RequestContext request) throws DataException 
    {
        collectOperations(request, "rsd", tables);

        // Replacing the map instead of merging into it loses nothing, because it is empty at this
        // point.
        if (tables.size() <= 0) {
            FileListing fileListing = new FileListing();
            fileListing.pattern = StringListUtil.toList(modelFile);
            ((RssSession)request).call("fileListDir",request.newRow(),fileListing, request.newRow(), request.newRow());
            tables = fileListing.entries;
        }
    }

    /**
     * Uses the same selection as loadDataModel but for .rsb scripts, which become actions.
     */
    private void loadActions(RequestContext request) throws DataException
    {
        collectOperations(request, "rsb", actions);
    }

    /**
     * ds:operation and ds:name are paired by index, so their counts must match unless no
     * operations are given; a mismatch raises an error. Only operations whose extension matches
     * operationType are stored, keyed by name. For example, operations "a.rsd","b.rsb" named
     * "A","B" store A→a.rsd for "rsd" and B→b.rsb for "rsb". With no operations, storage is left
     * untouched.
     */
    private void collectOperations(RequestContext request, String operationType, Hashtable storage) throws DataException
    {
        int operationsCount = request.countParam("ds:operation");
        int entitiesCount = request.countParam("ds:name");
        if (operationsCount == 0 || operationsCount == entitiesCount) {
            if (operationsCount > 0) {
                for (int i = 0; i < operationsCount; i++) {
                    String op = request.getParamAt("ds:operation",i);

                    if (!StringUtil.getExtension(op).equalsIgnoreCase("." + operationType)) continue;

                    storage.put(request.getParamAt("ds:name", i),op);
                }
            } 
        } else
             throw new DataException("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");
    }

    /**
     * Takes the first segment from Encoding.split, cuts it at "(" when it holds both parentheses,
     * then decodes it; e.g. "Customers('John')/Name" gives "Customers".
     */
    private String parseEntityName(String path) throws DataException
    {
        String[] parts = Encoding.split(path,"/",true, false);
        if (parts.length > 0) path = parts[0];

        int pos = path.indexOf('(');
        int posTo = path.indexOf(')');

        if (pos >= 0 && posTo >= 0) {
            path = path.substring(0,pos);
        }
        return StringListUtil.decode(path);
    }

    /**
     * Wraps a trimmed name in square brackets unless it already starts with "[" or ends with "]",
     * e.g. "Orders" gives "[Orders]" and "[Orders]" stays unchanged.
     */
    private String bracketName(String name) {
        name = name.trim();
        if (!name.startsWith("[") && !name.endsWith("]")) {
            return "[" + name + "]";
        }
        return name;
    }

    /**
     * Returns the key found between the first "(" and the last ")" of the first segment, or ""
     * when there is no such pair. A "Key=" prefix is dropped when its name matches keyColumn
     * ignoring case; then one pair of matching single or double quotes is stripped and the rest is
     * trimmed. For example, "Customers(Id='John')" with key "Id" gives "John".
     */
    private String extractKeyValue(String path, String keyColumn)
    {
        String[] parts = Encoding.split(path,"/",true, false);
        if (parts.length > 0) path = parts[0];
        // The +1 makes pos point past "(", so a missing "(" gives 0, and the check then relies on
        // posTo > pos.
        int pos = path.indexOf('(') + 1;
        int posTo = path.lastIndexOf(')');
        if (pos >= 0 && posTo >= 0 && posTo > pos) {
            String result = path.substring(pos, posTo);

            int keyPos = result.indexOf('=');
            if (keyPos > 0) {
                String candidate = result.substring(0, keyPos).trim();
                if (candidate.equalsIgnoreCase(keyColumn)) {
                    result = result.substring(keyPos+1);
                }
            }

            // The length test keeps a bare "''" (length 2) as two quote characters instead of
            // returning an empty key.
            if (result.length() > 2 && ((result.startsWith("'") && result.endsWith("'")) ||
                (result.startsWith("\"") && result.endsWith("\"")))) {
                result = result.substring(1,result.length()-1);
            }
            result = result.trim();
            return result;
        }
        return "";
    }

    /**
     * Emits one output record per entity (type "table") and one per action (type "action"), each
     * carrying the container name; the format set here selects the metadata writer.
     */
    private void writeMetadata() throws DataException
    {
        // ?@sharepoint: each entity set as a SharePoint external content type (ODataSchemaWriter), which names the app
        // (the container) and the service (the address of the model script)
        String link = null;
        // Any format other than the alternative one checked here is replaced with "dsmetadata".
        // For that alternative, link is the request URL cut back to just after the service path: a
        // 30-character URL with a 10-character path info keeps its first 21 characters, ending
        // with the first character of the path info.
        if (!"sharepoint".equals(session.getState().format)) session.getState().format = "dsmetadata";
        else if (HttpContext.current() != null) {
            link = HttpContext.current().getRequest().getUrl();
            link = link.substring(0, link.length() - HttpContext.current().getRequest().getPathInfo().length() + 1);
        }

        // Hashtable enumeration order is unspecified, so entity records may come out in any order.
        Enumeration entries = tables.keys();

        while (entries.hasMoreElements()) {
            String name = (String)entries.nextElement();
            String operation = (String)tables.get(name);
            

            // Each script is described by rsbGetInfo. Its fields become numbered column entries
            // (cname#, cdatatype# and the rest), with the alias preferred over the base name.
            SchemaRow info = context.newRow();
            info.put("name",operation);
            
            ResultInfo rsbInfo = new ResultInfo();
             ((RssSession)context).call("rsbGetInfo",info,rsbInfo,context.newRow());
 
             context.getOutput().putAttr("odata:container",descriptor);
             context.putValue("odata:table",name);
             if (link != null) { context.putValue("odata:appname",descriptor); context.putValue("odata:link",link); }

             for (int i = 0; i < rsbInfo.fields.size(); i++) {
                 FieldInfo field = (FieldInfo)rsbInfo.fields.elementAt(i);

                 String fieldName = StringUtil.isEmpty(field.alias)?field.name:field.alias;

                 context.putValue("odata:cname#",fieldName);
                 context.putValue("odata:cdescription#",field.description);
                 context.putValue("odata:cdatatype#",field.dataType);
                 context.putValue("odata:csize#",field.size);
                 context.putValue("odata:iskey#",field.isKey);
                 // Each key field also sets odata:cprimaryKey to its published name.
                 if (StringUtil.parseBool(field.isKey, false)) context.putValue("odata:cprimaryKey",fieldName);
             }

             context.putValue("odata:type","table");

             // nextRecord closes this entity's record, so the next iteration starts a fresh one.
             context.nextRecord();
        }

        entries = actions.keys();
        while (entries.hasMoreElements()) {
            String name = (String)entries.nextElement();
            String operation = (String)actions.get(name);

            
            // Each action is described by calling its own script with an @info row; the parameters
            // it reports become the pname# entries.
            SchemaRow info = context.newRow();
            info.put("@info","1");

            ResultInfo rsbInfo = new ResultInfo();
            ((RssSession)context).call(operation,info,rsbInfo);

            context.getOutput().putAttr("odata:container",descriptor);
            context.putValue("odata:action",name);

            for (int i = 0; i < rsbInfo.parameters.size(); i++) {
                ActionParamInfo param = (ActionParamInfo)rsbInfo.parameters.elementAt(i);

                context.putValue("odata:pname#",param.name);
                context.putValue("odata:pdescription#",param.description);
                context.putValue("odata:prequired#",param.required);
                context.putValue("odata:pmode#",param.mode);
                context.putValue("odata:pdefault#",param.defaultValue);
            }

            context.putValue("odata:type","action");

            context.nextRecord();
        }
    }

    // Calls the file for the retrieved entity and executes it.
    private void runEntity(String baseOrAlias) throws DataException 
    {
       // A null source means no value is collected from the script's output.
       runEntityWith(baseOrAlias, (ProfileSource)null);
    }

    /**
     * Resolves the script for baseOrAlias through tables and invokes it with params as the current
     * item; an unknown key raises the same undefined-entity error as execute. A given source is
     * wrapped in an EventForwarder and passed to the invocation, which is how countRows and
     * runQuery receive a single value.
     */
    private void runEntityWith(String baseOrAlias, ProfileSource source) throws DataException 
    {
        // Resolve and execute the file
        String tableName = baseOrAlias;
        if (tables.containsKey(baseOrAlias)) {
            String fileName = (String)tables.get(baseOrAlias);
            if (fileName.endsWith(".rsb") || fileName.endsWith(".rsd")) 
                  fileName = StringListUtil.resolveFile(session,fileName);

            session.invoke(fileName,null, source != null ? new EventForwarder(source) : null, null, params);
        } else {
            throw new DataException("Entity was not defined.","The entity to be executed is not defined.");
        }
    }

    private String countRows(String baseOrAlias, String filter, RsbItem connection, boolean inHeader) throws DataException 
    {
        String query = "SELECT COUNT(*) AS [RowCount] FROM " + bracketName(baseOrAlias);
        
        if (!StringUtil.isEmpty(filter)) {
            query += " WHERE " + filter;
        }   
        connection.setAttrChecked("select", "COUNT(*) AS [RowCount]");
        connection.setAttrChecked("query", query);
        connection.setAttrChecked("buildquery", "false");
        connection.setAttrChecked("connection", context.getParam("ds:connection"));

        ResultHolder result = new ResultHolder();

        runEntityWith(baseOrAlias, result);

        // Afterwards select is restored to the $select value and buildquery is cleared.
        // buildSelect calls this method midway, so the query it builds next must not inherit the
        // COUNT settings; the query attribute itself is overwritten later by runQuery.
        connection.setAttrChecked("select", params.getFirstValue("odata:select",true));
        connection.setAttrChecked("buildquery", (String)null);

        String count = result.value;
        
        if (inHeader) {
            // The "null" format is set before the count is written directly to the output stream;
            // a missing stream or an empty count writes nothing.
            session.getState().format = "null";
            try {
                if (session.outputStream != null && !StringUtil.isEmpty(count)) {
                    RssFeedWriter.setContentType(session, "text/plain;charset=utf-8");
                    session.outputStream.write(StringUtil.toBytes(count) );
                    session.outputStream.flush();
                }
            } 
            catch (Exception e) {
                throw new DataException("rsb:dataservices", "Failed to write to the response because of the following error: " + ExtensionException.describe(e));
            }
        }

        return count;
    }

    /**
     * Sets up the SELECT for a GET or cache request and invokes the entity script. ds:query, when
     * given, is used verbatim; otherwise buildSelect produces the query. A property path such as
     * "Orders(5)/Total" selects one column of one row and writes that single value here, as raw
     * text for "/$value" or as a typed XML or JSON element.
     */
    private void runQuery(String baseOrAlias, RsbItem connection, String keyColumn, String path) throws DataException 
    {
        StringBuffer query = null;
        String serverPagingSize = params.getFirstValue("odata:serverpagingsize", true);
        if(serverPagingSize != null)
            connection.setAttrChecked("serverpagingsize", serverPagingSize);

        ResultValue result = null;
        boolean rawValue = false;
        if (!StringUtil.isEmpty(context.getParam("ds:query"))) {
            connection.setAttrChecked("buildquery", "false");
            // The query may reference columns by alias so we instruct it
            // to not normalize them but pass the query as is.
            connection.setAttrChecked("connection:querypassthrough", "true");
            connection.setAttrChecked("connection:normalizequery", "false");

            query = new StringBuffer(context.getParam("ds:query"));
        } else {
            String[] navDomains = StringUtil.splitChar(path,true,'/');
            if (navDomains.length > 1) {
                 // A property request needs a key, so "Orders/Total" raises Invalid URI.
                 if (StringUtil.isEmpty(extractKeyValue(path, keyColumn)))  throw new DataException("DataServices","Invalid URI.");
                 session.getState().format = "null";
                 params.putAttr("odata:select",navDomains[1]);
                 result = new ResultValue();
                 // The segment is matched against columnAliases by base name or alias. A column
                 // the entity lacks ends the request with 404 before any query is built.
                 result.column = navDomains[1];
                 // a property the entity set does not have is no resource (its query would name an unknown column)
                 if (!columnAliases.containsKey(result.column.toLowerCase()) && !columnAliases.containsValue(result.column.toLowerCase())) { HttpContext.current().getResponse().setStatusCode(404); return; }
                 // A third segment of "$value", in any case, asks for the bare value without an
                 // XML or JSON wrapper.
                 if (navDomains.length > 2 && navDomains[2].toLowerCase().equals("$value")) rawValue = true;
            }

            query = buildSelect(baseOrAlias, connection, keyColumn, path);
        }

        connection.setAttrChecked("cacheoptions", context.getParam("ds:cacheoptions"));
        // The final query text replaces any COUNT query that countRows left in the connection's
        // query attribute.
        connection.setAttrChecked("query", query.toString());

        runEntityWith(baseOrAlias, result);

        // result is set only for a property request. An empty value writes nothing, and a null
        // value (no row) sets 404.
        if (result != null) {
            try {
                if (session.outputStream != null && !StringUtil.isEmpty(result.value)) {
                    if (rawValue) {
                        RssFeedWriter.setContentType(session, "text/plain;charset=utf-8");
                        session.outputStream.write(StringUtil.toBytes(result.value) );
                        session.outputStream.flush();
                    } else {
                        String fieldType = "string";
                        String fieldName = result.column;
                        String fieldValue = result.value;
                        // The column's data type is looked up in info by base name and falls back
                        // to string; toEdmType then maps it, e.g. "int" gives Edm.Int32.
                        for (int i = 0; i < info.fields.size(); i++) {
                            FieldInfo field = (FieldInfo)info.fields.get(i);
                            if (fieldName.equalsIgnoreCase(field.name)) {
                                fieldType = field.dataType;
                                break;
                            }
                        }
                        fieldType = toEdmType(fieldType);
                        
                        StringBuffer queryResult = new StringBuffer();
                        // JSON output is an object whose odata.metadata names the Edm type and
                        // whose value holds the escaped value. XML output is a single element
                        // named after the column, with m:type set.
                        if(jsonFormat){
                            queryResult.append("{\"odata.metadata\":\"http://services.odata.org/V3/OData/OData.svc/$metadata#"+fieldType+"\"," +
                                        "\"value\":\""+ JsonUtil.escapeJson(fieldValue) + "\"}");
                        }else {
                 
                            queryResult.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                            queryResult.append("<d:" + fieldName);
                            queryResult.append(" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
                            queryResult.append(" m:type=\""+fieldType+"\">");
                            queryResult.append(StringListUtil.escapeXml(fieldValue));
                            queryResult.append("</d:" + fieldName + ">");
                        }
                        RssFeedWriter.setContentType(session, jsonFormat ? JsonUtil.contentType + ";charset=utf-8" : "application/xml;charset=utf-8");
                        session.outputStream.write(StringUtil.toBytes(queryResult.toString()));
                        session.outputStream.flush();
                    }
                } else {
                    if(result.value == null){
                        HttpContext.current().getResponse().setStatusCode(404);
                    }
                }
            } 
            catch (Exception e) {
                // Any write failure is rethrown as a DataException whose message describes the
                // cause.
                throw new DataException("rsb:dataservices", "Failed to write to the response because of the following error: " + ExtensionException.describe(e));
            }
        }
    }

    private void insertEntity(String baseOrAlias, RsbItem connection) throws DataException 
    {
        RsbItem postData = session.getItem("_postdata");
        StringBuffer fields = new StringBuffer();
        StringBuffer values = new StringBuffer();

        FieldInfo field;
        Vector k = postData.findAll("*");
        String fieldName = "";
        for (int i = 0; i < k.size(); i++) {
            String lcValue = ((String)k.get(i)).toLowerCase();
            if (lcValue.indexOf("atom:") >= 0 || lcValue.indexOf('@') >= 0) continue;
          
            fieldName = (String)k.get(i);

            field = null;

            String fieldAlias = fieldName;
            for (int j = 0; j < info.fields.size(); j++) {
                if (((FieldInfo)info.fields.get(j)).name.equalsIgnoreCase(fieldAlias)) {
                    field = (FieldInfo)info.fields.get(j);
                    break;
                }
            }

            if (field == null || StringUtil.parseBool(field.hidden, false)) continue;
            if (fields.length() > 0) {
                fields.append(",");
            }

            // With aliases off, a posted name that equals some alias is written as that alias's
            // base column.
            if (!aliasesEnabled && columnAliases.containsValue(fieldName.toLowerCase())) {
                Enumeration aliases = columnAliases.keys();
                while (aliases.hasMoreElements()) {
                     String baseName = (String)aliases.nextElement();
                    String columnAlias = (String)columnAliases.get(baseName);
                    if (fieldName.toLowerCase().equals(columnAlias)) {
                        fields.append(baseName);
                        fieldAlias = baseName;
                        break;
                    }
                }
            } else {
                fields.append(fieldName);
            }

            if (values.length() > 0) values.append(",");

            values.append(paramName(i));
    
            String val = postData.getAttrValue((String)k.get(i));
            // Each parameter is added as a name, value and type triple. The name "p"+i pairs with
            // the "@p"+i placeholder, and the type falls back to string.
            connection.setAttrChecked("paramname#", "p" + i);
            connection.setAttrChecked("paramvalue#", val);
            connection.setAttrChecked("paramtype#", StringUtil.orDefault(field.dataType,"string"));
        }
        connection.setAttrChecked("query", "INSERT INTO " + bracketName(baseOrAlias) + " (" + fields.toString() + ") VALUES (" + values.toString() +")");
        runEntity(baseOrAlias);
    }
    
    private void updateEntity(String baseOrAlias, RsbItem connection, String keyColumn, String path) throws DataException 
    {
        String keyValue = extractKeyValue(path, keyColumn);
        RsbItem postData = session.getItem("_postdata");
        StringBuffer query = new StringBuffer();
        FieldInfo field;

        String[] navDomains = StringUtil.splitChar(path,true,'/');
        // For "People(7)/Name/$value" the raw request body becomes the Name attribute of
        // "_postdata", so a single property is updated. Any third segment other than $value raises
        // Invalid URI.
        if (navDomains.length > 2) {
            if (!navDomains[2].toLowerCase().equals("$value")) throw new DataException("DataServices","Invalid URI.");
            else {
                postData.setAttrChecked(navDomains[1],session.getCurrentItem().getAttrValue("odata:postdata"));
            }
        }

        Vector k = postData.findAll("*");
        String fieldName = "";
        for (int i = 0; i < k.size(); i++) {
             String lcValue = ((String)k.get(i)).toLowerCase();
            if (lcValue.indexOf("atom:") >= 0 || lcValue.indexOf('@') >= 0 ) continue;

            if (!lcValue.equals(keyColumn.toLowerCase())) {
                fieldName = (String)k.get(i);
            } else continue;

            field = null;
            for (int j = 0; j < this.info.fields.size(); j++) {
                if (((FieldInfo)this.info.fields.get(j)).name.equalsIgnoreCase(fieldName)) {
                    field = (FieldInfo)this.info.fields.get(j);
                    break;
                }
            }
            if (field == null || StringUtil.parseBool(field.hidden, false)) continue;
            if (query.length() > 0) query.append(",");
            if (!aliasesEnabled && columnAliases.containsValue(fieldName.toLowerCase())) {
                Enumeration aliases = columnAliases.keys();
                while (aliases.hasMoreElements()) {
                    String baseName = (String)aliases.nextElement();
                    String columnAlias = (String)columnAliases.get(baseName);
                    if (fieldName.toLowerCase().equals(columnAlias.toLowerCase())) {
                        query.append(baseName + "=" + paramName(i));
                        break;
                    }
                }
            } else {
                query.append(fieldName + "=" + paramName(i));
            }

            String val = postData.getAttrValue(fieldName);
            connection.setAttrChecked("paramname#", "p" + i);
            connection.setAttrChecked("paramvalue#", val);
            connection.setAttrChecked("paramtype#", StringUtil.orDefault(field.dataType,"string"));
        }

        // The key parameter is added after the SET parameters and is always typed as string.
        connection.setAttrChecked("paramname#", "id");
        connection.setAttrChecked("paramvalue#", keyValue);
        connection.setAttrChecked("paramtype#", "string");

        connection.setAttrChecked("query", "UPDATE " + bracketName(baseOrAlias) + " SET " + query.toString() + " WHERE " +  keyColumn + "=" + idParam("id"));

        runEntity(baseOrAlias);
    }

    private void deleteEntity(String baseOrAlias, RsbItem connection, String keyColumn, String keyValue) throws DataException 
    {
        connection.setAttrChecked("paramname#", "id");
        connection.setAttrChecked("paramvalue#", keyValue);
        connection.setAttrChecked("paramtype#", "string");

        connection.setAttrChecked("query", "DELETE FROM " + bracketName(baseOrAlias) + " WHERE " +  keyColumn + "=" + idParam("id"));

        runEntity(baseOrAlias);
    }

    /**
     * Runs an .rsb action. It sets the action output format, copies each attribute parsed from
     * json:postdata into the call row, and calls the script named by baseOrAlias, which here is
     * the resolved operation rather than an entity. Without json:postdata the action gets an empty
     * row.
     */
    private void invokeAction(String baseOrAlias, boolean jsonFormat) throws DataException
    {
        if (jsonFormat){
            session.getState().format = "odata_action_json";
        } else {
            session.getState().format = "odata_action";
        }
        SchemaRow callParams = context.newRow();
        String postdata = params.getFirstValue("json:postdata",true);
        if (!StringUtil.isEmpty(postdata))
        {
            RsbItem postItem = session.createItem();
            StringListUtil.fillRow(session, postItem, params.getFirstValue("json:postdata",true), true);
        
            Vector keys = postItem.findAll("*");
            for (int i = 0; i < keys.size(); i++){
                String key = (String) keys.get(i);
                callParams.put(key, postItem.getAttrValue(key));
            }
        }
        ((RssSession)context).call(baseOrAlias,callParams);            
    }

    /**
     * Produces the service root listing. Under the "rss" format each modelled script is run in
     * turn. Otherwise the default-listing format, JSON or not, is set and runDefault is called per
     * entity; any DataException is rethrown under the rsb:dataservices code with its message kept.
     * Hashtable order leaves the entity order unspecified.
     */
    private void runDefaults(boolean jsonFormat) throws DataException
    {
        if (session.getState().format != null && session.getState().format.equals("rss")) {
            Enumeration entries = tables.keys();
            while (entries.hasMoreElements()) {
                String alias = (String)entries.nextElement();
                String fileName = (String)tables.get(alias);
                StringListUtil.runFile(StringListUtil.resolveFile(session,fileName),context, true);
            }
        } else {
            session.getState().format = jsonFormat ? "dsdefault_json" : "dsdefault";
            Enumeration entries = tables.keys();
            while (entries.hasMoreElements()) {
                String alias = (String)entries.nextElement();
                String fileName = (String)tables.get(alias);
                
                try
                {
                    context.runDefault(alias,fileName);
                }
                catch (DataException e)
                {
                    throw new DataException("rsb:dataservices", e.getMessage());
                }
            }
        }
    }

    /**
     * Assembles the SELECT for the entity set: a column list from $select or all columns, a WHERE
     * from the path key or $filter, then $inlinecount, $orderby and a LIMIT from $top/$skip.
     * Option values come from the item first and the request parameter second, and each is also
     * copied onto the connection for the script.
     */
    private StringBuffer buildSelect(String baseOrAlias, RsbItem connection, String keyColumn, String path) throws DataException
    {
        StringBuffer query = new StringBuffer();
        query.append("SELECT ");

        String select = params.getFirstValue("odata:select",true);
        if (select == null || select.length() == 0) select = context.getParam("odata:select");
        connection.setAttrChecked("select", select);

        // No $select, or "*", lists every column in columnAliases: the base name when it has no
        // alias, the alias when aliases are on, and "base AS alias" otherwise. For example,
        // {name:"", first:"fn"} with aliases off gives "name,first AS fn", in Hashtable order.
        if (select == null || select.length() <= 0 || select.trim().equals("*")) {
            params.removeAttr("odata:select");
            Enumeration aliases = columnAliases.keys();
            while (aliases.hasMoreElements()) {
                 String baseName = (String)aliases.nextElement();
                 String columnAlias = (String)columnAliases.get(baseName);
                if (StringUtil.isEmpty(columnAlias) ) query.append(baseName);
                else {
                    if (aliasesEnabled)
                        query.append(columnAlias);
                    else
                        query.append(baseName + " AS " + columnAlias);
                }
                if (aliases.hasMoreElements()) {
                     query.append(",");
                }
            }
        } else {
            boolean foundKey = false;
            final boolean sepOk = true, sepNo = false;
    
            // Check the select string to make sure there is no syntax error
            boolean state = sepOk;
            // Validates the raw $select as comma-separated items, each a quoted string (with '' as
            // an escaped quote) or a run of characters up to the next comma or quote. A stray
            // character where a comma is expected raises an error: "Name,,Age" fails at position
            // 5, and "'ab" raises Unbalanced quotes.
            for (int i = 0; i < select.length(); i++) {
                char c = select.charAt(i);
                if (c == '\'' && state == sepOk) {
                    for (int j = i+1; j < select.length(); j++) {
                        if (select.charAt(j) != '\'') {
                            if (j == select.length() - 1)
                                throw new DataException("rsb:dataservices", "Unbalanced quotes at the index " + i);
                        } else {
                            char nextC = ' ';
                            if (j < select.length() - 1) nextC = select.charAt(j+1);
                            if (nextC != '\'') {
                                i = j;
                                break;
                            } else {
                                j++;
                            }
                        }
                    }
                    state = sepNo;
                } else {
                    if ((c != ' ' && c != ',') && state == sepOk) {
                        for (int j = i+1; j < select.length(); j++) {
                            char nextC = select.charAt(j);
                            if (nextC == ',' || nextC == '\'')
                                break;
                            else {
                                i = j;
                            }
                        }
                        state = sepNo;
                    } else if (c == ',' && state == sepNo) {
                        state = sepOk;
                    } else if (c != ' ') {
                        throw new DataException("rsb:dataservices", "Syntax error '" + c + "' at position " + i + ".");
                    }
                }
            }
            
            // Tokens are lowercased, so column names reach SQL in lower case. With aliases off an
            // alias becomes "base AS alias"; any other token must be a known column.
            String[] tokens = StringUtil.splitChar(select.toLowerCase(),true,',');

            for (int i = 0; i < tokens.length; i++) {
                if (i != 0) query.append(",");
                if (!aliasesEnabled && columnAliases.containsValue(tokens[i].toLowerCase())) {
                    Enumeration aliases = columnAliases.keys();
                    while (aliases.hasMoreElements()) {
                         String baseName = (String)aliases.nextElement();
                        String columnAlias = (String)columnAliases.get(baseName);
                        if (tokens[i].toLowerCase().equals(columnAlias)) {
                            query.append(baseName).append(" AS ").append(columnAlias);
                            break;
                        }
                    }
                } else {
                    if (!isKnownColumn(tokens[i])) throw new DataException("rsb:dataservices", "Unknown column '" + tokens[i] + "' in $select.");
                    query.append(tokens[i]);
                }

                if (matchesName(keyColumn.toLowerCase(), tokens[i])) {
                    foundKey = true;
                }
            }

            // The key column is appended when missing, so it is always selected; e.g. $select=name
            // with key Id gives "SELECT name,Id".
            if (!foundKey) query.append(",").append(keyColumn);
        }

        query.append(" FROM " + bracketName(baseOrAlias));

        String id = extractKeyValue(path, keyColumn);

        // A key in the path restricts the query to one row through the @id parameter and sets an
        // equivalent "key eq 'value'" filter attribute. In that case $filter, $orderby, $top and
        // $skip are not applied.
        if (id.length() > 0) {
            connection.setAttrChecked("filter", keyColumn + " eq '" + id + "'");

            connection.setAttrChecked("paramname#", "id");
            connection.setAttrChecked("paramvalue#", id);
            connection.setAttrChecked("paramtype#", "string");

            query.append(" WHERE " +  keyColumn + "=" + idParam("id"));


        } else {
            // First build the filter (add the where clause)
            String filter = params.getFirstValue("odata:filter",true);
            if (filter == null || filter.length() == 0) filter = context.getParam("odata:filter");
            connection.setAttrChecked("filter", filter);

            StringBuffer whereClause = buildFilter(connection, filter);
            if (whereClause.length() > 0) query.append(" WHERE " + whereClause.toString());

            // allpages counts with the same WHERE text, and buildFilter has already put its @p
            // parameters on the connection, so the count and the query match the same rows. "none"
            // does nothing, and any other value raises an error.
            String inlineCount = params.getFirstValue("odata:inlinecount", true);
          
            connection.setAttrChecked("inlinecount", inlineCount);
            if(inlineCount != null) {
                if(inlineCount.equals("allpages")) {
                    String cnt = countRows(baseOrAlias, whereClause.toString(), connection, false);
                    params.putAttr("odata:count",cnt);
                } else if (!inlineCount.equals("none")) {
                     throw new DataException("rsb:dataservices", "Unknown $inlinecount option, only \"allpages\" and \"none\" are supported");
                }
            }
            
            // Add sorting (order by clause)
            String sortBy = params.getFirstValue("odata:orderby",true);
            if (StringUtil.isEmpty(sortBy)) sortBy = context.getParam("odata:orderby");
            // With aliases on and no $orderby, rows are ordered by the key column.
            if (StringUtil.isEmpty(sortBy) && aliasesEnabled) sortBy = keyColumn;
            connection.setAttrChecked("orderby", sortBy);
            if (!StringUtil.isEmpty(sortBy)) {
                // isSafeOrderBy accepts only known columns, each with an optional asc or desc.
                // With aliases off and an alias as the first word, that alias is replaced by its
                // base column and the remaining words are appended, so "fn desc" becomes "ORDER BY
                // first desc". Otherwise the text goes in unchanged.
                if (!isSafeOrderBy(sortBy)) throw new DataException("rsb:dataservices", "Invalid $orderby option.");
                String[] splitedParams = StringUtil.splitChar(sortBy.toLowerCase(),true,' ');
                String column = splitedParams[0];
                
                if (!aliasesEnabled && columnAliases.containsValue(column.toLowerCase())) {
                    Enumeration aliases = columnAliases.keys();
                    while (aliases.hasMoreElements()) {
                         String baseName = (String)aliases.nextElement();
                        String columnAlias = (String)columnAliases.get(baseName);
                        if (column.toLowerCase().equals(columnAlias)) {
                            column = baseName;
                            query.append(" ORDER BY " + column);
                            for (int cnt = 1; cnt < splitedParams.length; cnt++) {
                                query.append(" ").append(splitedParams[cnt]);
                            }
                            break;
                        }
                    }
                } else {
                    query.append(" ORDER BY " + sortBy);
                }
            }

            String top = params.getFirstValue("odata:top",true);
            if (top == null || top.length() == 0) top = context.getParam("odata:top");
            connection.setAttrChecked("top", top);

            String skip = params.getFirstValue("odata:skip",true);
            if (skip == null || skip.length() == 0) skip = context.getParam("odata:skip");
            connection.setAttrChecked("skip", skip);

            // $top and $skip become " LIMIT skip, take", e.g. $top=10 and $skip=20 give " LIMIT
            // 20, 10". Non-numeric values make Integer.parseInt throw NumberFormatException.
            if (top != null && top.length() > 0) {
                int take = Integer.parseInt(top);
                if (skip != null && skip.length() > 0) {
                    int skipValue = Integer.parseInt(skip);
                    query.append(" LIMIT " + skipValue + ", " + take);
                } else {
                    query.append(" LIMIT " + take);
                }
            } else if (skip != null && skip.length() > 0) {
                // $skip alone is limited by the server page size when one is set, e.g. $skip=20
                // with size 50 gives " LIMIT 20, 50".
                int serverPagingSize = StringUtil.parseInt(params.getFirstValue("odata:serverpagingsize", true), 0);
                if(serverPagingSize > 0) {
                    int skipValue = Integer.parseInt(skip);
                    int limit = serverPagingSize;
                    query.append(" LIMIT " + skipValue + ", " + limit);
                } else {
                    // Without $top or server paging, return all rows after the $skip.
                    String rowCount = countRows(baseOrAlias, null, connection, false);
                    // Without a page size the whole table is counted and the remainder taken, e.g.
                    // 100 rows and $skip=20 give " LIMIT 20, 80"; an empty count adds no LIMIT.
                    if (!StringUtil.isEmpty(rowCount)) {
                        int skipValue = Integer.parseInt(skip);
                        int limit = Integer.parseInt(rowCount) - skipValue;
                        query.append(" LIMIT " + skipValue + ", " + limit);
                    }
                }
            }
        }
        return query;
    }

    /**
     * Translates an OData $filter into a SQL condition, binding every literal as a numbered string
     * parameter (p0, p1 and so on) on the connection. A null or empty filter returns an empty
     * buffer.
     */
    private StringBuffer buildFilter(RsbItem connection, String filter) throws DataException
    {
        StringBuffer query = new StringBuffer();

        if (filter != null && filter.length() > 0) {

            // Split the filter into tokens.
            Vector tokens = new Vector();
            // Parentheses and commas are single tokens. A quoted literal is one token including
            // its quotes, with '' kept doubled, and any other run of characters ends at a space,
            // parenthesis, comma or quote. For example, "substringof('ab',Name) eq true" gives
            // substringof ( 'ab' , Name ) eq true.
            for (int i = 0; i < filter.length(); i++) {
                char c = filter.charAt(i);
                if (c == '(') {
                    tokens.add("(");
                } else if (c == ')') {
                    tokens.add(")");
                } else if (c == ',') {
                    tokens.add(",");
                } else if (c == '\'') {
                    StringBuffer token = new StringBuffer();
                    token.append(c);
                    for (int j = i+1; j < filter.length(); j++) {
                        char d = filter.charAt(j);
                        token.append(d);
                        if (d != '\'') {
                            // A quote with no closing partner raises Unbalanced quotes, naming the
                            // index of the opening quote.
                            if (j == filter.length() - 1)
                                throw new DataException("rsb:dataservices", "Unbalanced quotes at the index " + i);
                        } else {
                            char nextD = ' ';
                            if (j < filter.length() - 1) nextD = filter.charAt(j+1);
                            if (nextD != '\'') {
                                tokens.add(token.toString());
                                i = j;
                                break;
                            } else {
                                token.append(nextD);
                                j++;
                            }
                        }
                    }
                } else if (c != ' ') {
                    StringBuffer token = new StringBuffer();
                    for (int j = i; j < filter.length(); j++) {
                        char d = filter.charAt(j);
                        if (d == ' ' || d == '(' || d == ')' || d == ',' || d == '\'') {
                           tokens.add(token.toString());
                           i = j - 1;
                           break;
                        } else {
                            token.append(d);
                            if (j == filter.length() - 1) {
                                tokens.add(token.toString());
                                i = j;
                                break;
                            }
                        }
                    }
                }
            }

            // The state says what the next word must be: sepOne a column or function name,
            // sepThree an operator, sepTwo a value. "(" and "," move sepThree to sepTwo and any
            // other state to sepOne, while ")" sets sepThree. For example, "Price gt 5" yields
            // "Price > @p0" with p0 = "5".
            int paramIndex = 0;
            final int sepThree = 0, sepOne = 1, sepTwo = 2, sepMagic = 3;
            int state = sepOne; 
            String pname = "";
            // foundFunction marks an open substringof, endswith or startswith call. Its
            // parentheses and commas are not written, its value is held in pname, and the
            // following eq or ne with true or false emits LIKE or NOT LIKE.
            boolean foundFunction = false;
            // magicSep records where the % wildcards go: on both sides for substringof, in front
            // for endswith, and behind for startswith.
            int magicSep = sepMagic;
            for (int i = 0; i < tokens.size(); i++) {
                String param = (String)tokens.get(i);
                if (param.equals("(") || param.equals(")") || param.equals(",")) {
                    if (!foundFunction) query.append(param);
                    if (param.equals("(") || param.equals(",")) {
                        if (state == sepThree) {
                            state = sepTwo;
                        } else {
                            state = sepOne;
                        }
                    } else if (param.equals(")")) {
                        state = sepThree;
                    }
                } else  {
                    if (state == sepThree) {
                        String tmp = param.toLowerCase();
                        // eq null and ne null become IS NULL and IS NOT NULL and consume the null
                        // token. After a function, eq true gives LIKE and eq false gives NOT LIKE,
                        // and ne gives the reverse.
                        if (tmp.equals("eq")) {
                            String s = "";
                            if (i < tokens.size() - 1) {
                                s = ((String)tokens.get(i+1)).toLowerCase();
                            }
                            if (foundFunction) {
                                if (s.equals("true")) {
                                    query.append(" LIKE " + pname);
                                } else if (s.equals("false")) {
                                    query.append(" NOT LIKE " + pname);
                                }
                                foundFunction = false;
                                state = sepThree;
                                i++;
                            } else {
                                if (s.equals("null")) {
                                    query.append(" IS NULL");
                                    state = sepThree;
                                    i++;
                                } else {
                                    query.append(" = ");
                                    state = sepTwo;
                                }
                            }
                        } else if (tmp.equals("ne")) {
                            String s = "";
                            if (i < tokens.size() - 1) {
                                s = ((String)tokens.get(i+1)).toLowerCase();
                            }
                            if (foundFunction) {
                                if (s.equals("true")) {
                                    query.append(" NOT LIKE " + pname);
                                } else if (s.equals("false")) {
                                    query.append(" LIKE " + pname);
                                }
                                foundFunction = false;
                                state = sepThree;
                                i++;
                            } else {
                                if (s.equals("null")) {
                                    query.append(" IS NOT NULL");
                                    state = sepThree;
                                    i++;
                                } else {
                                    query.append(" <> ");
                                    state = sepTwo;
                                }
                            }
                        } else if (tmp.equals("gt")) {
                            query.append(" > ");
                            state = sepTwo;
                        } else if (tmp.equals("ge")) {
                            query.append(" >= ");
                            state = sepTwo;
                        } else if (tmp.equals("lt")) {
                            query.append(" < ");
                            state = sepTwo;
                        } else if (tmp.equals("le")) {
                            query.append(" <= ");
                            state = sepTwo;
                        } else if (tmp.equals("and")) {
                            query.append(" AND ");
                            state = sepOne;
                        } else if (tmp.equals("or")) {
                            query.append(" OR ");
                            state = sepOne;
                        } else {
                            throw new DataException("rsb:dataservices", "Unsupported operator: " + param);
                        }
                    } else if (state == sepOne) {
                        // With aliases off, an alias is written as its base column.
                        if (!aliasesEnabled && (columnAliases.containsValue(param.toLowerCase()))) {
                            Enumeration aliases = columnAliases.keys();
                            while (aliases.hasMoreElements()) {
                                 String baseName = (String)aliases.nextElement();
                                String columnAlias = (String)columnAliases.get(baseName);
                                if (param.toLowerCase().equals(columnAlias)) {
                                    query.append(baseName);
                                    break;
                                }
                            }
                            state = sepThree;
                        } else {
                         if (foundFunction) {
                                if (!isKnownColumn(param)) throw new DataException("rsb:dataservices", "Unknown column '" + param + "' in $filter.");
                                query.append(param);
                                state = sepThree;
                            } else {
                                // substringof takes the value first, so the state jumps to
                                // sepThree and the following "(" turns it into sepTwo; endswith
                                // and startswith take the column first. For example,
                                // "substringof('ab',Name) eq true" yields "Name LIKE @p0" with p0
                                // = "%ab%".
                                if (param.equalsIgnoreCase("substringof")) {
                                    foundFunction = true;
                                    magicSep = sepMagic;
                                    state = sepThree;
                                }
                                else if (param.equalsIgnoreCase("endswith")) {
                                    foundFunction = true;
                                    magicSep = sepOne;
                                    state = sepOne;
                                }
                                else if (param.equalsIgnoreCase("startswith")) {
                                    foundFunction = true;
                                    magicSep = sepTwo;
                                    state = sepOne;
                                }
                                else {
                                    if (!isKnownColumn(param)) throw new DataException("rsb:dataservices", "Unknown column '" + param + "' in $filter.");
                                    query.append(param);
                                    state = sepThree;
                                }
                            }
                        }
                    } else if (state == sepTwo) {
                        String s = "";
                        if (i < tokens.size() - 1) {
                            s = (String)tokens.get(i+1);
                        }
                        // A word is bound as a value unless it is unquoted and followed by "(". In
                        // that case it is a function name, which must be a single \w+ word and is
                        // written as is.
                        if ((param.startsWith("'") || param.endsWith("'")) || !s.equals("(")) {
                            // datetime followed by a quoted literal is parsed by DateUtil and
                            // bound in yyyy-MM-dd'T'HH:mm:ss.SSS form, consuming the literal
                            // token.
                            if (param.equalsIgnoreCase("datetime") && (s.startsWith("'") && s.endsWith("'"))) {
                                s = s.substring(1, s.length() - 1);
                                DateUtil sw = DateUtil.parse(s, null);
                                param = sw.format("yyyy-MM-dd'T'HH:mm:ss.SSS");
                                i++;
                            }
                            // Quotes are stripped and doubled quotes unescaped, so 'it''s' is
                            // bound as it's.
                            if (param.startsWith("'") && param.endsWith("'")) {
                                param = param.substring(1, param.length() - 1);
                                param = param.replace("''", "\'");
                            }
                            // Inside a function the value is wrapped with % according to magicSep
                            // and only remembered. For example, endswith(Name,'x') eq true yields
                            // "Name LIKE @p0" with p0 = "%x".
                            if (foundFunction) {
                                pname = paramName(paramIndex);
                                if (magicSep == sepMagic) {
                                    param = "%" + param + "%";
                                }
                                else if (magicSep == sepOne) {
                                    param = "%" + param;
                                }
                                else if (magicSep == sepTwo) {
                                    param = param + "%";
                                }
                                state = sepOne;
                            } else {
                                query.append(paramName(paramIndex));
                                state = sepThree;
                            }
                            // paramIndex increments for each bound value, which keeps the "p"+n
                            // name aligned with the "@p"+n placeholder.
                            connection.setAttrChecked("paramname#", "p" + paramIndex);
                            connection.setAttrChecked("paramvalue#", param);
                            connection.setAttrChecked("paramtype#", "string");
                
                            paramIndex++;
                        } else {
                            if (!param.matches("\\w+")) throw new DataException("rsb:dataservices", "Unknown function '" + param + "' in $filter.");
                            query.append(param);
                            state = sepThree;
                        }
                    }
                }
            }
        }
        return query;
    }

    private static String paramName(int index)
    {
        return "@p" + index;
    }

    private static String idParam(String name) {
        return "@" + name;
    }

    /**
     * True when the name, with square brackets removed and lowercased, is a base column or an
     * alias in columnAliases, e.g. "[Name]" checks "name". Empty names are rejected.
     */
    private boolean isKnownColumn(String name) {
        String n = name.trim().replace("[", "").replace("]", "").toLowerCase();
        return n.length() > 0 && (columnAliases.containsKey(n) || columnAliases.containsValue(n));
    }

    /**
     * Accepts comma-separated items, each one column plus an optional asc or desc. "Name desc,
     * Age" passes, while "Name desc nulls" or an unknown column fails.
     */
    private boolean isSafeOrderBy(String sortBy) {
        String[] items = sortBy.split(",");
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split("\\s+");
            if (parts.length > 2 || !isKnownColumn(parts[0])) return false;
            if (parts.length == 2 && !parts[1].equalsIgnoreCase("asc") && !parts[1].equalsIgnoreCase("desc")) return false;
        }
        return true;
    }
    
    /**
     * Returns the ds:operation whose paired ds:name equals the entity, ignoring case. With no
     * match it falls back to StringUtil.baseName of the entity with ".rsd" appended, and an empty
     * entity gives "".
     */
    private static String resolveOperation(RequestContext request, String entityName) throws DataException
    {
        if (StringUtil.isEmpty(entityName)) return "";

        int opsCount = request.countParam("ds:operation");
        for (int i = 0; i < opsCount; i++) {
            String name = request.getParamAt("ds:name", i);
            if (!StringUtil.isEmpty(name) && entityName.equalsIgnoreCase(name)) {
                return request.getParamAt("ds:operation",i);
            }
        }
        return StringUtil.baseName(entityName) + ".rsd";
    }
    
    /**
     * Removes brackets and compares the last space-separated word with columnName, e.g. "first as
     * fn" compares "fn". Callers pass a lowercased column name.
     */
    private static boolean matchesName(String columnName, String param) {
        param = param.trim().replace("[", "").replace("]", "");
    
        int pos = param.lastIndexOf(' ');
        if (pos > 0 && pos < param.length())  param = param.substring(pos).trim();
        return param.equals(columnName);
    }
    
    /**
     * Maps a script data type to an Edm type name, ignoring case: string, date or datetime, int or
     * integer, bool or boolean, double and decimal. Null and any other type give Edm.String.
     */
    static String toEdmType(String type)
{
    if (type == null || type.toLowerCase().equals("string"))
    {
        return "Edm.String";
    }
    else if (type.toLowerCase().equals("datetime") || type.toLowerCase().equals("date"))
    {
        return "Edm.DateTime";
    }
    else if (type.toLowerCase().equals("int") || type.toLowerCase().equals("integer"))
    {
        return "Edm.Int32";
    }
    else if (type.toLowerCase().equals("bool") || type.toLowerCase().equals("boolean"))
    {
        return "Edm.Boolean";
    }
    else if (type.toLowerCase().equals("double"))
    {
        return "Edm.Double";
    }
    else if (type.toLowerCase().equals("decimal"))
    {
        return "Edm.Decimal";
    }
    else
    {
        return "Edm.String";  
    }
}
}
