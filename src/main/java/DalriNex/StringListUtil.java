package DalriNex;

import java.io.File;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Static helpers of the engine over names, lists and the scripts of a session. */
final class StringListUtil
{
	private static final Pattern JSON_MEMBER = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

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

	static Vector toList(String text)
	{
		Vector list = new Vector();
		list.add(text);
		return list;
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
			Matcher m = JSON_MEMBER.matcher(data);
			while (m.find())
			{
				String value = m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
				if (!value.equals("null")) item.setAttrChecked(m.group(1), value);
			}
			return;
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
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
}
