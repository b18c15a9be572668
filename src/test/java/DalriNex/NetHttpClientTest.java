package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NetHttpClientTest
{
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	// Echoes the request; /secret wants Basic bob:pw, /old redirects to /echo, /missing is 404.
	private void handle(HttpExchange x) throws java.io.IOException
	{
		String path = x.getRequestURI().getPath();
		byte[] in = x.getRequestBody().readAllBytes();
		if (path.equals("/old"))
		{
			x.getResponseHeaders().add("Location", "/echo");
			x.sendResponseHeaders(302, -1);
			x.close();
			return;
		}
		String auth = x.getRequestHeaders().getFirst("Authorization");
		int status = path.equals("/missing") ? 404
			: path.equals("/secret") && !("Basic " + Base64.getEncoder().encodeToString("bob:pw".getBytes())).equals(auth) ? 401 : 200;
		String text = x.getRequestMethod() + " " + x.getRequestURI() + " body=" + new String(in, StandardCharsets.UTF_8)
			+ " type=" + x.getRequestHeaders().getFirst("Content-Type") + " cookie=" + x.getRequestHeaders().getFirst("Cookie")
			+ " x=" + x.getRequestHeaders().getFirst("X-Test") + " proxyauth=" + x.getRequestHeaders().getFirst("Proxy-Authorization");
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		x.getResponseHeaders().add("Set-Cookie", "sid=42; path=/");
		x.sendResponseHeaders(status, x.getRequestMethod().equals("HEAD") ? -1 : out.length);
		if (!x.getRequestMethod().equals("HEAD")) x.getResponseBody().write(out);
		x.close();
	}

	private static SchemaRow row(String... pairs)
	{
		ResultRowImpl row = new ResultRowImpl(new RsbItem());
		for (int i = 0; i < pairs.length; i += 2)
			row.put(pairs[i], pairs[i + 1]);
		return row;
	}

	@Test
	public void requestsWithHeadersCookiesAndBody() throws Exception
	{
		HttpClient http = new HttpClient(row("url", base + "/echo?q=1", "cookie:lang", "en", "header:name", "X-Test", "header:value", "yes"));
		assertEquals("GET /echo?q=1 body= type=null cookie=lang=en x=yes proxyauth=null", http.get());
		assertEquals("HTTP/1.1 200 OK", http.getStatusLine());
		assertEquals("42; path=/", http.getResponseCookies().get("sid"));
		assertEquals("text/plain; charset=utf-8", http.getContentType());

		http.addFormParam("a", "x y");
		assertTrue(http.post().startsWith("POST /echo?q=1 body=a=x+y type=application/x-www-form-urlencoded"));
		http.setBodyBytes("{\"v\":1}".getBytes());
		http.setContentType("application/json");
		assertTrue(http.put().startsWith("PUT /echo?q=1 body={\"v\":1} type=application/json"));
		assertTrue(http.patch().startsWith("PATCH /echo?q=1 body={\"v\":1}"));
		assertTrue(http.delete().startsWith("DELETE /echo?q=1"));
		assertEquals("", http.head());
		assertEquals(200, http.getStatusCode());
	}

	@Test
	public void multipartFormValuesAreSentAsTheyAre() throws Exception
	{
		HttpClient http = new HttpClient(row("url", base + "/echo"));
		http.setPostDataMode("multipartformdata");
		http.addFormParam("a", "x y&z");
		assertTrue(http.post().contains("name=\"a\"\r\n\r\nx y&z\r\n--"));
	}

	@Test
	public void basicAuthRedirectAndProxy() throws Exception
	{
		assertTrue(new HttpClient(row("url", base + "/secret", "user", "bob", "password", "pw", "authscheme", "basic")).get().startsWith("GET /secret"));
		HttpClient moved = new HttpClient(row("url", base + "/old"));
		assertTrue(moved.get().startsWith("GET /echo"));
		// the test server is the proxy: it gets the absolute URL and the proxy credentials
		HttpClient proxied = new HttpClient(row("url", "http://far.example/echo", "proxy_server", "127.0.0.1",
			"proxy_port", "" + server.getAddress().getPort(), "proxy_user", "p", "proxy_password", "q", "proxy_authscheme", "basic"));
		assertEquals("GET http://far.example/echo body= type=null cookie=null x=null proxyauth=Basic cA==:cQ==".replace("cA==:cQ==",
			Base64.getEncoder().encodeToString("p:q".getBytes())), proxied.get());
	}

	@Test
	public void replayFileChecksPostDataAndReturnsCannedReply() throws Exception
	{
		File f = File.createTempFile("net", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), ("RequestLines=3,3|ResponseLines=4,5|ValidateRequest=text|ValidateUrl=http://h/x\n"
			+ "# request then reply\n<a>1</a>\nline one\nline two\n").getBytes());
		HttpClient http = new HttpClient(row("url", "http://h/x", "__httptestfile", f.getPath()));
		http.setPostData("<a>1</a>");
		assertEquals("line one\r\nline two\r\n", http.post());
		http.setPostData("<a>2</a>");
		try
		{
			http.post();
			fail();
		}
		catch (ConnectionException expected)
		{
			assertTrue(expected.getMessage().contains("does not match"));
		}
	}

	@Test
	public void errorStatusRefusedConnectionMalformedReplyAndTimeout() throws Exception
	{
		HttpClient missing = new HttpClient(row("url", base + "/missing"));
		try { missing.get(); fail(); } catch (ConnectionException e) { assertEquals(404, missing.getStatusCode()); }

		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		try { new HttpClient(row("url", "http://127.0.0.1:" + closed + "/")).get(); fail(); }
		catch (ConnectionException e) { assertTrue(e.getMessage().toLowerCase().contains("refused")); }

		try (ServerSocket raw = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			Thread t = new Thread(() -> {
				try (Socket c = raw.accept()) { OutputStream o = c.getOutputStream(); o.write("garbage\r\n\r\n".getBytes()); o.flush(); Thread.sleep(200); }
				catch (Exception e) { }
				try (Socket c = raw.accept()) { Thread.sleep(3000); } catch (Exception e) { }
			});
			t.start();
			String url = "http://127.0.0.1:" + raw.getLocalPort() + "/";
			try { new HttpClient(row("url", url)).get(); fail(); }
			catch (ConnectionException e) { assertTrue(e.getMessage().contains("Malformed status line")); }
			long began = System.currentTimeMillis();
			try { new HttpClient(row("url", url, "timeout", "1")).get(); fail(); }
			catch (ConnectionException e) { assertTrue(System.currentTimeMillis() - began < 2500); }
			t.join();
		}
	}
}
