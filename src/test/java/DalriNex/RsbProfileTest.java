package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The per-user profile: rsbProfile, the _profile item and rsbProfileList, over HTTP from the program's start. */
public class RsbProfileTest
{
	private static final String HEAD = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
	private static Server server;
	private static String base;
	private static File folder;

	@BeforeClass
	public static void start() throws Exception
	{
		folder = Files.createTempDirectory("profile").toFile();
		new File(folder, "events").mkdir();
		// the profile event: the store of the profiles, here a greeting for the user and a value for all
		write("events/profile.rsb", HEAD + "<rsb:set item=\"p\" attr=\"profile:greeting\" value=\"Hello [user]\"/>"
			+ "<rsb:set item=\"p\" attr=\"profile:color_global\" value=\"blue\"/><rsb:set item=\"p\" attr=\"other\" value=\"x\"/><rsb:push item=\"p\"/></rsb:script>");
		write("profile.rsb", HEAD + "<rsb:call op=\"rsbProfile\">[profile:greeting]|[profile:color_global]|[other]</rsb:call></rsb:script>");
		write("item.rsb", HEAD + "[_profile.greeting]</rsb:script>");
		write("list.rsb", HEAD + "<rsb:set item=\"q\" attr=\"mask\" value=\"g*\"/><rsb:call op=\"rsbProfileList\" in=\"q\">[name]=[value];</rsb:call></rsb:script>");
		server = ODataMetadataTest.startProgram("data=" + folder.getPath(), "users=admin:secret:admin,bob:pw,carol:pw");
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

	private static String get(String path, String credentials) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		if (credentials != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return c.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
	}

	@Test
	public void eachUserGetsTheProfileOfTheEventUserFirst() throws Exception
	{
		// a user's request comes before any anonymous one (it once failed on the missing _global profile)
		assertEquals("200 Hello bob|blue|", get("profile.rsb", "bob:pw"));
		assertEquals("200 Hello admin|blue|", get("profile.rsb", "admin:secret"));
		assertEquals("200 Hello |blue|", get("profile.rsb", null));
		assertEquals("200 Hello bob", get("item.rsb", "bob:pw"));
	}

	@Test
	public void listProfileShowsTheAttributesThatMatchTheMask() throws Exception
	{
		assertEquals("200 greeting=Hello admin;", get("list.rsb", "admin:secret"));
	}

	@Test
	public void aFailingProfileEventIsAnError() throws Exception
	{
		File event = new File(folder, "events/profile.rsb");
		byte[] saved = Files.readAllBytes(event.toPath());
		write("events/profile.rsb", HEAD + "<rsb:call op=\"nosuchop\"/></rsb:script>");
		try
		{
			String answer = get("profile.rsb", "carol:pw");
			assertTrue(answer, answer.contains("An unexpected exception happened in profile event."));
		}
		finally
		{
			Files.write(event.toPath(), saved);
		}
	}
}
