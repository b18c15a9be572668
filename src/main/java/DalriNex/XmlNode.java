package DalriNex;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A parsed XML document walked by an XPath of child positions: "/[1]" is the document element, "/[1]/[2]" its second
 * child element. The getters read the element at the current XPath.
 */
class XmlNode
{
	private Node document;
	private Element current;
	private String xpath = "/";

	public void parse(String text) throws ExtensionException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			current = null;
			xpath = "/";
		}
		catch (Exception ex)
		{
			throw new ExtensionException(ex, 101, "Cannot parse the XML: " + ExtensionException.describe(ex));
		}
	}

	/** Settings are accepted and not used: the XPath is always resolved when set. */
	public String config(String setting)
	{
		return "";
	}

	public void setXPath(String path) throws ExtensionException
	{
		Node node = document;
		for (String step : path.split("/"))
		{
			if (step.length() == 0) continue;
			int index = Integer.parseInt(step.substring(1, step.length() - 1));
			List<Element> children = children(node);
			if (index < 1 || index > children.size())
				throw new ExtensionException(102, "XPath does not exist: " + path);
			node = children.get(index - 1);
		}
		current = node instanceof Element ? (Element)node : null;
		xpath = path;
	}

	public String getXPath()
	{
		return xpath;
	}

	private static List<Element> children(Node node)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element) list.add((Element)child);
		return list;
	}

	public String getElementName()
	{
		return current.getLocalName() != null ? current.getLocalName() : current.getNodeName();
	}

	public String getPrefix()
	{
		return current.getPrefix() != null ? current.getPrefix() : "";
	}

	/** The text directly in the element, trimmed. */
	public String getText()
	{
		StringBuilder text = new StringBuilder();
		for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) text.append(child.getNodeValue());
		return text.toString().trim();
	}

	public int getChildCount()
	{
		return children(current).size();
	}

	private List<Attr> attributes()
	{
		List<Attr> list = new ArrayList<Attr>();
		NamedNodeMap map = current.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
			if (!"http://www.w3.org/2000/xmlns/".equals(map.item(i).getNamespaceURI())) list.add((Attr)map.item(i));
		return list;
	}

	public int getAttrCount()
	{
		return attributes().size();
	}

	public String getAttrName(int i)
	{
		Attr attr = attributes().get(i);
		return attr.getLocalName() != null ? attr.getLocalName() : attr.getName();
	}

	public String getAttrPrefix(int i)
	{
		String prefix = attributes().get(i).getPrefix();
		return prefix != null ? prefix : "";
	}

	public String getAttrValue(int i)
	{
		return attributes().get(i).getValue();
	}

	/** The value of the element's attribute of this name, or "" where it has none. */
	public String getAttribute(String name)
	{
		return current.getAttribute(name);
	}
}
