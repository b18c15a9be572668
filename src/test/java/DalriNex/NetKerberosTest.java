package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetKerberosTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tokenFromLoopbackKdcIsAcceptedByJdk() throws Exception
	{
		File dir = tmp.getRoot();
		SimpleKdcServer kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir); // it writes krb5.conf there (kdc = localhost:free port) and points the JDK at it
		kdc.setKdcRealm("TEST.LOCAL");
		kdc.init();
		kdc.start();
		try
		{
			kdc.createPrincipal("bob", "secret");
			kdc.createPrincipal("HTTP/localhost");
			File keytab = new File(dir, "http.keytab");
			kdc.exportPrincipal("HTTP/localhost", keytab);
			byte[] token = KerberosAuth.getSpnegoToken("bob", "TEST.LOCAL", "secret", "HTTP/localhost",
				"refreshKrb5Config=true;useTicketCache=false", null, null, true, null);
			assertEquals(0x60, token[0] & 0xff);

			// The JDK's SPNEGO acceptor takes it with the service key the KDC exported.
			KerberosPrincipal http = new KerberosPrincipal("HTTP/localhost@TEST.LOCAL");
			Subject service = new Subject();
			service.getPrincipals().add(http);
			service.getPrivateCredentials().add(KeyTab.getInstance(http, keytab));
			Oid spnego = new Oid("1.3.6.1.5.5.2");
			GSSContext acceptor = Subject.doAs(service, (PrivilegedExceptionAction<GSSContext>)() -> {
				GSSManager mgr = GSSManager.getInstance();
				GSSContext ctx = mgr.createContext(mgr.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, spnego, GSSCredential.ACCEPT_ONLY));
				ctx.acceptSecContext(token, 0, token.length);
				return ctx;
			});
			assertEquals("bob@TEST.LOCAL", acceptor.getSrcName().toString());
			assertEquals(new Oid("1.2.840.113554.1.2.2"), acceptor.getMech());
		}
		finally
		{
			kdc.stop();
			System.clearProperty("java.security.krb5.conf"); // set by SimpleKdcServer.init
		}
	}

	@Test
	public void unreachableKdcIsAnError() throws Exception
	{
		// The JDK reads the KDC setting as host names only, so this asks 127.0.0.1 on port 88, where nothing listens.
		StringBuffer trace = new StringBuffer();
		try
		{
			KerberosAuth.getSpnegoToken("bob", "EXAMPLE.COM", "pw", "HTTP/localhost", "refreshKrb5Config=true;useTicketCache=false",
				"EXAMPLE.COM", "127.0.0.1", true, trace);
			fail();
		}
		catch (ExtensionException e)
		{
			assertEquals("Cannot get SPNEGO/Kerberos authentication token.", e.getMessage());
			assertTrue(e.getCause().getCause() instanceof java.net.PortUnreachableException);
		}
		assertTrue(trace.toString(), trace.toString().contains("Realm: EXAMPLE.COM\r\nKDC: 127.0.0.1"));
		assertNull(System.getProperty("java.security.krb5.kdc"));
	}
}
