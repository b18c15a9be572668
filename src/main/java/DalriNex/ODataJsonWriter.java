package DalriNex;

import java.util.Vector;

/**
 * Writes the rows of an entity set as OData V2 verbose JSON: {"d":{"results":[...]}} with "__count" for
 * $inlinecount=allpages, or {"d":{...}} for one entity; an error as an OData JSON error. Reads the request as
 * ODataAtomWriter does.
 */
public class ODataJsonWriter extends ODataAtomWriter
{
	public ODataJsonWriter()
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

	protected String header()
	{
		return single ? "{\"d\":" : "{\"d\":{\"results\":[";
	}

	protected String entry(RsbItem item)
	{
		String uri = entryUri(item);
		StringBuffer s = new StringBuffer(entries > 0 ? ",\r\n{" : "\r\n{");
		s.append("\"__metadata\":{" + (uri == null ? "" : "\"uri\":" + JsonResponseWriter.quote(uri) + ",") + "\"type\":" + JsonResponseWriter.quote(typeName) + "}");
		Vector names = properties(item);
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i), type = typeOf(name), value = item.getAttrValue(name);
			// as OData V2 JSON writes the model's types: Int32 and Boolean bare, DateTime as \/Date(ms)\/, the others as text; empty ones null
			if (isNull(type, value)) value = "null";
			else if (type.equals("Edm.Boolean")) value = JsonUtil.toJsonBoolean(value);
			else if (type.equals("Edm.DateTime")) value = "\"" + JsonUtil.toJsonDate(value) + "\"";
			else if (!type.equals("Edm.Int32")) value = JsonResponseWriter.quote(value);
			s.append("," + JsonResponseWriter.quote(StringListUtil.toIdentifier(name)) + ":" + value);
		}
		return s.append("}").toString();
	}

	protected String footer()
	{
		return single ? "}\r\n" : "\r\n]" + (count == null ? "" : ",\"__count\":" + JsonResponseWriter.quote(count)) + "}}\r\n";
	}

	protected String errorDocument(DataException error)
	{
		return errorJson(error);
	}

	static String errorJson(DataException error)
	{
		return "{\"error\":{\"code\":" + JsonResponseWriter.quote(error.getCode()) + ",\"message\":{\"lang\":\"en-US\",\"value\":"
			+ JsonResponseWriter.quote(error.getMessage()) + "}}}\r\n";
	}
}
