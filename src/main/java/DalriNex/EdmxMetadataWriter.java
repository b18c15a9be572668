/*
 * Builds an OData EDMX metadata XML document from a stream of items and writes it to an output
 * stream in pieces. The schema header is written once, on the first writeItem or on finish. Each
 * item becomes either an entity type or a function import. Entity types, and the complex types
 * that function imports return, go into xmlBuffer, which is written and then emptied. EntitySet
 * and FunctionImport entries gather in containerContent until finish wraps them in the
 * EntityContainer and closes the document, so callers make their writeItem calls first and finish
 * last.
 */
package DalriNex;

import java.io.OutputStream;
import java.util.Vector;

public class EdmxMetadataWriter implements FeedWriter {
  
  private static String version = "1.0";
  private static String edmxNamespace = 
     "http://schemas.microsoft.com/ado/2007/06/edmx";
  private static String dataServicesNamespace = 
     "http://schemas.microsoft.com/ado/2007/08/dataservices";
  private static String metadataNamespace = 
     "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
  private static String edmNamespace = 
     "http://schemas.microsoft.com/ado/2007/05/edm";
  private static String indentUnit = "  ";
  /**
   * Nesting prefixes for the output, each adding one indentUnit, so indent5 is ten spaces.
   */
  private static String indent2 = indentUnit + indentUnit;
  private static String indent3 = indent2 + indentUnit;
  private static String indent4 = indent3 + indentUnit;
  private static String indent5 = indent4 + indentUnit;
 
  /**
   * HTTP status codes that handleError chooses between.
   */
  private static final int serverErrorStatus = 500;
  private static final int badRequestStatus = 400;

  /**
   * Holds output not yet written, and flushOutput replaces it with an empty buffer after each
   * write.
   */
  private StringBuffer xmlBuffer = new StringBuffer();
  /**
   * Set at the start of writeHeader, so the header is attempted only once even if building it
   * fails.
   */
  private boolean headerWritten = false;
  private boolean serverError = false;
  public OutputStream outputStream = null;

  /**
   * Item that supplies the container name, taken from the connection when the header is first
   * built.
   */
  private RsbItem metadata = null;
  /**
   * EntitySet and FunctionImport entries held back until finish, because they must sit inside the
   * EntityContainer after every EntityType.
   */
  private String containerContent = "";
  private String containerName = "";
  String prefix = "";
  DataException lastError;
    
  public EdmxMetadataWriter() {
    
  }

  /**
   * Builds the XML declaration and the opening Edmx, DataServices and Schema tags, and sets the
   * response Content-Type when the connection has an _httpheaders variable. The schema namespace
   * is "Internal" + container + "Schema", so container "Shop" gives InternalShopSchema. A
   * DataException is passed to handleError instead of being thrown.
   */
  private void writeHeader(Connection3 Connection)  {
    String s;
    headerWritten = true;
    s = "";
    try {
      if (metadata == null)
        metadata = Connection.getItem();
      
      if (Connection.getVariable("_httpheaders") != null)
        Connection.getVariable("_httpheaders").putAttr("Content-Type", 
            "application/xml;charset=utf-8");
     //<edmx:Edmx Version="1.0" xmlns:edmx="http://schemas.microsoft.com/ado/2007/06/edmx">
      containerName = metadata.getAttrValue("odata:container"); 
      // An absent or empty odata:container attribute falls back to a fixed default name.
      if (containerName == null || containerName.length() <= 0) {
        containerName = "RSSBusDB";
      }
      s += "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\r\n";
      s += "<edmx:Edmx Version=\"" +
         version + "\" xmlns:edmx=\"" + edmxNamespace + "\">\r\n";
      s += indentUnit + "<edmx:DataServices xmlns:m=\"" +
         metadataNamespace + "\" m:DataServiceVersion=\"2.0\">\r\n";
      s += indent2 + "<Schema Namespace=\"" + "Internal" +
         containerName + "Schema" + "\" xmlns:d=\"" + dataServicesNamespace 
         + "\" xmlns:m=\"" + metadataNamespace + "\" xmlns=\"" +
         edmNamespace + "\">\r\n";
      
      xmlBuffer.append(s);
    } 
    catch (DataException ex) {
      handleError(Connection, ex);
    }
  }

  /**
   * Writes the header first if no item came, which gives a schema with an empty container, then
   * closes all open elements and writes what is left.
   */
  public void finish(Connection3 Connection) throws DataException {
    if (headerWritten == false)
        writeHeader(Connection);

    xmlBuffer.append(indent3 + "<EntityContainer Name=\"" +  
    	containerName + "\" m:IsDefaultEntityContainer=\"true\">\r\n");
    xmlBuffer.append(containerContent); 
    xmlBuffer.append(indent3 + "</EntityContainer>\r\n");
    xmlBuffer.append(indent2 + "</Schema>\r\n");
    xmlBuffer.append(indentUnit + "</edmx:DataServices>\r\n</edmx:Edmx>\r\n");    
    
    flushOutput(Connection);
  }
  
  /**
   * Sends an error only while the response status is below 400: 500 when serverError is set,
   * otherwise 400. Exceptions raised while reporting are swallowed, so the caller keeps running.
   */
  public void handleError(Connection3 Connection, DataException ex) {

    HttpResponse resp = HttpContext.current();
    try {
      if (resp.getResponse().getStatusCode() < badRequestStatus) {
        if (serverError == true)
          resp.getResponse().sendError(serverErrorStatus,
          ex.getMessage());
        else
          resp.getResponse().sendError(badRequestStatus,
            ex.getMessage());
      }
      resp.getResponse().flush();
    }
    catch (Exception e) {
      // do nothing
    }
  }

  /**
   * Maps a column type, matched by prefix on its lowercased, trimmed form, to an EDM type. For
   * example "datetime2" gives Edm.DateTime and "varchar" gives Edm.String. Only Edm.String carries
   * MaxLength, and an empty size becomes "Max". Boolean and decimal columns get no Nullable
   * attribute. Key columns are marked Nullable="false". type and isKey must not be null.
   */
  private String propertyElement(String fieldname, String type, String size,
		  String isKey) {
    String nullable = "true";

    if (StringUtil.isEmpty(size))
      size = "Max";
   
    if (isKey.toLowerCase().equals("true"))
    	nullable = "false";

    String s = "	<Property Name=\"" + fieldname + "\" ";
    s += "Type=\"";
    String stype = type.toLowerCase().trim();
    if (stype.startsWith("date") || stype.startsWith("datetime")) {
      s += "Edm.DateTime\" Nullable=\"" + nullable + "\"";
    }
    else if (stype.startsWith("int") || stype.startsWith("integer")) {
      s += "Edm.Int32\" Nullable=\"" + nullable + "\"";
    }
    else if (stype.startsWith("double")) {
      s += "Edm.Double\" Nullable=\"" + nullable + "\"";
    }
    else if (stype.startsWith("bool") || stype.startsWith("boolean")) {
      s += "Edm.Boolean\"";
    }
    else if (stype.startsWith("decimal")) {
      s += "Edm.Decimal\"";
    }
    else {
      s += "Edm.String\" Nullable=\"" + nullable + "\" MaxLength=\"" + size + "\" ";
  	s += "FixedLength=\"false\" ";
    }
    
    s += "/>\r\n";
    
    return s;
  }  
    
  public void begin(Connection3 Connection) throws DataException {
  }
  
  /**
   * An item whose odata:type is exactly "action" becomes a function import, and every other item
   * becomes an entity type.
   */
  public void writeItem(Connection3 Connection, RsbItem item) throws DataException {
    if (headerWritten == false)
      writeHeader(Connection);
    
    String action_type = item.getAttrValue("odata:type");
    if (action_type != null && action_type.equals("action")) {
    	writeFunctionImport(Connection, item);
    } else {
    	writeEntityType(Connection, item);
    }
  }

  /**
   * Reads the odata:cname, odata:iskey, odata:cdatatype and odata:csize attributes as parallel
   * lists that share index i. For example, columns id (key) and name give one PropertyRef for id
   * and two Property elements. Items without odata:cname are skipped.
   */
  private void writeEntityType(Connection3 Connection, RsbItem item) throws DataException {
	    
	    Vector fields = item.lookup("odata:cname", false);
	    String table = item.getAttrValue("odata:table");
	    String fieldname;
	    String isKey;
	    String datatype;
	    String size;
	    String entity = "";
	    int i;
	  
	    int numFields;
	    String keyContent = "";
	    String fieldContent = "";

	    if (fields == null)
	      return;

	    // Registers the entity set now, qualified with the schema namespace, so it can be written
	    // later inside the container.
	    containerContent += indent4 + "<EntitySet Name=\"" + table + "\" EntityType=\"" +
	       "Internal" + containerName + "Schema" + "." + table + "\" />\r\n";
	    
	    numFields = fields.size();
	    for (i = 0; i < numFields; i++)  {
	      fieldname = StringListUtil.toIdentifier((String) fields.get(i));
	      isKey = (String) item.lookup("odata:iskey", false).elementAt(i);
	      datatype = (String) item.lookup("odata:cdatatype", false).elementAt(i);
	      size = (String) item.lookup("odata:csize", false).elementAt(i);
	      
	      if (isKey.toLowerCase().equals("true"))  {
	        keyContent += indent5 + "<PropertyRef Name=\"" +
	           fieldname + "\" />\r\n";
	      }
	      
	      fieldContent += propertyElement(fieldname, datatype, size, isKey);
	    }
	    
	    entity += indent3 + "<EntityType Name=\"" + table + "\">\r\n";
	    entity += indent4 + "<Key>\r\n";
	    entity += keyContent;
	    entity += indent4 + "</Key>\r\n";
	    
	    entity += fieldContent;
	    entity += indent3 + "</EntityType>\r\n";
		    
	    xmlBuffer.append(entity);
	    flushOutput(Connection);
  }
  
  /**
   * Turns odata:pname entries into a FunctionImport, using odata:pmode and odata:prequired at the
   * same index. Parameters in "input" mode become Edm.String Parameter elements. Parameters in
   * "output" mode become properties of a ComplexType named after the action plus "Output". Other
   * modes are ignored.
   */
  private void writeFunctionImport(Connection3 Connection, RsbItem item) throws DataException {
	    
	    Vector fields = item.lookup("odata:pname", false);
	    String action = item.getAttrValue("odata:action");

	    if (fields == null)
	      return;

	    Vector<String> outColumnList = new Vector<String>();
	    StringBuilder inColumnBuffer = new StringBuilder();
	    int numFields = fields.size();
	    for (int i = 0; i < numFields; i++)  {
	    	String pname = (String)fields.get(i);
	    	String prequired = (String)item.lookup("odata:prequired", false).elementAt(i);
	        String pmode = (String)item.lookup("odata:pmode", false).elementAt(i);
	        
	        if (pmode.equalsIgnoreCase("input")) {
              // <Parameter Name="ParameterName" Type="Edm.String" Mode="In" />
	            inColumnBuffer.append(indent5 + "<Parameter Name=\"" + pname + "\"" +
	        	    		" Type=\"Edm.String\" Mode=\"In\" ");
	        	if (prequired != null && prequired.equalsIgnoreCase("true")) {
		            inColumnBuffer.append("Nullable=\"false\" ");
		        }
	           inColumnBuffer.append("/>\r\n");
	        } else if (pmode.equalsIgnoreCase("output")) {
	        	outColumnList.add(pname);
	        }
	    }
	    
	    containerContent += indent4 + "<FunctionImport Name=\"" + action + "\" ";
	    // With output columns, action "GetUser" returns
	    // Collection(Internal<container>Schema.GetUserOutput), and the matching ComplexType goes
	    // into xmlBuffer, written at the next flush.
	    if (outColumnList.size() > 0) {
	    	containerContent += "ReturnType=\"Collection(Internal" + 
	    			containerName + "Schema." + action + "Output" + ")\"";
	    	StringBuilder com = new StringBuilder("<ComplexType Name=\"" +
	    	        action + "Output" + "\">");
	    	for (int i = 0; i < outColumnList.size(); i++) {
	    		com.append("<Property Name=\"" + outColumnList.get(i) + "\" " +
	    	           "Type=\"Edm.String\"/>");
	    	}
	    	com.append("</ComplexType>");
	        xmlBuffer.append(com.toString());
	    }
	    containerContent += ">\r\n";
	    containerContent += indent5 + inColumnBuffer.toString();
	    containerContent += indent4 + "</FunctionImport>\r\n";
	      	    
	  }

  
  /**
   * Writes the buffer to the outputStream field or, if that is null, to the connection's stream.
   * With neither present, the buffered text is dropped. Write failures are rethrown as
   * DataException.
   */
  private void flushOutput(Connection3 Connection) throws DataException {
    try {
      byte[] data = null;
      OutputStream out = null;

      out = outputStream;
      data = StringUtil.toBytes(xmlBuffer.toString());
      if (out == null && Connection.outputStream != null)
        out = Connection.outputStream;
      if (out != null) {
        out.write(data);
        out.flush();
        
      }
      
      xmlBuffer = new StringBuffer(); 
    }
    catch (Exception ex) {
      throw new DataException("rsb:ds_response",
        "Unable to write an ATOM feed to the response stream." +
         "The write failed because of the following error." +
         ExtensionException.describe(ex));
    }
  }

}
