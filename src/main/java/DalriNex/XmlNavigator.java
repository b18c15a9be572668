package DalriNex;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Moves over an XML document by XPath: the current element is the one the last path named. */
class XmlNavigator
{
	private final Document document;
	private String xpath = "/";

	public XmlNavigator(String xml) throws ExtensionException
	{
		try
		{
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception ex)
		{
			throw new ExtensionException(ex, "The XML cannot be read: " + ExtensionException.describe(ex));
		}
	}

	private Element find(String path)
	{
		try
		{
			Object node = XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODE);
			return node instanceof Element ? (Element)node : null;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public String getXPath()
	{
		return xpath;
	}

	public void setXPath(String path) throws ExtensionException
	{
		if (find(path) == null) throw new ExtensionException(301, "The path " + path + " names no element.");
		xpath = path;
	}

	/** Whether the path names an element; if it does, that element becomes the current one. */
	public boolean hasXPath(String path)
	{
		if (find(path) == null) return false;
		xpath = path;
		return true;
	}

	/** The current element. */
	public Element getElement()
	{
		return find(xpath);
	}
}
