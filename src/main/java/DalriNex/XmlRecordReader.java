package DalriNex;

import java.io.StringReader;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the records of a serialized result set: each element at the path is a record whose child elements are its
 * values. Each record is put into the output row of the request and handed to the source.
 */
class XmlRecordReader
{
	protected final RequestContext context;
	private ConnectionAware source;

	public XmlRecordReader(RequestContext context)
	{
		this.context = context;
	}

	public void setSource(ConnectionAware source)
	{
		this.source = source;
	}

	public void read(String text, String path) throws DataException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			NodeList records = (NodeList)XPathFactory.newInstance().newXPath().evaluate(path,
				factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))), XPathConstants.NODESET);
			for (int i = 0; i < records.getLength(); i++)
			{
				context.getOutput().removeAttr("*");
				for (Node n = records.item(i).getFirstChild(); n != null; n = n.getNextSibling())
					if (n.getNodeType() == Node.ELEMENT_NODE) context.putValue(n.getNodeName(), n.getTextContent());
				source.addResultSet(context);
			}
		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DataException("XmlRecordReader", "The input could not be read as XML: " + ExtensionException.describe(ex));
		}
	}

	/** Hands one record (name to value) to the source. */
	protected void addRecord(Map<String, Object> record) throws DataException
	{
		context.getOutput().removeAttr("*");
		for (Map.Entry<String, Object> e : record.entrySet())
			context.putValue(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
		source.addResultSet(context);
	}
}
