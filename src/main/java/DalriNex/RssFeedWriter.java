package DalriNex;

import java.util.Vector;

/**
 * Writes the rows of a session as an RSS 2.0 feed, the default format: one item a row, one element a value of an
 * attribute. An error is written as an item with rsb:ecode and rsb:emessage.
 */
public class RssFeedWriter implements FeedWriter
{
	/** The namespace of an attribute prefix such as "rsb" or "info" is this and the prefix. */
	static final String NS_BASE = "http://www.servicehub.example/ns?RsbOps/v2/";

	protected StringBuffer buffer = new StringBuffer();
	protected boolean headerWritten = false;

	public RssFeedWriter()
	{
	}

	public void begin(Connection3 connection) throws DataException
	{
		setContentType(connection, contentType());
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
		if (!headerWritten) writeHeader(connection);
		Vector names = item.findAll("*");
		String tag = itemTag();
		buffer.append("  <" + tag);
		Vector prefixes = new Vector();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			int pos = name.indexOf(':');
			String prefix = pos > 0 ? StringListUtil.toIdentifier(name.substring(0, pos)) : null;
			if (prefix != null && !prefixes.contains(prefix))
			{
				prefixes.add(prefix);
				String uri = (String)item.getNamespaces().get(prefix);
				buffer.append(" xmlns:" + prefix + "=\"" + StringListUtil.escapeXml(uri != null ? uri : NS_BASE + prefix) + "\"");
			}
		}
		buffer.append(">\r\n");
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			int pos = name.indexOf(':');
			String element = pos > 0 ? StringListUtil.toIdentifier(name.substring(0, pos)) + ":" + StringListUtil.toIdentifier(name.substring(pos + 1))
				: StringListUtil.toIdentifier(name);
			Vector values = item.lookup(name, false);
			for (int j = 0; j < values.size(); j++)
				buffer.append("    <" + element + ">" + StringListUtil.escapeXml((String)values.elementAt(j)) + "</" + element + ">\r\n");
		}
		buffer.append("  </" + tag + ">\r\n");
		write(connection, buffer);
	}

	public void finish(Connection3 connection) throws DataException
	{
		if (!headerWritten) writeHeader(connection);
		buffer.append(footer());
		write(connection, buffer);
	}

	public void handleError(Connection3 connection, DataException error)
	{
		setStatus(headerWritten ? 500 : 400);
		try
		{
			writeItem(connection, errorItem(error));
		}
		catch (DataException ex)
		{
		}
	}

	protected void writeHeader(Connection3 connection)
	{
		headerWritten = true;
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		buffer.append(header(input(connection)));
	}

	protected String contentType()
	{
		return "application/rss+xml;charset=utf-8";
	}

	/** The start of the document up to the first item, titled by the input item. */
	protected String header(RsbItem input)
	{
		String title = input == null ? null : input.getAttrValue("rss:title");
		String description = input == null ? null : input.getAttrValue("rss:description");
		return "<rss version=\"2.0\">\r\n<channel>\r\n  <title>" + StringListUtil.escapeXml(StringUtil.orDefault(title, ""))
			+ "</title>\r\n  <description>" + StringListUtil.escapeXml(StringUtil.orDefault(description, "")) + "</description>\r\n";
	}

	protected String itemTag()
	{
		return "item";
	}

	protected String footer()
	{
		return "</channel>\r\n</rss>\r\n";
	}

	/** The input item of the request: the attributes it was called with and those the operations add to it. */
	static RsbItem input(Connection3 connection)
	{
		return connection.getRequestInput();
	}

	/** The item that reports an error in a feed. */
	static RsbItem errorItem(DataException error)
	{
		RsbItem item = new RsbItem();
		item.putAttr("rsb:ecode", error.getCode());
		item.putAttr("rsb:emessage", error.getMessage());
		return item;
	}

	/** Sets the Content-Type that the response is sent with. */
	static void setContentType(Connection3 connection, String type)
	{
		RsbItem headers = connection.getItem("_httpheaders");
		if (headers != null) headers.putAttr("Content-Type", type);
	}

	/** Sets the status of the HTTP response that the current thread serves, if any. */
	static void setStatus(int status)
	{
		if (HttpContext.current() != null) HttpContext.current().getResponse().setStatusCode(status);
	}

	/** Writes the text of a buffer to the output stream of the session, UTF-8, and empties the buffer. */
	static void write(Connection3 connection, StringBuffer text) throws DataException
	{
		try
		{
			if (connection.outputStream != null)
			{
				connection.outputStream.write(StringUtil.toBytes(text.toString()));
				connection.outputStream.flush();
			}
			text.setLength(0);
		}
		catch (java.io.IOException ex)
		{
			throw new DataException("rsb:response", "Unable to write to the response. The write failed because of the following error: "
				+ ExtensionException.describe(ex));
		}
	}
}
