package DalriNex;

import java.util.Vector;

/**
 * Writes the OData service document (Atom publishing): a collection for each entity set that the rows name by
 * odata:title (or odata:table), in the order they come; an error as ODataAtomWriter writes it.
 */
public class DefaultFeedWriter extends ODataAtomWriter
{
	protected Vector names = new Vector();

	public DefaultFeedWriter()
	{
	}

	protected String contentType()
	{
		return "application/xml;charset=utf-8";
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
		String name = StringUtil.orDefault(item.getAttrValue("odata:title"), item.getAttrValue("odata:table"));
		if (name != null && !names.contains(name)) names.add(name);
	}

	public void finish(Connection3 connection) throws DataException
	{
		if (failed) return;
		headerWritten = true;
		buffer.append(serviceDocument());
		RssFeedWriter.write(connection, buffer);
	}

	protected String serviceDocument()
	{
		StringBuffer s = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
		s.append("<service xmlns:atom=\"" + AtomFeedWriter.NS_ATOM + "\" xmlns:app=\"http://www.w3.org/2007/app\" xmlns=\"http://www.w3.org/2007/app\">\r\n");
		s.append("  <workspace>\r\n    <atom:title>Default</atom:title>\r\n");
		for (int i = 0; i < names.size(); i++)
		{
			String name = StringListUtil.escapeXml((String)names.elementAt(i));
			s.append("    <collection href=\"" + name + "\">\r\n      <atom:title>" + name + "</atom:title>\r\n    </collection>\r\n");
		}
		s.append("  </workspace>\r\n</service>\r\n");
		return s.toString();
	}
}
