package DalriNex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * Selects the values of a JSON document at a path of the JSON functions: $ (the document), .name, [n], and the
 * array ranges [x] (all), [a..], [..b], [a..b] (zero-based, inclusive).
 */
final class JsonPathSelector
{
	private static final Pattern STEP = Pattern.compile("\\.([^.\\[]+)|\\[(x|\\d*\\.\\.\\d*|\\d+)\\]");

	private JsonPathSelector() {}

	/** args[0] the JSON text, args[1] the path (default: all the items of the array). The values are texts. */
	public static Vector select(String[] args)
	{
		String path = args.length > 1 && args[1] != null ? args[1].trim() : "[x]";
		if (path.startsWith("$")) path = path.substring(1);
		List<Object> nodes = new ArrayList<>();
		nodes.add(JSON.parse(args[0]));
		Matcher m = STEP.matcher(path);
		int at = 0;
		while (at < path.length())
		{
			if (!m.find(at) || m.start() != at) throw new ExtensionException("Invalid JSON path: " + args[1]);
			List<Object> next = new ArrayList<>();
			for (Object node : nodes)
			{
				if (m.group(1) != null)
				{
					if (node instanceof Map && ((Map) node).containsKey(m.group(1))) next.add(((Map) node).get(m.group(1)));
				}
				else if (node instanceof Object[])
				{
					Object[] items = (Object[]) node;
					String range = m.group(2);
					int dots = range.indexOf("..");
					int from = range.equals("x") || dots == 0 ? 0 : Integer.parseInt(dots < 0 ? range : range.substring(0, dots));
					int to = range.equals("x") || range.endsWith("..") ? items.length - 1 : Integer.parseInt(dots < 0 ? range : range.substring(dots + 2));
					for (int i = from; i <= Math.min(to, items.length - 1); i++) next.add(items[i]);
				}
			}
			nodes = next;
			at = m.end();
		}
		Vector values = new Vector();
		for (Object node : nodes)
		{
			values.add(node == null || node instanceof String ? node : node instanceof Map || node instanceof Object[] ? JSON.toString(node) : node.toString());
		}
		return values;
	}
}
