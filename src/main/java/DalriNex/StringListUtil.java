package DalriNex;

import java.io.File;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.util.ajax.JSON;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Static helpers of the engine over names, lists and the scripts of a session. */
final class StringListUtil
{

	private StringListUtil() {}

	/** The text of a URL-encoded value. */
	static String decode(String text)
	{
		if (text == null) return null;
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (Exception ex)
		{
			return text;
		}
	}

	/** The text with & < > " ' written as XML entities; null stays null. */
	static String escapeXml(String text)
	{
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The parts of a text between any of the separators (comma and white space for null), without empty parts. */
	static Vector split(String text, String separators)
	{
		Vector list = new Vector();
		java.util.StringTokenizer st = new java.util.StringTokenizer(text, separators == null ? ", \t\r\n" : separators);
		while (st.hasMoreTokens())
		{
			String part = st.nextToken().trim();
			if (part.length() > 0) list.add(part);
		}
		return list;
	}

	static boolean isInteger(String text)
	{
		return text != null && text.trim().matches("[+-]?\\d+");
	}

	/** The name of an item of a session as the session keeps it (items are named without regard to case). */
	static String normalizeName(String name)
	{
		return name.trim().toLowerCase();
	}

	/** The operation that rsb:call runs by name: a built-in, a registered operation or a script of the session. */
	static Operation loadOperation(Connection3 session, String source, String name) throws DataException
	{
		if (StringUtil.isEmpty(name)) throw new DataException("rsb:call", "The operation has no name.");
		return new Operation(name);
	}

	/** The attributes of an item as a URL query (a=1&b=2), in order. */
	static String toQueryString(RsbItem item)
	{
		StringBuilder sb = new StringBuilder();
		Vector names = item.findAll("*");
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			Vector values = item.lookup(name, true);
			for (int k = 0; values != null && k < values.size(); k++)
			{
				if (sb.length() > 0) sb.append('&');
				sb.append(StringUtil.urlEncode(name)).append('=').append(StringUtil.urlEncode((String)values.elementAt(k)));
			}
		}
		return sb.toString();
	}

	static Vector toList(String text)
	{
		Vector list = new Vector();
		list.add(text);
		return list;
	}

	/** The absolute form of a path (as the folder of a script). */
	static String resolvePath(String path)
	{
		return path == null ? null : new File(path).getAbsolutePath();
	}

	/** The path of a script of the session's data folder. */
	static String resolveFile(Connection3 session, String fileName)
	{
		return new File(session.getFolder(), fileName).getPath();
	}

	/** Runs a script file as the default feed of a request. */
	static void runFile(String path, RequestContext context, boolean asDefault) throws DataException
	{
		context.getSession().invoke(new File(path).getName(), null, null, null, null);
	}

	/** A name made a valid XML identifier: letters, digits and '_' only, not starting with a digit. */
	static String toIdentifier(String name)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		if (sb.length() == 0 || Character.isDigit(sb.charAt(0))) sb.insert(0, '_');
		return sb.toString();
	}

	/** Makes ready the items a formatter writes to: the HTTP headers it sets before its first byte. */
	static void prepare(Connection3 session)
	{
		session.getOrCreateItem("_httpheaders");
	}

	/** Fills an item from posted data: the members of a JSON object, or the properties of an Atom entry. */
	static void fillRow(Connection3 session, RsbItem item, String data, boolean json) throws DataException
	{
		if (StringUtil.isEmpty(data)) return;
		if (json || data.trim().startsWith("{"))
		{
			Object members;
			try
			{
				members = JSON.parse(data);
			}
			catch (RuntimeException ex)
			{
				throw new DataException("rsb:dataservices", "The posted entry could not be read: " + ExtensionException.describe(ex));
			}
			if (members instanceof Map)
			{
				for (Object member : ((Map)members).entrySet())
				{
					Map.Entry entry = (Map.Entry)member;
					if (entry.getValue() != null) item.setAttrChecked(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
			return;
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(data))).getDocumentElement();
			NodeList properties = root.getElementsByTagNameNS("*", "properties");
			for (int i = 0; i < properties.getLength(); i++)
			{
				NodeList values = properties.item(i).getChildNodes();
				for (int j = 0; j < values.getLength(); j++)
				{
					Node value = values.item(j);
					if (value instanceof Element) item.setAttrChecked(value.getLocalName(), value.getTextContent());
				}
			}
		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DataException("rsb:dataservices", "The posted entry could not be read: " + ExtensionException.describe(ex));
		}
	}

	/** A file path with '/' as its separator and no trailing '/'. */
	static String normalizePath(String path)
	{
		if (path == null) return "";
		path = path.replace('\\', '/');
		return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
	}

	static String joinPath(String folder, String name)
	{
		return new File(folder, name).getPath();
	}

	/** A path joined in a session: a relative folder is taken in the session's data folder. */
	static String joinPathIn(Connection3 session, String folder, String name)
	{
		File base = new File(folder);
		if (!base.isAbsolute()) base = new File(session.getFolder(), folder);
		return new File(base, name).getPath();
	}

	/** Whether the dispatch of events is turned off (system property DalriNex.eventsDisabled). */
	static boolean isDisabled()
	{
		return Boolean.getBoolean("DalriNex.eventsDisabled");
	}
}
