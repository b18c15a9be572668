package DalriNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Scripts served by the program as Main starts it: the keywords and the formatters of the script engine. */
public class ScriptKeywordsTest
{
	private static final String HEAD = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n";
	private static Server server;
	private static String base;
	private static File folder;

	/** A library for rsb:import: it is loaded from a jar of the data folder. */
	public static class Lib
	{
		public static String shout(String value, String mark)
		{
			return value.toUpperCase() + mark;
		}

		public static String loader(String value)
		{
			return Lib.class.getClassLoader().getClass().getSimpleName();
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		folder = Files.createTempDirectory("scripts").toFile();
		for (File f : new File("data").listFiles()) Files.copy(f.toPath(), new File(folder, f.getName()).toPath());
		write("greet.rsb", HEAD
			+ "  <rsb:info title=\"Greet\" desc=\"Greets the caller.\">\n    <input name=\"name\" desc=\"Who to greet.\"/>\n  </rsb:info>\n"
			+ "  <rsb:set item=\"greeting\" attr=\"text\" value=\"[_input.name | trim()]\"/>\n"
			+ "  <rsb:check attr=\"greeting.text\">Hello, [greeting.text | insert(0, 'Dr. ')]! \\[[greeting.text | rfind('n')]\\]"
			+ "<rsb:else>Hello, stranger!</rsb:else></rsb:check>\n</rsb:script>\n");
		write("body.rsb", HEAD + "<rsb:set item=\"g\" attr=\"text\">Hi [_input.name] \u00e9</rsb:set>[g.text]</rsb:script>");
		write("columns.rsb", HEAD
			+ "  <rsb:set item=\"q\" attr=\"name\" value=\"Customers.rsd\"/>\n"
			+ "  <rsb:call op=\"rsbGetInfo\" in=\"q\" out=\"o\"><rsb:check attr=\"info:iskey\"><rsb:continue/></rsb:check>[o._index]:[info:name];</rsb:call>\n"
			+ "  <rsb:call op=\"rsbGetInfo\" in=\"q\" page=\"2\" pagesize=\"2\">|[info:name]</rsb:call>\n"
			+ "  <rsb:call op=\"rsbGetInfo\" in=\"q\" format=\"html\" page=\"1\" pagesize=\"1\"/>\n</rsb:script>\n");
		write("need.rsb", HEAD + "<rsb:info><input name=\"code\" required=\"true\"/><input name=\"tag\" default=\"t0\"/></rsb:info>[_input.code]-[_input.tag]</rsb:script>");
		write("three.rsb", HEAD + "<rsb:set item=\"x\" attr=\"tag\" value=\"[_input.tag]\"/><rsb:set item=\"x\" attr=\"a\" value=\"1\"/><rsb:push item=\"x\"/>"
			+ "<rsb:set item=\"x\" attr=\"b\" value=\"2\"/><rsb:push item=\"x\"/></rsb:script>");
		write("caller.rsb", HEAD + "<rsb:set item=\"args\" attr=\"tag\" value=\"args\"/><rsb:call op=\"three.rsb\" in=\"args\" out=\"row\">[row.a][row.b]/[row.tag];</rsb:call></rsb:script>");
		try (OutputStream out = Files.newOutputStream(new File(folder, "lib.jar").toPath()); JarOutputStream jar = new JarOutputStream(out))
		{
			String entry = Lib.class.getName().replace('.', '/') + ".class";
			jar.putNextEntry(new JarEntry(entry));
			jar.write(Lib.class.getClassLoader().getResourceAsStream(entry).readAllBytes());
		}
		write("import.rsb", HEAD + "  <rsb:import lib=\"lib.jar\" ns=\"" + Lib.class.getName() + "\" prefix=\"lib\"/>"
			+ "[_input.name | lib:shout('!')] [_input.name | lib:loader()]\n</rsb:script>\n");
		server = ODataMetadataTest.startProgram("data=" + folder.getPath());
		base = "http://127.0.0.1:" + ODataMetadataTest.port(server) + "/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	static void write(String name, String text) throws Exception
	{
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String[] get(String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String[] { String.valueOf(c.getResponseCode()), c.getContentType(), new String(in.readAllBytes(), StandardCharsets.UTF_8).trim() };
	}

	@Test
	public void setCheckElseAndFormatters() throws Exception
	{
		String[] r = get("greet.rsb?name=Ann%20%20");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("text/html"));
		assertEquals("Hello, Dr. Ann! [2]", r[2]);
		assertEquals("Hello, stranger!", get("greet.rsb")[2]);
		assertEquals("Hi Ann \u00e9", get("body.rsb?name=Ann")[2]);
		ScriptRunner script = new ScriptRunner(new File(folder, "greet.rsb").getPath());
		script.parse();
		OperationInfo info = script.document.getOperation();
		assertEquals("Greet", info.title);
		assertEquals("Greets the caller.", info.getDescription());
		assertEquals("name", ((OperationParameter)info.inputs.elementAt(0)).name);
	}

	@Test
	public void callWithInputOutputPagingFormatAndContinue() throws Exception
	{
		String[] r = get("columns.rsb");
		assertEquals("200", r[0]);
		assertTrue(r[2], r[2].startsWith("2:Name;3:City;|City<html><body><table><tr>"));
		assertTrue(r[2], r[2].contains("<tr><td>info:name</td><td>Id</td></tr>") && !r[2].contains("<td>Name</td>") && r[2].endsWith("</table></body></html>"));
	}

	@Test
	public void calledScriptsTakeTheirInputsAndKeepTheirRows() throws Exception
	{
		assertEquals("5-t0", get("need.rsb?code=5")[2]);
		assertEquals("400", get("need.rsb")[0]);
		assertEquals("1/args;12/args;", get("caller.rsb?tag=http")[2]);
	}

	@Test
	public void redirectKeepsItsStatusWithADescription() throws Exception
	{
		write("moved.rsb", HEAD + "<rsb:set item=\"_response\" attr=\"redirect\" value=\"greet.rsb\"/>"
			+ "<rsb:set item=\"_response\" attr=\"statusdescription\" value=\"Moved\"/></rsb:script>");
		HttpURLConnection c = (HttpURLConnection)new URL(base + "moved.rsb").openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
	}

	@Test
	public void importedLibraryFormatters() throws Exception
	{
		assertEquals("ANN! JarClassLoader", get("import.rsb?name=Ann")[2]);
	}
}
