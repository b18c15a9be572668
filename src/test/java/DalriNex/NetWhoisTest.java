package DalriNex;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Against stubs/WhoisServer.java (RFC 3912 over TCP on loopback, records from stubs/whois-data.txt).
public class NetWhoisTest
{
	private static NetStub server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new NetStub("WhoisServer");
	}

	@AfterClass
	public static void stop()
	{
		server.close();
	}

	@Test
	public void queryGetsTheRecordAndTheReferral()
	{
		WhoisClient whois = new WhoisClient();
		whois.setHostName("127.0.0.1");
		whois.getProperty("ServerPort=" + server.port);
		whois.setUserName("example.com");
		assertTrue(whois.getDomain().startsWith("   Domain Name: EXAMPLE.COM\r\n"));
		assertTrue(whois.getDomain().contains("Name Server: B.IANA-SERVERS.NET"));
		assertEquals("whois.iana.org", whois.getBuffer());
		whois.setUserName("nothing.example");
		assertEquals("No match for \"NOTHING.EXAMPLE\".\r\n", whois.getDomain());
		assertEquals("", whois.getBuffer());
	}

	@Test
	public void refusedConnectionIsReported() throws Exception
	{
		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		int[] error = { 0 };
		WhoisClient whois = new WhoisClient(new ClientEvents() {
			public void onStatus(int code, String message) { }
			public void onTrace(String line, int lineType, String message) { }
			public void onWarning(int code, String message) { }
			public void onError(int code, String message) { error[0] = code; }
		});
		whois.setHostName("127.0.0.1");
		whois.getProperty("ServerPort=" + closed);
		whois.setTimeout(2);
		try { whois.setUserName("example.com"); fail(); } catch (ExtensionException e) { assertEquals(301, ((ExtensionException)e.getCause()).getCode()); }
		assertEquals(301, error[0]);
		try { whois.setProxyTypeName("HTTP"); fail(); } catch (ExtensionException e) { assertTrue(e.getMessage().contains("is invalid")); }
	}
}
