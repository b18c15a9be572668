package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The info of operations and scripts (OperationInfo): rsb:info read, and the info responses over HTTP from Main. */
public class RsbInfoTest
{
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		server = ODataMetadataTest.startProgram();
		base = "http://127.0.0.1:" + ODataMetadataTest.port(server) + "/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	private static OperationParameter param(Vector params, String name)
	{
		for (int i = 0; i < params.size(); i++) if (((OperationParameter)params.elementAt(i)).name.equals(name)) return (OperationParameter)params.elementAt(i);
		return null;
	}

	@Test
	public void unquotedInfoIsReadAndSurvivesAnItem() throws Exception
	{
		OperationInfo info = new OperationInfo("rsbListOperations");
		info.parseString(new OperationLister().getDescription());
		assertEquals("Lists the operations available to the engine or in the specified assembly.", info.getDescription());
		assertEquals(5, info.getInputs().size());
		assertEquals(6, info.getOutputs().size());
		OperationParameter listinfo = param(info.getInputs(), "listinfo");
		assertEquals("false", listinfo.defaultValue);
		assertEquals("[false, true]", listinfo.values.toString());
		assertEquals("multi-line", param(info.getInputs(), "connector_info").style);
		assertEquals("rsb:shortName", ((OperationParameter)info.getOutputs().elementAt(2)).name);
		assertEquals("http://www.vendor.example/ns?RsbOps/v2/", info.getNamespaceUris().elementAt(0));

		// fillItem writes what the item constructor reads back
		RsbItem item = new RsbItem();
		info.fillItem(item);
		OperationInfo copy = new OperationInfo(item);
		assertEquals(5, copy.getInputs().size());
		assertEquals("[false, true]", param(copy.getInputs(), "listinfo").values.toString());
		assertEquals("*", param(copy.getInputs(), "mask").defaultValue);
		assertEquals(6, copy.getOutputs().size());
	}

	@Test
	public void infoXmlAndWsdl() throws Exception
	{
		String[] r = ODataMetadataTest.get(base + "dataservices?@infoxml");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("application/xml"));
		Document doc = RsbFormatTest.xml(r[2]);
		assertEquals("info", doc.getDocumentElement().getTagName());
		NodeList inputs = doc.getElementsByTagName("input");
		assertEquals(14, inputs.getLength());
		assertEquals("odata:path", ((Element)inputs.item(0)).getAttribute("name"));
		assertEquals("true,false", ((Element)inputs.item(12)).getAttribute("values"));

		r = ODataMetadataTest.get(base + "rsbListOperations?@wsdl");
		doc = RsbFormatTest.xml(r[2]);
		Element root = doc.getDocumentElement();
		assertEquals(WsdlGenerator.NS_WSDL, root.getNamespaceURI());
		assertEquals("http://www.vendor.example/ns?RsbOps/v2/", root.getAttribute("targetNamespace"));
		NodeList elements = doc.getElementsByTagNameNS(WsdlGenerator.NS_XS, "element");
		assertEquals("rsbListOperations", ((Element)elements.item(0)).getAttribute("name"));
		assertEquals("mask", ((Element)elements.item(1)).getAttribute("name"));
		Element address = (Element)doc.getElementsByTagNameNS(WsdlGenerator.NS_WSDL_SOAP, "address").item(0);
		assertEquals(base + "rsbListOperations?@soap", address.getAttribute("location"));

		r = ODataMetadataTest.get(base + "rsbListOperations?@infocon");
		assertTrue(r[2], r[1].startsWith("text/plain") && r[2].contains("Usage Info"));

		// the web query for Excel is a well-formed workbook from its first byte
		r = ODataMetadataTest.get(base + "rsbListOperations?@iqy&mask=x");
		assertTrue(r[2], r[2].startsWith("<?xml version='1.0'?>"));
		assertEquals("Workbook", RsbFormatTest.xml(r[2]).getDocumentElement().getLocalName());
	}

	@Test
	public void webQueryPostsTheValuesOfItsParameters() throws Exception
	{
		String book = ODataMetadataTest.get(base + "rsbListOperations?@iqy&mask=x&connector=y")[2];
		NodeList names = RsbFormatTest.xml(book).getElementsByTagName("Name");
		String post = book.substring(book.indexOf("<WebPostString>"), book.indexOf("</WebPostString>"));
		for (int i = 1; i < names.getLength(); i++)
			assertTrue(post, post.contains("[&quot;" + names.item(i).getTextContent() + "&quot;,"));
	}

	@Test
	public void operationsAreListedWithTheInputsTheirInfoDeclares() throws Exception
	{
		// mask and connector default to '*' as the lister's rsb:info declares
		String csv = ODataMetadataTest.get(base + "rsbListOperations?@csv")[2];
		assertTrue(csv, csv.contains("DalriNex.ODataService,dataservices,") && csv.contains("DalriNex.SqlQueryOperation,Query,"));
		csv = ODataMetadataTest.get(base + "rsbListOperations?mask=List*&@csv")[2];
		assertTrue(csv, csv.contains(",ListColumns,") && !csv.contains(",Query,"));
		// a required input that is missing is reported before the operation runs
		assertTrue(ODataMetadataTest.get(base + "Query?@json")[2].contains("The attribute connectionid is required by Query."));
	}

	@Test
	public void infoOfAScriptAsRows() throws Exception
	{
		String[] r = ODataMetadataTest.get(base + "Customers.rsd?@info");
		Document doc = RsbFormatTest.xml(r[2]);
		assertEquals("Customers", doc.getElementsByTagName("title").item(0).getTextContent());
		NodeList names = doc.getElementsByTagName("info:name");
		NodeList keys = doc.getElementsByTagName("info:iskey");
		assertEquals(4, names.getLength());
		assertEquals("Id", names.item(1).getTextContent());
		assertEquals("true", keys.item(0).getTextContent());
		assertEquals("Name", names.item(2).getTextContent());
		assertEquals("100", doc.getElementsByTagName("info:columnsize").item(0).getTextContent());
	}

	@Test
	public void theFeedOfAScriptHasItsOwnTitleAfterItCallsAnother() throws Exception
	{
		java.io.File folder = java.nio.file.Files.createTempDirectory("info").toFile();
		String head = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
		java.nio.file.Files.writeString(new java.io.File(folder, "rows.rsb").toPath(), head + "<rsb:info title=\"Rows\" desc=\"rows\"/><rsb:push/></rsb:script>");
		java.nio.file.Files.writeString(new java.io.File(folder, "kw.rsb").toPath(), head + "<rsb:info title=\"KW\" desc=\"keywords\"/>"
			+ "<rsb:call op=\"rows.rsb\"/><rsb:set item=\"o\" attr=\"op\" value=\"[_input._opname]\"/><rsb:push item=\"o\"/></rsb:script>");
		Server program = ODataMetadataTest.startProgram("data=" + folder.getPath());
		try
		{
			Document doc = RsbFormatTest.xml(ODataMetadataTest.get("http://127.0.0.1:" + ODataMetadataTest.port(program) + "/kw.rsb?@rss")[2]);
			assertEquals("KW", doc.getElementsByTagName("title").item(0).getTextContent());
			assertEquals("keywords", doc.getElementsByTagName("description").item(0).getTextContent());
			assertEquals("kw.rsb", doc.getElementsByTagName("op").item(0).getTextContent());
		}
		finally
		{
			program.stop();
		}
	}
}
