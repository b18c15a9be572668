package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** rsb:restrict and the servlet login, and event scripts, over HTTP from the program's start. */
public class RsbAuthTest
{
	private static final String HEAD = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
	private static Server server;
	private static String base;
	private static File folder;

	@BeforeClass
	public static void start() throws Exception
	{
		folder = Files.createTempDirectory("auth").toFile();
		new File(folder, "events").mkdir();
		write("scoped.rsb", HEAD + "<rsb:restrict user=\"admin\">Hello admin<rsb:else>Denied</rsb:else></rsb:restrict></rsb:script>");
		write("role.rsb", HEAD + "<rsb:restrict role=\"admin\">Admins only</rsb:restrict></rsb:script>");
		write("top.rsb", HEAD + "<rsb:restrict user=\"admin\"/>Top secret</rsb:script>");
		write("login.rsb", HEAD + "<rsb:set item=\"u\" attr=\"username\" value=\"[_input.user]\"/><rsb:set item=\"u\" attr=\"password\" value=\"[_input.pw]\"/>"
			+ "<rsb:call op=\"rsbAuthenticateUser\" in=\"u\"/><rsb:restrict user=\"admin\">Logged in</rsb:restrict></rsb:script>");
		write("info.rsd", HEAD + "<rsb:info title=\"Info\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/></rsb:info></rsb:script>");
		write("events/audit.rsb", HEAD + "<rsb:set item=\"q\" attr=\"name\" value=\"info.rsd\"/><rsb:call op=\"rsbGetInfo\" in=\"q\"><rsb:push/></rsb:call></rsb:script>");
		write("events/authenticate.rsb", HEAD + "<rsb:check value=\"[password | compare('pw')]\"><rsb:set item=\"r\" attr=\"result\" value=\"true\"/>"
			+ "<rsb:set item=\"r\" attr=\"user\" value=\"[user]\"/><rsb:push item=\"r\"/></rsb:check></rsb:script>");
		write("events/authorize.rsb", HEAD + "<rsb:check value=\"[user | compare('carol')]\"><rsb:set item=\"r\" attr=\"result\" value=\"true\"/><rsb:push item=\"r\"/></rsb:check></rsb:script>");
		server = ODataMetadataTest.startProgram("data=" + folder.getPath());
		base = "http://127.0.0.1:" + ODataMetadataTest.port(server) + "/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	private static void write(String name, String text) throws Exception
	{
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static HttpURLConnection get(String path, String credentials) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		if (credentials != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception
	{
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void restrictLetsInTheNamedUserAndRoleOnly() throws Exception
	{
		assertEquals("Denied", body(get("scoped.rsb", null)).trim());
		assertEquals("Denied", body(get("scoped.rsb", "admin:wrong")).trim());
		assertEquals("Hello admin", body(get("scoped.rsb", "admin:secret")).trim());
		assertEquals("Admins only", body(get("role.rsb", "admin:secret")).trim());
		assertEquals("", body(get("role.rsb", null)).trim());
	}

	@Test
	public void restrictAtTheTopStopsTheScriptWithA401() throws Exception
	{
		HttpURLConnection c = get("top.rsb", null);
		assertEquals(401, c.getResponseCode());
		assertEquals("Basic realm=\"RSSBus AppServer\"", c.getHeaderField("WWW-Authenticate"));
		assertFalse(body(c).contains("Top secret"));
		assertTrue(body(get("top.rsb", "admin:secret")).contains("Top secret"));
		// a user outside the realm, let in by the authenticate and authorize events from the request's Authorization
		assertTrue(body(get("top.rsb", "carol:pw")).contains("Top secret"));
		assertEquals(401, get("top.rsb", "carol:no").getResponseCode());
	}

	@Test
	public void authenticateUserLogsInThroughTheServlet() throws Exception
	{
		assertEquals("Logged in", body(get("login.rsb?user=admin&pw=secret", null)).trim());
		HttpURLConnection c = get("login.rsb?user=admin&pw=nope", null);
		assertTrue(c.getResponseCode() >= 400);
		assertTrue(body(c).contains("rsbAuthenticateUser"));
	}

	@Test
	public void eventScriptsRunByName() throws Exception
	{
		EventManager events = new QuerySource(folder).events;
		assertTrue(events.hasEvent("audit"));
		assertFalse(events.hasEvent("missing"));
		Vector rows = events.runEventSync("audit", new RsbItem());
		assertEquals(1, rows.size());
		assertEquals("Id", ((SchemaRow)rows.get(0)).getValue("info:name"));
		assertNull(events.runEventSync("missing", new RsbItem()));
	}
}
