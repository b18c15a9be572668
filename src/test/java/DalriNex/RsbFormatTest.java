package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The output formats that FormatterDispatcher chooses by ?@format, over HTTP from Main, for the rows of rsbListOperations. */
public class RsbFormatTest
{
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		server = ODataMetadataTest.startProgram();
		base = "http://127.0.0.1:" + ODataMetadataTest.port(server) + "/rsbListOperations?connector=*&mask=";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	static Document xml(String text) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void rssIsTheDefault() throws Exception
	{
		String[] r = ODataMetadataTest.get(base + "rsbList*");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("application/rss+xml"));
		Document doc = xml(r[2]);
		assertEquals(1, doc.getElementsByTagName("item").getLength());
		assertEquals("DalriNex.OperationLister", doc.getElementsByTagNameNS("http://www.vendor.example/ns?RsbOps/v2/", "name").item(0).getTextContent());
		assertEquals("Operation: rsbListOperations", doc.getElementsByTagName("rss:title").item(0).getTextContent());
	}

	@Test
	public void jsonCsvAndHtml() throws Exception
	{
		String[] r = ODataMetadataTest.get(base + "dataservices&@json");
		assertTrue(r[1], r[1].startsWith("application/json"));
		assertTrue(r[2], r[2].startsWith("[\r\n{\"rsb:name\":\"DalriNex.ODataService\",\"rsb:shortname\":\"dataservices\""));
		assertTrue(r[2], r[2].endsWith("}\r\n]"));

		r = ODataMetadataTest.get(base + "dataservices&@csv");
		assertTrue(r[1], r[1].startsWith("text/csv"));
		String[] lines = r[2].split("\r\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].startsWith("rsb:name,rsb:shortname,rsb:description,"));
		assertTrue(lines[1], lines[1].startsWith("DalriNex.ODataService,dataservices,Sets the data model"));

		// html: XmlResponseWriter over ItemTableFormatter, one table an item
		r = ODataMetadataTest.get(base + "dataservices&@html");
		assertTrue(r[1], r[1].startsWith("text/html"));
		assertTrue(r[2], r[2].startsWith("<html><body><table>") && r[2].endsWith("</table></body></html>"));
		assertTrue(r[2], r[2].contains("<tr><td>rsb:shortname</td><td>dataservices</td></tr>"));
	}

	@Test
	public void unknownFormatIsReportedInRss() throws Exception
	{
		String[] r = ODataMetadataTest.get(base + "dataservices&@nosuch");
		Document doc = xml(r[2]);
		assertEquals(2, doc.getElementsByTagName("item").getLength());
		assertTrue(r[2], doc.getElementsByTagName("rsb:emessage").item(0).getTextContent().contains("Feed formatter nosuch could not be found"));
	}

	@Test
	public void sharepointContentTypeOfAnEntitySet() throws Exception
	{
		// ODataSchemaWriter: $metadata of one entity set with ?@sharepoint, as a BDC model sent as the set's .ect file
		String service = base.substring(0, base.indexOf("/rsbListOperations")) + "/db.rsd/";
		HttpURLConnection c = (HttpURLConnection)new URL(service + "Customers/$metadata?@sharepoint").openConnection();
		assertEquals("attachment; filename=customers.ect", c.getHeaderField("Content-Disposition"));
		Document doc = xml(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		String bdc = "http://schemas.microsoft.com/windows/2007/BusinessDataCatalog";
		assertEquals("Shop OData Schema", doc.getDocumentElement().getAttribute("Name"));
		assertEquals(service + "$metadata", doc.getElementsByTagNameNS(bdc, "Property").item(0).getTextContent());
		StringBuilder methods = new StringBuilder(), types = new StringBuilder();
		NodeList list = doc.getElementsByTagNameNS(bdc, "Method");
		for (int i = 0; i < list.getLength(); i++) methods.append(((Element)list.item(i)).getAttribute("Name")).append(' ');
		assertEquals("Createcustomers ReadSpecificcustomers ReadAllcustomers Updatecustomers Deletecustomers ", methods.toString());
		list = doc.getElementsByTagNameNS(bdc, "TypeDescriptor");
		for (int i = 0; i < list.getLength(); i++) types.append(((Element)list.item(i)).getAttribute("Name")).append('=').append(((Element)list.item(i)).getAttribute("TypeName")).append(' ');
		// the key and the column types of Customers.rsd
		assertTrue(types.toString(), types.indexOf("Id=System.String ") >= 0);
		assertTrue(types.toString(), types.indexOf("Id=System.Nullable`1[System.Int32] Name=System.String City=System.String ") >= 0);
	}
}
