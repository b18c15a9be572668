package DalriNex;

import java.util.Vector;

/**
 * Writes the rows of a session as a JSON array of objects: one object a row, one member an attribute, an array where
 * the attribute has several values. An error is written as an object with rsb:ecode and rsb:emessage.
 */
public class JsonResponseWriter implements FeedWriter
{
	protected StringBuffer buffer = new StringBuffer();
	protected boolean headerWritten = false;
	private int count = 0;

	public JsonResponseWriter()
	{
	}

	public void begin(Connection3 connection) throws DataException
	{
		RssFeedWriter.setContentType(connection, contentType());
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
		if (!headerWritten) writeHeader();
		buffer.append(count++ > 0 ? ",\r\n{" : "\r\n{");
		Vector names = item.findAll("*");
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			Vector values = item.lookup(name, false);
			buffer.append((i > 0 ? "," : "") + quote(name) + ":");
			if (values.size() == 1) buffer.append(quote((String)values.elementAt(0)));
			else
			{
				buffer.append("[");
				for (int j = 0; j < values.size(); j++) buffer.append((j > 0 ? "," : "") + quote((String)values.elementAt(j)));
				buffer.append("]");
			}
		}
		buffer.append("}");
		RssFeedWriter.write(connection, buffer);
	}

	public void finish(Connection3 connection) throws DataException
	{
		if (!headerWritten) writeHeader();
		buffer.append("\r\n]" + footer());
		RssFeedWriter.write(connection, buffer);
	}

	public void handleError(Connection3 connection, DataException error)
	{
		RssFeedWriter.setStatus(headerWritten ? 500 : 400);
		try
		{
			writeItem(connection, RssFeedWriter.errorItem(error));
		}
		catch (DataException ex)
		{
		}
	}

	private void writeHeader()
	{
		headerWritten = true;
		buffer.append(header() + "[");
	}

	protected String contentType()
	{
		return JsonUtil.contentType + ";charset=utf-8";
	}

	protected String header()
	{
		return "";
	}

	protected String footer()
	{
		return "";
	}

	static String quote(String text)
	{
		return "\"" + JsonUtil.escapeJson(text == null ? "" : text) + "\"";
	}
}
