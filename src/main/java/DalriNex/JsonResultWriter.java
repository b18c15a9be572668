package DalriNex;

/**
 * Writes the rows of a session as JSONP: the JSON array of the rows as an argument of the function that the input
 * item names by @jsonp or callback; plain JSON where it names none.
 */
public class JsonResultWriter extends JsonResponseWriter
{
	private String callback = null;

	public JsonResultWriter()
	{
	}

	public void begin(Connection3 connection) throws DataException
	{
		RsbItem input = RssFeedWriter.input(connection);
		callback = StringUtil.orDefault(input.getAttrValue("@jsonp"), input.getAttrValue("callback"));
		// The name is sent back as script: only a name such as "a.b_c" is taken.
		if (callback != null && !callback.matches("[A-Za-z_$][\\w$.]*")) callback = null;
		super.begin(connection);
	}

	protected String contentType()
	{
		return callback == null ? super.contentType() : "application/javascript;charset=utf-8";
	}

	protected String header()
	{
		return callback == null ? "" : callback + "(";
	}

	protected String footer()
	{
		return callback == null ? "" : ");";
	}
}
