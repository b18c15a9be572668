package DalriNex;

import java.util.Map;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * A parsed JSON document walked by an XPath of child positions: "/" is the document, "/[2]" its second member or
 * item. The element name of a member is its key ("json" for the document, "item" for an array item).
 */
class JsonNode
{
	private Object root;
	private Object current;
	private String name = "json";
	private String xpath = "/";

	public void parse(String text) throws ExtensionException
	{
		try
		{
			root = JSON.parse(text);
		}
		catch (RuntimeException ex)
		{
			throw new ExtensionException(ex, 101, "Cannot parse the JSON: " + ExtensionException.describe(ex));
		}
		setXPath("/");
	}

	public void setXPath(String path) throws ExtensionException
	{
		Object node = root;
		String nodeName = "json";
		for (String step : path.split("/"))
		{
			if (step.length() == 0) continue;
			int index = Integer.parseInt(step.substring(1, step.length() - 1));
			if (index < 1 || index > count(node))
				throw new ExtensionException(102, "XPath does not exist: " + path);
			if (node instanceof Map)
			{
				Map.Entry entry = (Map.Entry)((Map)node).entrySet().toArray()[index - 1];
				nodeName = String.valueOf(entry.getKey());
				node = entry.getValue();
			}
			else
			{
				nodeName = "item";
				node = ((Object[])node)[index - 1];
			}
		}
		current = node;
		name = nodeName;
		xpath = path;
	}

	private static int count(Object node)
	{
		return node instanceof Map ? ((Map)node).size() : node instanceof Object[] ? ((Object[])node).length : 0;
	}

	public String getXPath()
	{
		return xpath;
	}

	public String getElementName()
	{
		return name;
	}

	public int getChildCount()
	{
		return count(current);
	}

	/** The value of a string, number, boolean or null; "" for an object or array. */
	public String getText()
	{
		return current instanceof Map || current instanceof Object[] ? "" : String.valueOf(current);
	}
}
