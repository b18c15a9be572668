package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OData service over HTTP from the program's start: the entity sets, entities, properties and the action of the
 * shipped data folder, whose rows the table scripts keep in the temp database of their "Name=shop" connection; each
 * answer is checked against that database read with JDBC.
 */
public class ODataEntityTest
{
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		server = ODataMetadataTest.startProgram();
		base = "http://127.0.0.1:" + ODataMetadataTest.port(server) + "/db.rsd/";
		// the table scripts make the shop's tables on their first run
		ODataMetadataTest.get(base + "Customers/$count");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	/** Status and body of a request with a JSON body. */
	private static String[] send(String method, String url, String json) throws Exception
	{
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
			.method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
		return new String[] { String.valueOf(r.statusCode()), r.body() };
	}

	/** The values of a property in a JSON (or, with "<d:", an Atom) answer. */
	private static List<String> values(String name, String body)
	{
		List<String> values = new ArrayList<>();
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"|<d:" + name + "(?: [^>]*)?>([^<]*)<").matcher(body);
		while (m.find()) values.add(m.group(1) != null ? m.group(1) : m.group(2));
		return values;
	}

	/** The values of the first column of a query on the shop's temp database. */
	private static List<String> shop(String sql) throws Exception
	{
		Connection2 store = ConnectionPool.getInstance().getConnection("Name=shop");
		List<String> values = new ArrayList<>();
		try (Connection derby = DriverManager.getConnection("jdbc:derby:memory:C" + store.getProperty("_userconnection"));
			ResultSet rs = derby.createStatement().executeQuery(sql))
		{
			while (rs.next()) values.add(rs.getString(1));
		}
		return values;
	}

	@Test
	public void entitySetWithQueryOptions() throws Exception
	{
		String query = "Customers?$filter=City%20eq%20'Oslo'&$select=Name&$orderby=Name%20desc&$top=1&$skip=1&$inlinecount=allpages";
		String[] r = ODataMetadataTest.get(base + query + "&$format=json");
		assertEquals("200", r[0]);
		assertEquals(shop("SELECT \"Name\" FROM \"Customers#Temp\" WHERE \"City\" = 'Oslo' ORDER BY \"Name\" DESC OFFSET 1 ROWS FETCH NEXT 1 ROWS ONLY"), values("Name", r[2]));
		String count = shop("SELECT COUNT(*) FROM \"Customers#Temp\" WHERE \"City\" = 'Oslo'").get(0);
		assertTrue(r[2], r[2].contains("\"__count\":\"" + count + "\"") && !r[2].contains("\"City\""));
		r = ODataMetadataTest.get(base + query + "&$format=atom");
		assertTrue(r[1], r[1].startsWith("application/atom+xml;type=feed"));
		assertEquals(shop("SELECT \"Name\" FROM \"Customers#Temp\" WHERE \"City\" = 'Oslo' ORDER BY \"Name\" DESC OFFSET 1 ROWS FETCH NEXT 1 ROWS ONLY"), values("Name", r[2]));
		assertTrue(r[2], r[2].contains("<m:count>" + count + "</m:count>"));
	}

	@Test
	public void entityByKeyCountAndProperty() throws Exception
	{
		String name = shop("SELECT \"Name\" FROM \"Customers#Temp\" WHERE \"Id\" = 1").get(0);
		String[] r = ODataMetadataTest.get(base + "Customers(1)?$format=json");
		assertTrue(r[2], r[2].startsWith("{\"d\":") && values("Name", r[2]).equals(List.of(name)));
		assertEquals(shop("SELECT COUNT(*) FROM \"Orders#Temp\"").get(0), ODataMetadataTest.get(base + "Orders/$count")[2]);
		assertTrue(ODataMetadataTest.get(base + "Customers(1)/Name")[2].endsWith("m:type=\"Edm.String\">" + name + "</d:Name>"));
		assertEquals(name, ODataMetadataTest.get(base + "Customers(1)/Name/$value")[2]);
	}

	@Test
	public void valuesAreWrittenAsTheModelTypesThem() throws Exception
	{
		String json = ODataMetadataTest.get(base + "Orders(10)?$format=json")[2];
		assertTrue(json, json.contains("\"uri\":\"Orders(10)\"") && json.contains("\"OrderId\":10") && json.contains("\"Placed\":\"\\/Date("));
		String atom = ODataMetadataTest.get(base + "Orders(10)")[2];
		assertTrue(atom, atom.contains("href=\"Orders(10)\"") && atom.contains("<d:Placed m:type=\"Edm.DateTime\">2024-03-01T10:00:00<"));
		assertTrue(ODataMetadataTest.get(base + "Orders/$count")[1].startsWith("text/plain"));
		assertTrue(ODataMetadataTest.get(base + "Orders(10)/Total")[1].startsWith("application/xml"));
	}

	@Test
	public void emptyValuesOfTypedPropertiesAreNull() throws Exception
	{
		java.io.File folder = java.nio.file.Files.createTempDirectory("things").toFile();
		String head = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
		java.nio.file.Files.writeString(new java.io.File(folder, "db.rsd").toPath(), head + "<rsb:info title=\"Box\"/><rsb:set attr=\"ds:operation#\" value=\"Things.rsd\"/>"
			+ "<rsb:set attr=\"ds:name#\" value=\"Things\"/><rsb:call op=\"dataservices\"><rsb:push/></rsb:call></rsb:script>");
		java.nio.file.Files.writeString(new java.io.File(folder, "Things.rsd").toPath(), head + "<rsb:info title=\"Things\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/>"
			+ "<attr name=\"Count\" xs:type=\"int\"/><attr name=\"Made\" xs:type=\"datetime\"/><attr name=\"Ok\" xs:type=\"boolean\"/><attr name=\"Name\" xs:type=\"string\"/></rsb:info>"
			+ "<rsb:set item=\"t\" attr=\"Id\" value=\"1\"/><rsb:set item=\"t\" attr=\"Count\" value=\"\"/><rsb:set item=\"t\" attr=\"Made\" value=\"\"/>"
			+ "<rsb:set item=\"t\" attr=\"Ok\" value=\"\"/><rsb:set item=\"t\" attr=\"Name\" value=\"\"/><rsb:push item=\"t\"/></rsb:script>");
		Server program = ODataMetadataTest.startProgram("data=" + folder.getPath());
		try
		{
			String things = "http://127.0.0.1:" + ODataMetadataTest.port(program) + "/db.rsd/Things";
			String json = ODataMetadataTest.get(things + "?$format=json")[2];
			assertTrue(json, json.contains("\"Id\":1,\"Count\":null,\"Made\":null,\"Ok\":null,\"Name\":\"\"}"));
			String[] atom = ODataMetadataTest.get(things);
			assertEquals(atom[2], "200", atom[0]);
			assertTrue(atom[2], atom[2].contains("<d:Count m:type=\"Edm.Int32\" m:null=\"true\"/>") && atom[2].contains("<d:Made m:type=\"Edm.DateTime\" m:null=\"true\"/>")
				&& atom[2].contains("<d:Ok m:type=\"Edm.Boolean\" m:null=\"true\"/>") && atom[2].contains("<d:Name m:type=\"Edm.String\"></d:Name>"));
		}
		finally
		{
			program.stop();
		}
	}

	@Test
	public void insertUpdateAndDelete() throws Exception
	{
		String[] r = send("POST", base + "Customers?$format=json", "{\"Id\":9,\"Name\":\"Gus Holm\",\"City\":\"Bergen\"}");
		assertEquals("201", r[0]);
		assertEquals(List.of("Gus Holm"), values("Name", r[1]));
		assertEquals(List.of("Gus Holm Bergen"), shop("SELECT \"Name\" || ' ' || \"City\" FROM \"Customers#Temp\" WHERE \"Id\" = 9"));
		assertEquals("204", send("PUT", base + "Customers(9)", "{\"City\":\"Oslo\"}")[0]);
		assertEquals("204", send("MERGE", base + "Customers(9)", "{\"Name\":\"Gus Holmen\"}")[0]);
		assertEquals(List.of("Gus Holmen Oslo"), shop("SELECT \"Name\" || ' ' || \"City\" FROM \"Customers#Temp\" WHERE \"Id\" = 9"));
		assertEquals("204", send("DELETE", base + "Customers(9)", "")[0]);
		assertEquals(List.of("0"), shop("SELECT COUNT(*) FROM \"Customers#Temp\" WHERE \"Id\" = 9"));
	}

	@Test
	public void propertyValueIsEscaped() throws Exception
	{
		assertEquals("201", send("POST", base + "Customers", "{\"Id\":8,\"Name\":\"Lund & \\\"Sons\\\"\",\"City\":\"Oslo\"}")[0]);
		assertTrue(ODataMetadataTest.get(base + "Customers(8)/Name")[2].endsWith(">Lund &amp; &quot;Sons&quot;</d:Name>"));
		assertTrue(ODataMetadataTest.get(base + "Customers(8)/Name?$format=json")[2].endsWith("\"value\":\"Lund & \\\"Sons\\\"\"}"));
		assertEquals("204", send("DELETE", base + "Customers(8)", "")[0]);
	}

	@Test
	public void actionRunsTheScriptPostedTo() throws Exception
	{
		assertTrue(ODataMetadataTest.get(base + "$metadata")[2].contains("<FunctionImport Name=\"CustomerOrders\" ReturnType=\"Collection(InternalShopSchema.CustomerOrdersOutput)\">"));
		List<String> expected = shop("SELECT \"OrderId\" FROM \"Orders#Temp\" WHERE \"CustomerId\" = 1 ORDER BY \"Placed\" DESC");
		assertEquals(expected, values("OrderId", send("POST", base + "CustomerOrders?$format=json", "{\"CustomerId\":1}")[1]));
		String[] r = send("POST", base + "CustomerOrders", "{\"CustomerId\":1}");
		assertTrue(r[1], r[1].contains("<element m:type=\"InternalShopSchema.CustomerOrdersOutput\">"));
		assertEquals(expected, Pattern.compile("<OrderId>([^<]*)<").matcher(r[1]).results().map(m -> m.group(1)).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void badKeyFilterAndPropertyAreRejected() throws Exception
	{
		String[] r = ODataMetadataTest.get(base + "Customers(99)");
		assertEquals("404", r[0]);
		assertTrue(r[2], r[2].contains("Resource not found for the segment 'Customers'") || r[2].contains("Resource not found for the segment &apos;Customers&apos;"));
		r = ODataMetadataTest.get(base + "Customers?$filter=City%20like%20'Oslo'");
		assertEquals("400", r[0]);
		assertTrue(r[2], r[2].contains("Unsupported operator: like"));
		r = ODataMetadataTest.get(base + "Customers?$filter=City%20eq%20'Oslo");
		assertEquals("400", r[0]);
		assertTrue(r[2], r[2].contains("Unbalanced quotes"));
		assertEquals("404", ODataMetadataTest.get(base + "Customers(1)/Phone")[0]);
		r = ODataMetadataTest.get(base + "CustomerOrders");
		assertEquals("400", r[0]);
		assertTrue(r[2], r[2].contains("To invoke an action, you must make a POST request."));
	}
}
