package DalriNex;

/** Writes the rows of a session as an Atom feed: one entry a row, one element a value of an attribute, as RSS does. */
public class AtomFeedWriter2 extends RssFeedWriter
{
	public AtomFeedWriter2()
	{
	}

	protected String contentType()
	{
		return "application/atom+xml;charset=utf-8";
	}

	protected String header(RsbItem input)
	{
		String title = input == null ? null : input.getAttrValue("rss:title");
		return "<feed xmlns=\"" + AtomFeedWriter.NS_ATOM + "\">\r\n  <title>" + StringListUtil.escapeXml(StringUtil.orDefault(title, ""))
			+ "</title>\r\n  <updated>" + java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS) + "</updated>\r\n";
	}

	protected String itemTag()
	{
		return "entry";
	}

	protected String footer()
	{
		return "</feed>\r\n";
	}
}
