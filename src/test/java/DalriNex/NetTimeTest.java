package DalriNex;

import static org.junit.Assert.*;

import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Against stubs/TimeServer.java (TIME RFC 868 and NTP RFC 5905 over UDP on loopback); checked against the JDK clock.
public class NetTimeTest
{
	private static NetStub server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new NetStub("TimeServer");
	}

	@AfterClass
	public static void stop()
	{
		server.close();
	}

	private static long gmtMillis(String text) throws Exception
	{
		SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.parse(text).getTime();
	}

	private static NtpClient client(int protocol, int port)
	{
		NtpClient ntp = new NtpClient(null, null);
		ntp.setHost("127.0.0.1");
		ntp.setProtocol(protocol);
		ntp.setPort(port);
		return ntp;
	}

	@Test
	public void timeAndNtp() throws Exception
	{
		for (int protocol = 0; protocol <= 1; protocol++)
		{
			NtpClient ntp = client(protocol, server.port);
			ntp.fetchTime();
			assertEquals(System.currentTimeMillis(), gmtMillis(ntp.getGmtTime()), 3000);
			assertTrue(ntp.isIdle());
		}
		NtpClient ntp = client(1, server.port);
		ntp.config("ReturnSecondsFraction=true");
		ntp.fetchTimeFrac();
		assertTrue(ntp.getGmtTime(), ntp.getGmtTime().matches(".*\\d\\d:\\d\\d:\\d\\d\\.\\d{4} GMT"));
	}

	@Test
	public void noReplyTimesOut() throws Exception
	{
		int silent;
		try (DatagramSocket s = new DatagramSocket()) { silent = s.getLocalPort(); }
		int[] reported = { 0 };
		NtpClient ntp = new NtpClient((ErrorListener)(code, message) -> reported[0] = code, null);
		ntp.setHost("127.0.0.1");
		ntp.setProtocol(1);
		ntp.setPort(silent);
		ntp.config("Timeout=1");
		try { ntp.fetchTime(); fail(); } catch (ExtensionException e) { assertEquals(303, e.getCode()); }
		assertEquals(303, reported[0]);
		assertTrue(ntp.isIdle());
		try { ntp.setProtocol(2); fail(); } catch (ExtensionException e) { assertEquals(202, e.getCode()); }
	}
}
