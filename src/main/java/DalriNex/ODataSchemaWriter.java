/*
 * Builds a Business Data Catalog model as XML in one shared buffer and writes it to the response
 * as an .ect attachment. The expected order is begin, then writeItem, then finish: begin writes
 * the model header and leaves the Entity element open. writeItem validates the item's key column
 * and table name, then appends the Identifiers and the Create, ReadSpecific, ReadAll, Update and
 * Delete methods; the delete step also closes every element the header opened, and the result is
 * sent at once. Each send empties the buffer, so finish only sends whatever has been appended
 * since. A DataException thrown while writing an item replaces the partial model with a short
 * error text.
 */
package DalriNex;

import java.util.Vector;

/**
* Writes OData metadata as a SharePoint Business Data Catalog model, sent to the client as an .ect file.
*/
public class ODataSchemaWriter implements FeedWriter  {
    /**
     * Shared output buffer that every write method appends to; sendResponse replaces it with an
     * empty one after a successful write, and handleError replaces it before writing the error
     * text.
     */
    private StringBuffer xml = new StringBuffer();
    /**
     * XML-escaped key column of the current item, set in writeItem before any method block is
     * written; it names the identifier, the key parameters and the key in entity URLs.
     */
    private String keyColumn = "";
    /**
     * Lowercased, XML-escaped table name of the current item; it names the methods and the .ect
     * file, and while it stays empty the file is named CData.ect.
     */
    private String tableName = "";

    /**
     * Writes only the header; nothing is sent until writeItem or finish calls sendResponse.
     */
    public void begin(Connection3 request) throws DataException {
        writeModelHeader(request);
    }

    /**
     * Sends what is left in the buffer; after writeItem has already sent a complete model, this is
     * whatever has been appended since.
     */
    public void finish(Connection3 request) throws DataException {
        sendResponse(request);
    }

    /**
     * Drops any partly written model so that the error text is not mixed with open XML elements.
     */
    public void handleError(Connection3 request, DataException e) throws DataException {
        xml = new StringBuffer();
        // The body is plain text of the form rsb:ecode::<code>,rsb:emessage::<message>, for
        // example rsb:ecode::GetSharePointSchema,rsb:emessage::The table must have a key column.
        xml.append("rsb:ecode::" + e.getCode()).append(",");
        xml.append("rsb:emessage::" + e.getMessage());
        sendResponse(request);
    }

    /**
     * Appends the XML declaration, the Model, LobSystem and LobSystemInstance, and opens the
     * Entity element without closing it; writeCreate continues inside the Entity and writeDelete
     * closes it along with all the outer elements. A null item leaves the link and application
     * name empty.
     */
    public void writeModelHeader(Connection3 request) throws DataException {
        RsbItem row = request.getItem();
        String appname = "";
        String link = "";
        String appName = "";
	      if (row != null)  {
            if (!StringUtil.isEmpty(row.getAttrValue("odata:link")))  {
                link = row.getAttrValue("odata:link");
                // The link is cut just after its last api.rsc/, so a value like abc/api.rsc/def
                // becomes abc/api.rsc/; if api.rsc/ is absent the link is kept whole.
                int i = link.lastIndexOf("api.rsc/");
                if (i > -1)
                    link = link.substring(0, i) + "api.rsc/";

            }
            appName = row.getAttrValue("odata:appname");
        }
        // Both values are escaped because they are placed inside attribute values and element
        // text.
        link = xmlEscape(link);
        appName = xmlEscape(appName);

        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The model name is the application name followed by " OData Schema"; the same string is
        // used later as the entity Namespace.
        xml.append("<Model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\"" + appName + " OData Schema\" xmlns=\"http://schemas.microsoft.com/windows/2007/BusinessDataCatalog\">");
        xml.append("  <LobSystems>");
        xml.append("    <LobSystem Name=\"").append(appName).append("\" Type=\"OData\">");
        xml.append("      <Properties>");
        // The metadata URL is the trimmed service root with $metadata added, e.g. abc/api.rsc/
        // gives abc/api.rsc/$metadata.
        xml.append("        <Property Name=\"ODataServiceMetadataUrl\" Type=\"System.String\">").append(link + "$metadata").append("</Property>");
        xml.append("        <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">PassThrough</Property>");
        xml.append("        <Property Name=\"ODataServicesVersion\" Type=\"System.String\">2.0</Property>");
        xml.append("        <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>");
        xml.append("      </Properties>");
        xml.append("      <AccessControlList>");
        xml.append("        <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("          <Right BdcRight=\"Edit\" />");
        xml.append("          <Right BdcRight=\"Execute\" />");
        xml.append("          <Right BdcRight=\"SelectableInClients\" />");
        xml.append("          <Right BdcRight=\"SetPermissions\" />");
        xml.append("        </AccessControlEntry>");
        xml.append("      </AccessControlList>");
        xml.append("        <LobSystemInstances>");
        // The instance name is the application name followed by " account".
        xml.append("          <LobSystemInstance Name=\"" + appName + " account\">\n ");
        xml.append("            <Properties>");
        // The service URL is the trimmed root itself; entity URLs in the methods are relative
        // paths that begin with a slash.
        xml.append("              <Property Name=\"ODataServiceUrl\" Type=\"System.String\">" + link + "</Property>");
        xml.append("              <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">PassThrough</Property>");
        xml.append("              <Property Name=\"ODataFormat\" Type=\"System.String\">application/atom+xml</Property>");
        xml.append("              <Property Name=\"HttpHeaderSetAcceptLanguage\" Type=\"System.Boolean\">true</Property>");
        xml.append("              <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>");
        xml.append("            </Properties>");
        xml.append("          </LobSystemInstance>");
        xml.append("        </LobSystemInstances>");
        xml.append("        <Entities>");
        // The Entity is named after the application, not the table, and it stays open here for the
        // identifiers and methods.
        xml.append("          <Entity Name=\"" + appName + "\" DefaultDisplayName=\"" + appName + "\" Namespace=\"" + appName + " OData Schema\" Version=\"1.0.0.0\" EstimatedInstanceCount=\"2000\">");
        xml.append("            <Properties>");
        xml.append("              <Property Name=\"ExcludeFromOfflineClientForList\" Type=\"System.String\">False</Property>");
        xml.append("            </Properties>");
        xml.append("            <AccessControlList>");
        xml.append("              <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("                <Right BdcRight=\"Edit\"/>");
        xml.append("                <Right BdcRight=\"Execute\"/>");
        xml.append("                <Right BdcRight=\"SelectableInClients\"/>");
        xml.append("                <Right BdcRight=\"SetPermissions\"/>");
        xml.append("              </AccessControlEntry>");
        xml.append("            </AccessControlList>");
     }


    public void writeItem(Connection3 request, RsbItem row) throws DataException  {
        // an action of the model is no entity
        if ("action".equals(row.getAttrValue("odata:type"))) return;
        // Items whose odata:type is action are returned from before this point, so they add
        // nothing to the buffer and trigger no send.
        try {
            // The key column is checked before the table name, so an item missing both reports
            // only the key column error.
            if (StringUtil.isEmpty(row.getAttrValue("odata:cprimaryKey")))
 	              throw new DataException("GetSharePointSchema", "The table must have a key column.");

            this.keyColumn = xmlEscape(row.getAttrValue("odata:cprimaryKey"));

            if (StringUtil.isEmpty(row.getAttrValue("odata:table")))
 	              throw new DataException("GetSharePointSchema", "The table must have a table name.");

            // The table name is lowercased before escaping, so method names, URLs and the file
            // name all use the lowercase form.
            this.tableName = xmlEscape(row.getAttrValue("odata:table").toLowerCase());

            // The order of these calls matters: writeCreate opens Identifiers and Methods, and
            // writeDelete closes Methods, Entity, Entities, LobSystem and Model, so it must come
            // last.
            writeCreate(row);

            writeReadSpecific(row);

            writeReadAll(row);

            writeUpdate(row);

            writeDelete(row);

            // Sends the full model as soon as one item has been written, then empties the buffer.
            sendResponse(request);
        }
        catch (DataException c)  {
            // Any validation or write failure for this item is turned into the error response; if
            // that send also fails, handleError throws on to the caller.
            handleError(request, c);
        }
    }

    /**
     * Writes the Finder method that reads all rows, limited by an integer input parameter that has
     * a default value.
     */
    private void writeReadAll(RsbItem row) throws DataException  {
        // For table order this gives cTop = orders, cLimit = Limitorders and cUrl =
        // order?$top=@Limitorders, so the limit value fills the $top query option.
        String cTop = this.tableName + "s";
        String cLimit = "Limit" + cTop;
        String cUrl = this.tableName + "?$top=@Limit" +  cTop;

       xml.append("              <Method Name=\"ReadAll").append(this.tableName).append("\"  DefaultDisplayName=\"Read All ").append(this.tableName).append("\" IsStatic=\"false\">");
       xml.append("                <Properties>");
       xml.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(cUrl).append("</Property>");
       xml.append("                </Properties>");
       xml.append("                <AccessControlList>");
       xml.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
       xml.append("                    <Right BdcRight=\"Edit\"/>");
       xml.append("                    <Right BdcRight=\"Execute\"/>");
       xml.append("                    <Right BdcRight=\"SelectableInClients\"/>");
       xml.append("                    <Right BdcRight=\"SetPermissions\"/>");
       xml.append("                  </AccessControlEntry>");
       xml.append("                </AccessControlList>");
       xml.append("                <FilterDescriptors>");
       xml.append("                  <FilterDescriptor Name=\"LimitFilter\" DefaultDisplayName=\"LimitFilter\" Type=\"Limit\"/>");
       xml.append("                </FilterDescriptors>");
       xml.append("                <Parameters>");
       xml.append("                  <Parameter Name=\"@" + cLimit + "\" Direction=\"In\">");
       xml.append("                    <TypeDescriptor Name=\"" + cLimit + "\" DefaultDisplayName=\"" + cLimit + "\" TypeName=\"System.Int32\" AssociatedFilter=\"LimitFilter\">");
       xml.append("                      <Properties>");
       xml.append("                        <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">None</Property>");
       xml.append("                        <Property Name=\"Order\" Type=\"System.String\">0</Property>");
       xml.append("                      </Properties>");
       xml.append("                     <DefaultValues>");
       // When the client supplies no limit, the Finder reads at most 500 rows.
       xml.append("                       <DefaultValue MethodInstanceName=\"ReadAll" + this.tableName + "\" Type=\"System.Int32\">500</DefaultValue>");
       xml.append("                     </DefaultValues>");
       xml.append("                    </TypeDescriptor>");
       xml.append("                  </Parameter>");
       xml.append("                  <Parameter Name=\"@" + cTop + "\" Direction=\"Return\">");
       // The return value is a collection whose element descriptor is named after the table and
       // holds one descriptor per column.
       xml.append("                    <TypeDescriptor Name=\"" + cTop + "\" DefaultDisplayName=\"" + cTop + "\" TypeName=\"Microsoft.BusinessData.Runtime.IDynamicTypeEnumerator\"  IsCollection=\"true\">");
       xml.append("                      <TypeDescriptors>");
       xml.append("                        <TypeDescriptor Name=\"" + this.tableName + "\" DefaultDisplayName=\"" + this.tableName + "\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
       xml.append("                          <TypeDescriptors>");
       writeTypeDescriptors(row);
       xml.append("                          </TypeDescriptors>");
       xml.append("                       </TypeDescriptor>");
       xml.append("                          </TypeDescriptors>");
       xml.append("                        </TypeDescriptor>");
       xml.append("                  </Parameter>");
       xml.append("                </Parameters>");
       xml.append("                <MethodInstances>");
       // ReturnTypeDescriptorPath points at the element descriptor named after the table, not at
       // the collection descriptor.
       xml.append("                  <MethodInstance Name=\"ReadAll" + this.tableName + "\" Type=\"Finder\" Default=\"true\" ReturnParameterName=\"@" + cTop + "\" ReturnTypeDescriptorPath=\"" + this.tableName + "\">");
       xml.append("                  <AccessControlList>");
       xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
       xml.append("                      <Right BdcRight=\"Edit\"/>");
       xml.append("                      <Right BdcRight=\"Execute\"/>");
       xml.append("                      <Right BdcRight=\"SelectableInClients\"/>");
       xml.append("                      <Right BdcRight=\"SetPermissions\"/>");
       xml.append("                     </AccessControlEntry>");
       xml.append("                   </AccessControlList>");
       xml.append("                 </MethodInstance>");
       xml.append("                </MethodInstances>");
       xml.append("               </Method>");
    }


   /**
    * Writes the Deleter method, then closes every element still open from writeModelHeader and
    * writeCreate, which finishes the document.
    */
   private void writeDelete(RsbItem row) throws DataException  {
       xml.append("              <Method Name=\"Delete").append(this.tableName).append("\"  DefaultDisplayName=\"Delete ").append(this.tableName).append("\" IsStatic=\"false\">");
       xml.append("                <Properties>");
       // The key is quoted as a string in the URL: table order with key id gives /order(id='@id').
       xml.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(this.tableName).append("(" + this.keyColumn +"='@" + this.keyColumn + "')</Property>");
       xml.append("                </Properties>");
       xml.append("                <AccessControlList>");
       xml.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
       xml.append("                    <Right BdcRight=\"Edit\"/>");
       xml.append("                    <Right BdcRight=\"Execute\"/>");
       xml.append("                    <Right BdcRight=\"SelectableInClients\"/>");
       xml.append("                    <Right BdcRight=\"SetPermissions\"/>");
       xml.append("                  </AccessControlEntry>");
       xml.append("                </AccessControlList>");
       xml.append("                <Parameters>");
       xml.append("                  <Parameter Name=\"@" + this.keyColumn + "\" Direction=\"In\">");
       // IdentifierName links this input to the identifier declared in writeCreate, so the deleter
       // receives the key as a string.
       xml.append("                    <TypeDescriptor Name=\"" + this.keyColumn + "\" DefaultDisplayName=\"" + this.keyColumn + "\" TypeName=\"System.String\" IdentifierName=\"" + this.keyColumn + "\"/>");
       xml.append("                  </Parameter>");
       xml.append("                </Parameters>");
       xml.append("                <MethodInstances>");
       xml.append("                  <MethodInstance Name=\"Delete" + this.tableName + "\" Type=\"Deleter\">");
       xml.append("                  <AccessControlList>");
       xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
       xml.append("                      <Right BdcRight=\"Edit\"/>");
       xml.append("                      <Right BdcRight=\"Execute\"/>");
       xml.append("                      <Right BdcRight=\"SelectableInClients\"/>");
       xml.append("                      <Right BdcRight=\"SetPermissions\"/>");
       xml.append("                     </AccessControlEntry>");
       xml.append("                   </AccessControlList>");
       xml.append("                 </MethodInstance>");
       xml.append("                </MethodInstances>");
       xml.append("               </Method>");
       // These closing tags match the Methods opened in writeCreate and the Entity, Entities,
       // LobSystem and Model opened in writeModelHeader.
       xml.append("              </Methods>");
       xml.append("             </Entity>");
       xml.append("            </Entities>");
       xml.append("           </LobSystem>");
       xml.append("          </LobSystems>");
       xml.append("        </Model>");
    }

    /**
     * Writes the Updater method: every column becomes an input flagged UpdaterField, and no return
     * parameter is declared.
     */
    private void writeUpdate(RsbItem row) throws DataException  {
        // Passed to writeParameters as the name of the attribute set to true on each column
        // descriptor.
        String cTop = "UpdaterField";

        xml.append("              <Method Name=\"Update").append(this.tableName).append("\"  DefaultDisplayName=\"Update ").append(this.tableName).append("\" IsStatic=\"false\">");
        xml.append("                <Properties>");
        xml.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(this.tableName).append("(" + this.keyColumn +"='@" + this.keyColumn + "')</Property>");
        xml.append("                </Properties>");
        xml.append("                <AccessControlList>");
        xml.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("                    <Right BdcRight=\"Edit\"/>");
        xml.append("                    <Right BdcRight=\"Execute\"/>");
        xml.append("                    <Right BdcRight=\"SelectableInClients\"/>");
        xml.append("                    <Right BdcRight=\"SetPermissions\"/>");
        xml.append("                  </AccessControlEntry>");
        xml.append("                </AccessControlList>");
        xml.append("                <Parameters>");

        writeParameters(row, cTop);

        xml.append("                </Parameters>");
        xml.append("                <MethodInstances>");
        xml.append("                  <MethodInstance Name=\"Update" + this.tableName + "\" Type=\"Updater\">");
        xml.append("                  <AccessControlList>");
        xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("                      <Right BdcRight=\"Edit\"/>");
        xml.append("                      <Right BdcRight=\"Execute\"/>");
        xml.append("                      <Right BdcRight=\"SelectableInClients\"/>");
        xml.append("                      <Right BdcRight=\"SetPermissions\"/>");
        xml.append("                     </AccessControlEntry>");
        xml.append("                   </AccessControlList>");
        xml.append("                 </MethodInstance>");
        xml.append("                </MethodInstances>");
        xml.append("               </Method>");
    }


    /**
     * Writes the SpecificFinder method, which reads one row by its key and returns it as a single
     * dynamic type.
     */
    private void writeReadSpecific(RsbItem row) throws DataException  {
        xml.append("              <Method Name=\"ReadSpecific").append(this.tableName).append("\"  DefaultDisplayName=\"Read Specific ").append(this.tableName).append("\" IsStatic=\"false\">");
        xml.append("                <Properties>");
        // Uses the same keyed URL form as Update and Delete, e.g. /order(id='@id').
        xml.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(this.tableName).append("(" + this.keyColumn +"='@" + this.keyColumn + "')</Property>");
        xml.append("                </Properties>");
        xml.append("                <AccessControlList>");
        xml.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("                    <Right BdcRight=\"Edit\"/>");
        xml.append("                    <Right BdcRight=\"Execute\"/>");
        xml.append("                    <Right BdcRight=\"SelectableInClients\"/>");
        xml.append("                    <Right BdcRight=\"SetPermissions\"/>");
        xml.append("                  </AccessControlEntry>");
        xml.append("                </AccessControlList>");
        xml.append("                <Parameters>");
        xml.append("                  <Parameter Name=\"@" + this.keyColumn + "\" Direction=\"In\">");
        xml.append("                    <TypeDescriptor Name=\"" + this.keyColumn + "\" DefaultDisplayName=\"" + this.keyColumn + "\" TypeName=\"System.String\" IdentifierName=\"" + this.keyColumn + "\"/>");
        xml.append("                  </Parameter>");
        xml.append("                  <Parameter Name=\"@" + this.tableName + "\" Direction=\"Return\">");
        xml.append("                    <TypeDescriptor Name=\"" + this.tableName + "\" DefaultDisplayName=\"" + this.tableName + "\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
        xml.append("                      <TypeDescriptors>");
        // The return descriptor lists the same columns in the same order as the other methods,
        // because all of them read the same two lookups.
        writeTypeDescriptors(row);
        xml.append("                      </TypeDescriptors>");
        xml.append("                    </TypeDescriptor>");
        xml.append("                  </Parameter>");
        xml.append("                </Parameters>");
        xml.append("                <MethodInstances>");
        xml.append("                  <MethodInstance Name=\"ReadSpecific" + this.tableName + "\" Type=\"SpecificFinder\" Default=\"true\" ReturnParameterName=\"@" + this.tableName + "\" ReturnTypeDescriptorPath=\"" + this.tableName + "\">");
        xml.append("                  <AccessControlList>");
        xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("                      <Right BdcRight=\"Edit\"/>");
        xml.append("                      <Right BdcRight=\"Execute\"/>");
        xml.append("                      <Right BdcRight=\"SelectableInClients\"/>");
        xml.append("                      <Right BdcRight=\"SetPermissions\"/>");
        xml.append("                     </AccessControlEntry>");
        xml.append("                   </AccessControlList>");
        xml.append("                 </MethodInstance>");
        xml.append("                </MethodInstances>");
        xml.append("               </Method>");
    }

    /**
     * Writes the entity identifier and opens the Methods element, then writes the Creator method,
     * whose inputs are the columns and whose return value is a dynamic type holding all columns.
     */
    private void writeCreate(RsbItem row) throws DataException  {
        String cName = "Create" + this.tableName;
        String cTop = "CreatorField";

        // The identifier is always declared as System.String, whatever the key column's data type.
        xml.append("            <Identifiers>");
        xml.append("              <Identifier Name=\"" + this.keyColumn + "\" TypeName=\"System.String\"/>");
        xml.append("            </Identifiers>");
        xml.append("            <Methods>");
        xml.append("              <Method Name=\"Create").append(this.tableName).append("\"  DefaultDisplayName=\"Create ").append(this.tableName).append("\" IsStatic=\"false\">");
        xml.append("                <Properties>");
        xml.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(this.tableName).append("</Property>");
        xml.append("                </Properties>");
        xml.append("                <AccessControlList>");
        xml.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("                    <Right BdcRight=\"Edit\"/>");
        xml.append("                    <Right BdcRight=\"Execute\"/>");
        xml.append("                    <Right BdcRight=\"SelectableInClients\"/>");
        xml.append("                    <Right BdcRight=\"SetPermissions\"/>");
        xml.append("                  </AccessControlEntry>");
        xml.append("                </AccessControlList>");
        xml.append("                <Parameters>");

        writeParameters(row, cTop);

        // The return parameter and its descriptor are both named Create<table>, e.g. Createorder,
        // and the MethodInstance below refers to that name.
        xml.append("                  <Parameter Name=\"@").append(cName).append("\" Direction=\"Return\">");
        xml.append("                    <TypeDescriptor Name=\"").append(cName).append("\" DefaultDisplayName=\"").append(cName).append("\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
        xml.append("                      <TypeDescriptors>");
        writeTypeDescriptors(row);
        xml.append("                      </TypeDescriptors>");
        xml.append("                    </TypeDescriptor>");
        xml.append("                  </Parameter>");
        xml.append("                </Parameters>");
        xml.append("                <MethodInstances>");
        xml.append("                  <MethodInstance Name=\"").append(cName).append("\"  Type=\"Creator\" ReturnParameterName=\"@").append(cName).append("\" ReturnTypeDescriptorPath=\"").append(cName).append("\">");
        xml.append("                  <AccessControlList>");
        xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
        xml.append("                      <Right BdcRight=\"Edit\"/>");
        xml.append("                      <Right BdcRight=\"Execute\"/>");
        xml.append("                      <Right BdcRight=\"SelectableInClients\"/>");
        xml.append("                      <Right BdcRight=\"SetPermissions\"/>");
        xml.append("                     </AccessControlEntry>");
        xml.append("                   </AccessControlList>");
        xml.append("                 </MethodInstance>");
        xml.append("                </MethodInstances>");
        xml.append("               </Method>");
    }

    /**
     * Writes one input Parameter per column, each holding a descriptor carrying the given flag
     * attribute (CreatorField or UpdaterField) set to true.
     */
    private void writeParameters(RsbItem row, String cTop)  {
        // Column names and data types are parallel lists read from the same item; the type list
        // must have at least as many entries as the name list, because each index is read from
        // both.
        Vector vCols = row.lookup("odata:cname", false);
        Vector vTypes = row.lookup("odata:cdatatype", false);

        for (int i = 0; i < vCols.size(); i++)  {
           String col = xmlEscape((String) vCols.get(i));
           // The data type is read raw, not escaped; only its .NET mapping and the date checks use
           // it.
           String dataType = (String) vTypes.get(i);
           String netType = toNetType(dataType);

           // Parameter names are the column name with @ in front, e.g. @price for column price.
           xml.append("<Parameter Name=\"@").append(col).append("\" Direction=\"In\">");

           // date columns get their values normalized to UTC
           if (!dataType.equals("datetime") && !dataType.equals("date"))  {
               // Non-date columns get a plain descriptor; only the exact lowercase values datetime
               // and date take the other branch.
               xml.append("<TypeDescriptor Name=\"").append(col).append("\" DefaultDisplayName=\"").append(col).append("\" TypeName=\"").append(netType).append("\" ").append(cTop).append("=\"true\">");
               xml.append("</TypeDescriptor>");
           }
           else  {
               // Date columns get the same descriptor with an Interpretation that normalizes
               // values to UTC.
               xml.append("<TypeDescriptor Name=\"").append(col).append("\" DefaultDisplayName=\"").append(col).append("\" TypeName=\"").append(netType).append("\" ").append(cTop).append("=\"true\">");
               xml.append("  <Interpretation>");
               xml.append("    <NormalizeDateTime LobDateTimeMode=\"UTC\"/>");
               xml.append("  </Interpretation>");
               xml.append("</TypeDescriptor>");
           }

           xml.append("</Parameter>");
        }
    }


    /**
     * Writes one descriptor per column for return values, with the same date handling as
     * writeParameters but with no flag attribute and no Parameter wrapper.
     */
    private void writeTypeDescriptors(RsbItem row)  {
        Vector vCols = row.lookup("odata:cname", false);
        Vector vTypes = row.lookup("odata:cdatatype", false);

        for (int i = 0; i < vCols.size(); i++)  {
            String col = xmlEscape((String) vCols.get(i));
            String dataType = (String) vTypes.get(i);
            String netType = toNetType(dataType);

            // The comparison is case-sensitive, so only the exact values datetime and date get the
            // UTC block, even though toNetType maps DATE to a DateTime type as well.
            if (!dataType.equals("datetime") && !dataType.equals("date"))  {
                  xml.append("<TypeDescriptor Name=\"").append(col).append("\" DefaultDisplayName=\"").append(col).append("\" TypeName=\"").append(netType).append("\"></TypeDescriptor>");
            }
            else  {
                xml.append("<TypeDescriptor Name=\"").append(col).append("\" DefaultDisplayName=\"").append(col).append("\" TypeName=\"").append(netType).append("\">");
                xml.append("  <Interpretation>");
                xml.append("    <NormalizeDateTime LobDateTimeMode=\"UTC\"/>");
                xml.append("  </Interpretation>");
                xml.append("</TypeDescriptor>");
            }
        }
    }
    /**
     * Sends the buffer as an attachment and empties it; if writing throws, the buffer is not reset
     * and the failure is rethrown as a DataException.
     */
    private void sendResponse(Connection3 request) throws DataException {
        try {
            String ectName = "CData.ect";
            // For table order the file name is order.ect; when no item has set a table name yet,
            // CData.ect is used.
            if (!StringUtil.isEmpty(this.tableName))  {
   	          ectName = this.tableName + ".ect";
            }

            // The Content-Disposition header is set only when the request has an _httpheaders
            // item; otherwise the body is written with no file name.
            if (request.getItem("_httpheaders") != null)
  	          request.getItem("_httpheaders").putAttr("Content-Disposition", "attachment; filename=" + ectName);

            // The whole buffer is converted to bytes in one step and written in one call.
            byte buf[] = StringUtil.toBytes(xml.toString());

            // With no output stream the bytes are dropped, but the buffer is still emptied below.
            if (request.outputStream != null) {
                  request.outputStream.write(buf);
                  request.outputStream.flush();
            }
            // Emptying the buffer here means a later send does not repeat a model that has already
            // been written.
            xml = new StringBuffer();
        }  catch (Exception e) {
   	        throw new DataException("rsb:console_repsonse", "Unable to write ect to the response." +
              "The write failed because of the following error." + ExtensionException.describe(e) );
    	}
    }

    /**
     * Replaces the five XML special characters and CR and LF with entities so that values can sit
     * inside attribute values; a null input gives null back.
     */
    private static String xmlEscape(String s)  {
        if (s == null)
              return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)  {
            char c = s.charAt(i);
            switch (c)  {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                // Line breaks are written as numeric character references so that they are kept
                // inside attribute values rather than turned into spaces.
                case '\r': sb.append("&#13;"); break;
                case '\n': sb.append("&#10;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Converts a column data type to the .NET type name used in the model.
     */
    private String toNetType(String type)  {
        // Null or empty input is returned unchanged.
        if (StringUtil.isEmpty(type))
              return type;

        // Matching is done on the lowercased type, so INT and Integer both map to the nullable
        // Int32 type.
        type = type.toLowerCase();

        // The number types, boolean and the date types map to nullable .NET types written in the
        // CLR generic form with a backtick and arity, e.g. int gives
        // System.Nullable`1[System.Int32].
        if (type.equals("int") || type.equals("integer"))
  	          return "System.Nullable`1[System.Int32]";

        if (type.equals("boolean"))
  	          return "System.Nullable`1[System.Boolean]";

        if (type.equals("double"))
  	          return "System.Nullable`1[System.Double]";

        if (type.equals("datetime") || type.equals("date"))
  	          return "System.Nullable`1[System.DateTime]";

        // Any other type, such as a decimal or text type, falls back to System.String.
        return "System.String";
    }
}
