package DalriNex;

/** Writes the rows of a session as a simple HTML page for phones: one table, a header of the first row's attribute names. */
public class HtmlWriter extends CsvWriter
{
	public HtmlWriter()
	{
	}

	protected String contentType()
	{
		return "text/html;charset=utf-8";
	}

	protected String start()
	{
		return pageStart("") + "<table>\r\n";
	}

	protected String end()
	{
		return "</table>\r\n" + pageEnd();
	}

	/** The start of a page for phones, up to its body. */
	static String pageStart(String title)
	{
		return "<!DOCTYPE html>\r\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
			+ "<title>" + StringListUtil.escapeXml(title) + "</title></head>\r\n<body>\r\n";
	}

	static String pageEnd()
	{
		return "</body></html>\r\n";
	}

	/** A labelled field of a form: a list of the values where there are any, a text area for style multi-line, else a text box. */
	static String formField(String name, String id, String style, String defaultValue, String description, java.util.Vector values)
	{
		String value = StringListUtil.escapeXml(StringUtil.orDefault(defaultValue, ""));
		StringBuffer s = new StringBuffer("    <div data-role=\"fieldcontain\">\n      <label for=\"" + id + "\">" + StringListUtil.escapeXml(name) + "</label>\n      ");
		if (values != null && values.size() > 0)
		{
			s.append("<select name=\"" + StringListUtil.escapeXml(name) + "\" id=\"" + id + "\">");
			for (int i = 0; i < values.size(); i++)
			{
				String v = StringListUtil.escapeXml((String)values.elementAt(i));
				s.append("<option" + (v.equals(value) ? " selected=\"selected\"" : "") + ">" + v + "</option>");
			}
			s.append("</select>");
		}
		else if ("multi-line".equals(style)) s.append("<textarea name=\"" + StringListUtil.escapeXml(name) + "\" id=\"" + id + "\">" + value + "</textarea>");
		else s.append("<input type=\"text\" name=\"" + StringListUtil.escapeXml(name) + "\" id=\"" + id + "\" value=\"" + value + "\" />");
		s.append("\n      <p>" + StringListUtil.escapeXml(StringUtil.orDefault(description, "")) + "</p>\n    </div>\n");
		return s.toString();
	}

	protected void appendRow(String[] values, boolean header)
	{
		String tag = header ? "th" : "td";
		buffer.append("<tr>");
		for (int i = 0; i < values.length; i++) buffer.append("<" + tag + ">" + StringListUtil.escapeXml(values[i] == null ? "" : values[i]) + "</" + tag + ">");
		buffer.append("</tr>\r\n");
	}
}
