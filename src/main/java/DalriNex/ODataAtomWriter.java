package DalriNex;

import java.util.Vector;

/**
 * Writes the rows of an entity set as an OData (V2) Atom feed of entries, or one entry where the request names one
 * entity by its key or inserts one. The input item names the set (odata:title), its key column (odata:key) and, for
 * $inlinecount=allpages, the count of the rows (odata:count). Attributes with a prefix (odata:, rsb:...) are not
 * properties of the entities. An error is written as an OData error document.
 */
public class ODataAtomWriter implements FeedWriter
{
	static final String NS_SCHEME = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";

	protected StringBuffer buffer = new StringBuffer();
	protected boolean headerWritten = false;
	/** An error document was written: nothing more is. */
	protected boolean failed = false;
	protected String entitySet = "";
	protected String keyName = null;
	protected String typeName = "";
	protected String count = null;
	/** The response is one entry, not a feed. */
	protected boolean single = false;
	/** The request is an update or a delete, answered with no content. */
	protected boolean noContent = false;
	protected String method = "";
	protected int entries = 0;
	/** The model's type of each property (Edm.Int32...), by lower-case name. */
	protected java.util.Hashtable types = new java.util.Hashtable();

	public ODataAtomWriter()
	{
	}

	public void begin(Connection3 connection) throws DataException
	{
		readContext(RssFeedWriter.input(connection));
		// the types the rsb:info of the entity script that writes the rows declares (the innermost .rsd)
		for (int i = connection.settings.frames.size() - 1; i >= 0 && types.isEmpty(); i--)
		{
			String op = ((ScriptFrame)connection.settings.frames.elementAt(i)).getOperation();
			Vector attributes = op != null && op.endsWith(".rsd") ? connection.getOperationInfo(op).attributes : new Vector();
			for (int k = 0; k < attributes.size(); k++)
				types.put(((OperationParameter)attributes.elementAt(k)).name.toLowerCase(), ODataService.toEdmType(((OperationParameter)attributes.elementAt(k)).dataType));
		}
		RssFeedWriter.setContentType(connection, contentType());
		if (noContent) RssFeedWriter.setStatus(204);
		else if (method.equals("post")) RssFeedWriter.setStatus(201);
	}

	protected void readContext(RsbItem input)
	{
		entitySet = StringUtil.orDefault(input.getAttrValue("odata:title"), "");
		keyName = input.getAttrValue("odata:key");
		typeName = "Internal" + input.getAttrValue("odata:container") + "Schema." + entitySet;
		if ("allpages".equals(input.getAttrValue("odata:inlinecount"))) count = input.getAttrValue("odata:count");
		method = StringUtil.orDefault(input.getAttrValue("data:httpmethod"), "get").toLowerCase();
		noContent = method.equals("put") || method.equals("merge") || method.equals("delete");
		String path = StringUtil.orDefault(input.getAttrValue("odata:path"), "");
		if (path.length() == 0 && HttpContext.current() != null) path = HttpContext.current().getRequest().getPathInfo();
		single = method.equals("post") || path.indexOf('(') >= 0;
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
		if (failed || noContent || (single && entries > 0)) return;
		if (!headerWritten)
		{
			headerWritten = true;
			buffer.append(header());
		}
		buffer.append(entry(item));
		entries++;
		RssFeedWriter.write(connection, buffer);
	}

	public void finish(Connection3 connection) throws DataException
	{
		if (failed || noContent) return;
		if (single && entries == 0)
		{
			// An insert answers with the entity posted; a read of one entity that is not there, with 404.
			RsbItem posted = connection.getItem("_postdata");
			if (method.equals("post") && posted != null) writeItem(connection, posted);
			else
			{
				writeError(connection, new DataException("dataservices", "Resource not found for the segment '" + entitySet + "'."), 404);
				return;
			}
		}
		if (!headerWritten) buffer.append(header());
		buffer.append(footer());
		RssFeedWriter.write(connection, buffer);
	}

	public void handleError(Connection3 connection, DataException error)
	{
		writeError(connection, error, headerWritten ? 500 : 400);
	}

	protected void writeError(Connection3 connection, DataException error, int status)
	{
		failed = true;
		RssFeedWriter.setStatus(status);
		RssFeedWriter.setContentType(connection, errorContentType());
		buffer.setLength(0);
		buffer.append(errorDocument(error));
		try
		{
			RssFeedWriter.write(connection, buffer);
		}
		catch (DataException ex)
		{
		}
	}

	/** The names of the properties of an entity: the attributes without a prefix. */
	static Vector properties(RsbItem item)
	{
		Vector names = item.findAll("*");
		for (int i = names.size() - 1; i >= 0; i--)
			if (((String)names.elementAt(i)).indexOf(':') >= 0) names.removeElementAt(i);
		return names;
	}

	/** The address of an entity relative to the service: Name('key'), or null where the row has no key. */
	protected String entryUri(RsbItem item)
	{
		String key = keyName == null ? null : item.getAttrValue(keyName);
		if (key == null) return null;
		return entitySet + "(" + (typeOf(keyName).equals("Edm.Int32") ? key : "'" + key.replace("'", "''") + "'") + ")";
	}

	/** An empty value of a property the model types (other than Edm.String) is null. */
	static boolean isNull(String type, String value)
	{
		return StringUtil.isEmpty(value) && !type.equals("Edm.String");
	}

	/** The model's type of a property: Edm.String where the model names none. */
	protected String typeOf(String name)
	{
		return StringUtil.orDefault((String)types.get(name.toLowerCase()), "Edm.String");
	}

	protected String contentType()
	{
		return single ? "application/atom+xml;type=entry;charset=utf-8" : "application/atom+xml;type=feed;charset=utf-8";
	}

	protected String errorContentType()
	{
		return "application/xml;charset=utf-8";
	}

	private String namespaces()
	{
		return " xmlns=\"" + AtomFeedWriter.NS_ATOM + "\" xmlns:d=\"" + AtomFeedWriter.NS_DATA_SERVICES + "\" xmlns:m=\"" + AtomFeedWriter.NS_METADATA + "\"";
	}

	private String updated()
	{
		return "<updated>" + java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS) + "</updated>";
	}

	protected String header()
	{
		String s = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n";
		if (single) return s;
		String set = StringListUtil.escapeXml(entitySet);
		s += "<feed" + namespaces() + ">\r\n";
		s += "  <title type=\"text\">" + set + "</title>\r\n  <id>" + set + "</id>\r\n  " + updated() + "\r\n";
		s += "  <link rel=\"self\" title=\"" + set + "\" href=\"" + set + "\" />\r\n";
		if (count != null) s += "  <m:count>" + StringListUtil.escapeXml(count) + "</m:count>\r\n";
		return s;
	}

	protected String entry(RsbItem item)
	{
		String uri = entryUri(item);
		String set = StringListUtil.escapeXml(entitySet);
		StringBuffer s = new StringBuffer();
		s.append(single ? "<entry" + namespaces() + ">\r\n" : "  <entry>\r\n");
		if (uri != null) s.append("    <id>" + StringListUtil.escapeXml(uri) + "</id>\r\n");
		s.append("    <title type=\"text\" />\r\n    " + updated() + "\r\n    <author><name /></author>\r\n");
		if (uri != null) s.append("    <link rel=\"edit\" title=\"" + set + "\" href=\"" + StringListUtil.escapeXml(uri) + "\" />\r\n");
		s.append("    <category term=\"" + StringListUtil.escapeXml(typeName) + "\" scheme=\"" + NS_SCHEME + "\" />\r\n");
		s.append("    <content type=\"application/xml\">\r\n      <m:properties>\r\n");
		Vector names = properties(item);
		for (int i = 0; i < names.size(); i++)
		{
			String name = StringListUtil.toIdentifier((String)names.elementAt(i));
			String type = typeOf((String)names.elementAt(i)), value = item.getAttrValue((String)names.elementAt(i));
			if (type.equals("Edm.DateTime") && !StringUtil.isEmpty(value)) value = DateUtil.parse(value, null).format("yyyy-MM-dd'T'HH:mm:ss");
			s.append("        <d:" + name + " m:type=\"" + type + "\"" + (isNull(type, value) ? " m:null=\"true\"/>" : ">" + StringListUtil.escapeXml(value) + "</d:" + name + ">") + "\r\n");
		}
		s.append("      </m:properties>\r\n    </content>\r\n" + (single ? "</entry>\r\n" : "  </entry>\r\n"));
		return s.toString();
	}

	protected String footer()
	{
		return single ? "" : "</feed>\r\n";
	}

	protected String errorDocument(DataException error)
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n<error xmlns=\"" + AtomFeedWriter.NS_METADATA + "\">\r\n"
			+ "  <code>" + StringListUtil.escapeXml(StringUtil.orDefault(error.getCode(), "")) + "</code>\r\n"
			+ "  <message xml:lang=\"en-US\">" + StringListUtil.escapeXml(StringUtil.orDefault(error.getMessage(), "")) + "</message>\r\n</error>\r\n";
	}
}
