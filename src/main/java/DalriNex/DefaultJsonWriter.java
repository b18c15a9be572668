package DalriNex;

/** Writes the OData service document as V2 verbose JSON: {"d":{"EntitySets":[...]}}; an error as ODataJsonWriter does. */
public class DefaultJsonWriter extends DefaultFeedWriter
{
	public DefaultJsonWriter()
	{
	}

	protected String contentType()
	{
		return JsonUtil.contentType + ";charset=utf-8";
	}

	protected String errorContentType()
	{
		return contentType();
	}

	protected String serviceDocument()
	{
		StringBuffer s = new StringBuffer("{\"d\":{\"EntitySets\":[");
		for (int i = 0; i < names.size(); i++) s.append((i > 0 ? "," : "") + JsonResponseWriter.quote((String)names.elementAt(i)));
		return s.append("]}}\r\n").toString();
	}

	protected String errorDocument(DataException error)
	{
		return ODataJsonWriter.errorJson(error);
	}
}
