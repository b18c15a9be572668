package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The helpers of the script engine, called as their users call them. */
public class ScriptLibrariesTest
{
	@Test
	public void markupWriterWritesNamespacedXml() throws Exception
	{
		MarkupWriter w = new MarkupWriter();
		w.setLineBreak("\n");
		w.startElement("a", "feed", "urn:a");
		w.writeAttribute("a:n", "urn:a", "x<\"y\"");
		w.openElement("entry");
		w.writeText("1 < 2 & 3");
		w.endElement();
		w.openElement("empty");
		w.close();
		String xml = new String(w.getOutputData(), "UTF-8");
		assertEquals("<a:feed xmlns:a=\"urn:a\" a:n=\"x&lt;&quot;y&quot;\">\n\t<entry>1 &lt; 2 &amp; 3</entry>\n\t<empty/>\n</a:feed>", xml);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		assertEquals("urn:a", root.getNamespaceURI());
		assertEquals("x<\"y\"", root.getAttributeNS("urn:a", "n"));
		assertEquals("1 < 2 & 3", root.getElementsByTagName("entry").item(0).getTextContent());
	}

	@Test
	public void syncDocumentsAndNamespaceDeclarations() throws Exception
	{
		SyncEntry[] entries = new XmlSchemaReader("<changes><sync><before><Customers Id='1'><Name> Ann  Lee </Name><City>Oslo</City></Customers></before>"
			+ "<after><Customers Id='1'><Name>Ann</Name><City/></Customers></after></sync></changes>").read();
		assertEquals(1, entries.length);
		TableChange change = entries[0].getChanges()[0];
		assertEquals("Customers", change.tableName);
		assertEquals("Ann Lee", change.beforeValues.get("Name"));
		assertEquals("Oslo", change.beforeValues.get("City"));
		assertEquals("1", change.afterValues.get("Id"));
		assertEquals("", change.afterValues.get("City"));
		try
		{
			new XmlSchemaReader("<changes><before><T a='1'/></before></changes>").read();
			fail();
		}
		catch (Exception ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("The <before> and <after> blocks must be contained in <sync> blocks."));
		}
		XmlNamespaceDecl ns = new XmlNamespaceDecl("xmlns:Rsb=\"urn:rsb\"");
		assertEquals("rsb", ns.prefix);
		assertEquals("urn:rsb", ns.uri);
		assertEquals(null, new XmlNamespaceDecl("xmlns=\"urn:rsb\"").declaration);
	}

	@Test
	public void optionsPropertiesAndRequestParameters() throws Exception
	{
		ParameterDefinition p = new OptionBuilder().setLongOpt("verbose").setDescription("More output.").setRequired().build("v");
		assertEquals("v", p.getName());
		assertEquals("verbose", p.getLabel());
		assertEquals("arg", p.getDefaultName());
		assertTrue(p.isRequired());

		PropertyStream out = new PropertyStream();
		new TextProperty("hello").write(out);
		PropertyStream in = new PropertyStream(out.toByteArray());
		assertEquals(19, in.readType());
		TextProperty read = new TextProperty();
		read.read(in);
		assertEquals("hello", read.text);
		assertEquals(16, out.toByteArray().length);

		XmlNavigator nav = new XmlNavigator("<Settings><Property name='a'>1</Property><Property name='b'>2</Property></Settings>");
		nav.setXPath("/Settings");
		PropertyCollection props = new PropertyCollection("settings", nav);
		assertEquals(2, props.getProperties().size());
		assertEquals("b", ((PropertyEntry)props.getProperties().elementAt(1)).name);
		assertEquals("2", ((PropertyEntry)props.getProperties().elementAt(1)).value);
		assertEquals("/Settings", nav.getXPath());

		Map<String, String[]> params = Map.of("name", new String[] { "Ann", "Bo" }, "city", new String[] { "Oslo" });
		HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
			(proxy, m, args) -> m.getName().equals("getParameterMap") ? params : m.getName().equals("getParameterValues") ? params.get(args[0]) : null);
		Connection3 session = new Connection3(new java.io.File("data"), new RsbItem(), (c, item) -> { }, null);
		RsbItem input = new ParameterInputBuilder().buildInput(session, new HttpRequestInfo(req));
		assertEquals(input, session.getCurrentItem());
		assertEquals("Bo", input.getAttrValue("name#2"));
		assertEquals("Oslo", new Expression("[_input.city]", null).evaluate(session));
	}
}
