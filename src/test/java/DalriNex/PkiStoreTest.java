package DalriNex;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import org.junit.Test;

public class PkiStoreTest
{
	@Test
	public void readsPkcs7Bundle() throws Exception
	{
		X509Certificate cert = PkiFixture.certificate();
		byte[] p7b = CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert)).getEncoded("PKCS7");
		byte[] pem = Encoding.wrapPem(p7b, "PKCS7", 5, 64, "");
		for (byte[] input : new byte[][]{p7b, pem})
		{
			Pkcs7CertificateStore store = new Pkcs7CertificateStore();
			store.open(12, input, "");
			CertificateInfo info = store.selectCertificate("Pki Test", Encoding.EMPTY);
			assertArrayEquals(cert.getEncoded(), info.getEncoded());
			assertEquals(cert.getSubjectX500Principal().toString(), info.getSubject());
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()), info.getThumbprintSHA256());
		}
	}
}
