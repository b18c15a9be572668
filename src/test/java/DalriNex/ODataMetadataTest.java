package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The program as Main starts it, over HTTP: the OData model of the shipped data folder. */
public class ODataMetadataTest
{
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		server = startProgram();
		base = "http://127.0.0.1:" + port(server) + "/db.rsd/";
	}

	/** Starts the program as main does, on free ports, with the settings given as name=value over the shipped ones. */
	static Server startProgram(String... settings) throws Exception
	{
		Properties p = new Properties();
		p.load(Main.class.getResourceAsStream("/dalrinex.properties"));
		p.setProperty("http.port", "0");
		p.setProperty("mysql.port", "0");
		for (String setting : settings) p.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		return Main.start(p);
	}

	static int port(Server server)
	{
		return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	static String[] get(String url) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String[] { String.valueOf(c.getResponseCode()), c.getContentType(), new String(in.readAllBytes(), StandardCharsets.UTF_8) };
	}

	@Test
	public void metadataDescribesTheEntityScripts() throws Exception
	{
		String[] r = get(base + "$metadata");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("application/xml"));
		String edmx = r[2];
		assertTrue(edmx.contains("<EntityContainer Name=\"Shop\""));
		assertTrue(edmx.contains("<EntitySet Name=\"Customers\" EntityType=\"InternalShopSchema.Customers\" />"));
		assertTrue(edmx.contains("<EntitySet Name=\"Orders\""));
		assertTrue(edmx.contains("<PropertyRef Name=\"Id\" />"));
		assertTrue(edmx.contains("<PropertyRef Name=\"OrderId\" />"));
		assertTrue(edmx.contains("<Property Name=\"Name\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"100\""));
		assertTrue(edmx.contains("<Property Name=\"Placed\" Type=\"Edm.DateTime\""));
		assertTrue(edmx.contains("<Property Name=\"Total\" Type=\"Edm.Double\""));
		assertTrue(!edmx.contains("EntitySet Name=\"db\""));
	}

	@Test
	public void serviceDocumentListsTheEntitySets() throws Exception
	{
		String[] r = get(base);
		assertEquals("200", r[0]);
		assertTrue(r[2], r[2].contains("<collection href=\"Customers\">") && r[2].contains("<collection href=\"Orders\">"));
		assertTrue(get(base + "?$format=json")[2].contains("\"EntitySets\":[\"Customers\",\"Orders\"]"));
	}

	@Test
	public void unknownEntityAndBadFormatAreRejected() throws Exception
	{
		String[] r = get(base + "Suppliers");
		assertEquals("400", r[0]);
		assertTrue(r[2], r[2].contains("The entity to be executed is not defined."));
		r = get(base + "Customers?$format=xml");
		assertEquals("400", r[0]);
		assertTrue(r[2], r[2].contains("Invalid $format query option"));
		assertEquals("404", get(base.replace("db.rsd", "nothing.rsd") + "$metadata")[0]);
	}
}
