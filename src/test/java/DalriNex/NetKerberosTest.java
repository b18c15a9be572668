package DalriNex;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class NetKerberosTest
{
	@Test
	public void unreachableKdcIsAnError() throws Exception
	{
		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		StringBuffer trace = new StringBuffer();
		try
		{
			KerberosAuth.getSpnegoToken("bob", "EXAMPLE.COM", "pw", "HTTP/localhost", "refreshKrb5Config=true;useTicketCache=false",
				"EXAMPLE.COM", "127.0.0.1:" + closed, true, trace);
			fail();
		}
		catch (ExtensionException e)
		{
			assertEquals("Cannot get SPNEGO/Kerberos authentication token.", e.getMessage());
			assertTrue(e.getCause().getCause() instanceof java.net.PortUnreachableException);
		}
		assertTrue(trace.toString(), trace.toString().contains("Realm: EXAMPLE.COM\r\nKDC: 127.0.0.1:" + closed));
		assertNull(System.getProperty("java.security.krb5.kdc"));
	}
}
