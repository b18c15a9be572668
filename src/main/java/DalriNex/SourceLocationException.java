/*
 * A DataException that records the script file and line of a parsed node, with the line counted
 * from the source's first line. The same location is appended to the message text and kept in
 * fields for toHtml, which formats code, file, line and title as HTML.
 */
package DalriNex;

class SourceLocationException extends DataException
{
	String file = "";
	int line = 0;
	ParsedTokens pnode = null;

	public static String describeLocation(ParsedTokens node)  {
		String location = "";
		// The location text stays empty when there is no node or the source has no path.
		if (node != null && node.source.path != null)  {
			location = "\n File: " + Enumerations.toFileName(node.source.path) + "\n Line: " + (node.line - node.source.firstLine);
		}      

		return location;
	}

	public SourceLocationException(String title, String detail, ParsedTokens node)
	{  
		super(title, detail, describeLocation(node));

		if (node != null && node.source != null) {         
			file = Enumerations.toFileName(node.source.path);
			line = node.line - node.source.firstLine;
		}
		pnode = node;
	}

	public String toHtml(String code, String title, ParsedTokens root) {
		String html = "";
		html += "\n<br><b>Code:</b>" + code + "<br>";
		html += "\n<br><b>File: </b>" + file + "<br>";
		html += "\n<br><b>Line: </b>" + line + "<br>";
		html += "\n<br><b>Message: </b>" + title + "<br>";
		return html;
	}    
}
