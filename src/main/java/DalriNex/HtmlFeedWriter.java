package DalriNex;

/** Writes the rows of a session as an HTML page, each row a table of its attributes (ItemTableFormatter). */
public class HtmlFeedWriter extends XmlResponseWriter
{
	private boolean written = false;

	public HtmlFeedWriter()
	{
		super(new ItemTableFormatter());
	}

	public void begin(Connection3 connection) throws DataException
	{
		RssFeedWriter.setContentType(connection, "text/html;charset=utf-8");
		super.begin(connection);
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
		written = true;
		super.writeItem(connection, item);
	}

	public void handleError(Connection3 connection, DataException error)
	{
		RssFeedWriter.setStatus(written ? 500 : 400);
		try
		{
			super.writeItem(connection, RssFeedWriter.errorItem(error));
		}
		catch (DataException ex)
		{
		}
	}
}
