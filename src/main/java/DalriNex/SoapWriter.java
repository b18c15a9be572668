package DalriNex;

/**
 * Writes the rows of a session as a SOAP 1.1 envelope: one row element a row in the body, one element a value of an
 * attribute, as RSS does. An error is written as a SOAP fault.
 */
public class SoapWriter extends RssFeedWriter
{
	static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public SoapWriter()
	{
	}

	public void handleError(Connection3 connection, DataException error)
	{
		setStatus(500);
		try
		{
			if (!headerWritten) writeHeader(connection);
			buffer.append("  <soap:Fault>\r\n    <faultcode>soap:Server</faultcode>\r\n    <faultstring>" + StringListUtil.escapeXml(error.getMessage())
				+ "</faultstring>\r\n    <detail><code>" + StringListUtil.escapeXml(error.getCode()) + "</code></detail>\r\n  </soap:Fault>\r\n");
			write(connection, buffer);
		}
		catch (DataException ex)
		{
		}
	}

	protected String contentType()
	{
		return "text/xml;charset=utf-8";
	}

	protected String header(RsbItem input)
	{
		return "<soap:Envelope xmlns:soap=\"" + NS_SOAP + "\">\r\n<soap:Body>\r\n";
	}

	protected String itemTag()
	{
		return "row";
	}

	protected String footer()
	{
		return "</soap:Body>\r\n</soap:Envelope>\r\n";
	}
}
