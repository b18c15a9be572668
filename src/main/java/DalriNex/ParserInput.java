package DalriNex;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed iCalendar text. Each component and property is a node named by its path, e.g. "/VCALENDAR/VEVENT/VALARM"
 * and "/VCALENDAR/VEVENT/VALARM/TRIGGER"; a property node has a value and its parameters as attributes.
 * The first node of a path is kept.
 */
class ParserInput
{
	private final Map<String, String> values = new HashMap<String, String>();
	private final Map<String, Map<String, String>> attributes = new HashMap<String, Map<String, String>>();
	private String current = "";

	ParserInput(String text)
	{
		String path = "";
		for (String line : text.replace("\r\n ", "").replace("\n ", "").split("\r?\n"))
		{
			int colon = line.indexOf(':');
			if (colon < 0) continue;
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].toUpperCase();
			String value = line.substring(colon + 1);
			if (name.equals("BEGIN")) path = path + "/" + value.toUpperCase();
			else if (name.equals("END")) path = path.substring(0, Math.max(0, path.lastIndexOf('/')));
			String node = name.equals("BEGIN") ? path : path + "/" + name;
			if (name.equals("END") || values.containsKey(node)) continue;
			values.put(node, name.equals("BEGIN") ? "" : value);
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 1; i < head.length; i++)
			{
				int eq = head[i].indexOf('=');
				if (eq > 0) params.put(head[i].substring(0, eq).toUpperCase(), head[i].substring(eq + 1));
			}
			attributes.put(node, params);
		}
	}

	void setCurrentNode(String node) throws ExtensionException
	{
		if (!values.containsKey(node))
			throw new ExtensionException(201, "No such node: " + node);
		current = node;
	}

	String getValue()
	{
		return values.get(current);
	}

	String getAttribute(String name) throws ExtensionException
	{
		String value = attributes.get(current).get(name.toUpperCase());
		if (value == null)
			throw new ExtensionException(201, "No such attribute: " + name);
		return value;
	}
}
