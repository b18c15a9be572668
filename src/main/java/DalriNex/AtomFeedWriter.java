package DalriNex;

import java.io.OutputStream;

/**
 * Writes result rows as an ATOM feed to the response stream of the session.
 */
public class AtomFeedWriter implements FeedWriter
{
	
	/** The ATOM namespace. */
	public static final String NS_ATOM 		    = "http://www.w3.org/2005/Atom";
	/** The Data Services namespace. */
    public static final String NS_DATA_SERVICES = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	/** The Metadata namespace. */
    public static final String NS_METADATA		= "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";

	/**
	 * Attribute keys read from the input item in begin(). The title becomes the root element name,
	 * and the container becomes part of every m:type value.
	 */
	static private final String TITLE_KEY   = "odata:title";
	static private final String CONTAINER_KEY = "odata:container";
	
	static private final int BAD_REQUEST_STATUS = 400;
	static private final int NO_CONTENT_STATUS = 204;
	static private final int OK_STATUS	= 200;
	
	static private String INDENT = "  ";
	static private String DOUBLE_INDENT = INDENT + INDENT;
	
	/** The response buffer. */
	private StringBuffer buffer = new StringBuffer();

	/**
	 * The first writeItem sets this, so the XML declaration and the root open tag appear once.
	 * finish closes the root only when it is set.
	 */
	private boolean headerWritten = false;

	private OperationInfo entitySet = null;
	private String entityName = "";
	private String containerName = "";
	
	/**
	 * Counts entries since the last flush. It is reset to zero after each flush.
	 */
	private int entryCount = 0;
	
	public AtomFeedWriter()
	{
	}	
	
	/**
	 * Sends a single error out.
	 */
	 public void handleError(Connection3 session, DataException ex)
	 {
		 // Any failure while writing the error document is swallowed, so handleError never throws.
		 try
		 {
				// Switch the result type to XML.
				session.getItem("_httpheaders").setAttrChecked("Content-Type",
				"application/xml;charset=utf-8");
				
				buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				
				buffer.append("<error xmlns=\"" + NS_METADATA + "\">\r\n");
				
				// Code and message are XML escaped before they go into the error document.
				buffer.append(INDENT + "<code>" + StringListUtil.escapeXml(ex.getCode()) + "</code>\r\n");
				buffer.append(INDENT + "<message xml:lang=\"en-US\">" + StringListUtil.escapeXml(ex.getMessage()) + "</message>\r\n");
			
				buffer.append("</error>");
				
				// And out
				writeResponse(session, BAD_REQUEST_STATUS);
			}
			catch (Exception ex2)
			{
			}	
	 }
	 
	 public void finish(Connection3 session) throws DataException
	 {
		if (headerWritten)
					buffer.append("</" + entityName + ">");
				
			// When no operation was resolved or it declares no outputs, the buffer is sent with
			// status 204 instead of 200.
			if(entitySet == null || entitySet.outputs.size() <= 0)
				writeResponse(session, NO_CONTENT_STATUS);
			else
				flushFeed(session);
	 }

	public void begin(Connection3 session) throws DataException
	{
		RsbItem item = RssFeedWriter.input(session);
		
		if (item != null && item.getAttrValue(TITLE_KEY) != null)
		{
			entityName = item.getAttrValue(TITLE_KEY);
			containerName = item.getAttrValue(CONTAINER_KEY);
			
			//get the CURRENT operation: the action (.rsb) that runs, under the operations it calls
			if (session.settings.frames.size() > 0)
		    {
				// Walks the frame stack from the last frame backwards. The first frame whose
				// operation ends in .rsb supplies the entity set.
				for (int i = session.settings.frames.size() - 1; i >= 0 && entitySet == null; i--)
				{
					String op = ((ScriptFrame)session.settings.frames.elementAt(i)).getOperation();
					if (op != null && op.endsWith(".rsb")) entitySet = session.getOperationInfo(op);
				}
		    }
			else  //if we have no operation on the frame stack, then use '_opname' ...
			{
				String opName = item.getFirstValue("_opname", false);
				if (opName != null)
					entitySet = (OperationInfo)session.settings.operations.get(opName);
			}
		}
	}

	/**
     * Write a single entry as a row of data.
     * @param session The current request context
     * @param item The entity we are handling
     */
    public void writeItem(Connection3 session, RsbItem item)throws DataException
    {
    	if (!headerWritten)
		{
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			buffer.append("<" + entityName + " xmlns=\"" + NS_ATOM + "\" ");			
			buffer.append("xmlns:m=\"" + NS_METADATA + "\" >\r\n");
						
			headerWritten = true;
		}
    	
    	// Example: container "Db" and entity "Users" give "InternalDbSchema.UsersOutput", already
    	// wrapped in quotes for the attribute.
    	String valueType = "\"" + "Internal" +  containerName + "Schema." + entityName + "Output" + "\"";
    	
		buffer.append(INDENT + "<element m:type=" + valueType + ">\r\n");
		
		// Columns follow the declared outputs of the operation, not the item's attributes. With no
		// entity set, each element is empty.
		for(int i = 0 ; entitySet != null && i < entitySet.outputs.size(); i ++)
		{
			String parName = ((OperationParameter)entitySet.outputs.get(i)).name;
			String value = item.getAttrValue(parName);
			
			if(value != null)
			{
				buffer.append(DOUBLE_INDENT + "<" + parName + ">");
				buffer.append(StringListUtil.escapeXml(value));
				buffer.append("</" + parName + ">\r\n");
			}
			else
			{
				// A missing value becomes an element flagged m:null rather than being left out, so
				// every entry lists the same columns.
				buffer.append(DOUBLE_INDENT + "<" + parName + " m:null=\"true\"/>\r\n");
			}
		}
		
		buffer.append(INDENT + "</element>\r\n");
		
		entryCount++;
		
		// After 151 buffered entries the XML so far is written out and the buffer cleared. The
		// root close tag is still added later by finish.
		if (entryCount > 150)
		{
			flushFeed(session);			
			entryCount = 0;
		}
    }

    /** Flushes ATOM feed containing all entries added so far.
     * @param session The current request context.
     * @throws DataException
     *             DataException
     */
	protected void flushFeed(Connection3 session) throws DataException
	{	
		writeResponse(session, OK_STATUS);
	}
	
	/** Writes out the current buffer to the output stream of the session
	 * and clears the buffer.
	 */
	protected void writeResponse(Connection3 session, int status)
		throws DataException
	{
		try
		{
			HttpResponse response = HttpContext.current();
			// The status is only replaced while it is below 400, so an error status set earlier is
			// kept.
			if (response != null && response.getResponse().getStatusCode() < 400)
				response.getResponse().setStatusCode(status);
			
			OutputStream outputStream = null;
			outputStream = session.outputStream;
			
			byte[] buffer_bytes = StringUtil.toBytes(buffer.toString());
			
			if(outputStream != null)
			{
				outputStream.write(buffer_bytes);
				outputStream.flush();
			}
			
			// The buffer is cleared even when the session has no output stream, which drops its
			// content.
			buffer.setLength(0);
		} // try
		catch (Exception ex)
		{
			throw new DataException("rsb:ds_response",
			"Unable to write an ATOM feed to the response stream." +
			"The write failed because of the following error." +
			ExtensionException.describe(ex));
		}
	} // writeResponse()

}
