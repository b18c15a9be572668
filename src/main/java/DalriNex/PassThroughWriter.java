package DalriNex;

/**
 * Writes the bytes that an operation prepared in the session's output (info XML, WSDL, a web query...) as they are,
 * in place of the rows; writes nothing where none were prepared (the format null).
 */
public class PassThroughWriter implements FeedWriter
{
	private boolean written = false;

	public PassThroughWriter()
	{
	}

	public void begin(Connection3 connection) throws DataException
	{
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
	}

	public void finish(Connection3 connection) throws DataException
	{
		byte[] data = connection.settings.output;
		if (data == null || connection.outputStream == null) return;
		// The info responses that set no Content-Type of their own.
		RsbItem headers = connection.getItem("_httpheaders");
		String format = connection.settings.format;
		if (headers != null && headers.getAttrValue("Content-Type") == null)
		{
			if ("wsdl".equals(format) || "infoxml".equals(format)) headers.putAttr("Content-Type", "application/xml");
			else if ("phoneinfo".equals(format)) headers.putAttr("Content-Type", "text/html");
			else if ("infocon".equals(format)) headers.putAttr("Content-Type", "text/plain;charset=utf-8");
		}
		try
		{
			written = true;
			connection.outputStream.write(data);
			connection.outputStream.flush();
		}
		catch (java.io.IOException ex)
		{
			throw new DataException("rsb:response", "Unable to write to the response. The write failed because of the following error: "
				+ ExtensionException.describe(ex));
		}
	}

	public void handleError(Connection3 connection, DataException error)
	{
		RssFeedWriter.setStatus(written ? 500 : 400);
		RssFeedWriter.setContentType(connection, "text/plain;charset=utf-8");
		try
		{
			RssFeedWriter.write(connection, new StringBuffer(error.getCode() + ": " + error.getMessage() + "\r\n"));
		}
		catch (DataException ex)
		{
		}
	}
}
