package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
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

	@Test
	public void pemBlobsGiveTheKeysTheyReadAndOpenWithOthers() throws Exception
	{
		// openssl 3: a certificate valid past 2049 with a PKCS#8 key, the RSA/DSA keys in the traditional form (the DSA
		// one encrypted), a PKCS#8 encrypted key and an EC key
		File dir = Files.createTempDirectory("pkiblob").toFile();
		Process openssl = new ProcessBuilder("sh", "-c", "openssl req -x509 -newkey rsa:1024 -nodes -keyout rsa8.pem -out cert.pem"
			+ " -days 10000 -subj /CN=Blob && openssl rsa -in rsa8.pem -traditional -out rsa.pem && openssl dsaparam -out p.pem 1024"
			+ " && openssl gendsa -out dsa8.pem p.pem && openssl dsa -in dsa8.pem -des3 -passout pass:secret -out dsa.pem"
			+ " && openssl pkcs8 -topk8 -in rsa8.pem -passout pass:secret -out p8enc.pem"
			+ " && openssl ecparam -name prime256v1 -genkey -noout -out ec.pem").directory(dir).redirectErrorStream(true).start();
		openssl.getInputStream().readAllBytes();
		assertEquals(0, openssl.waitFor());
		String cert = Files.readString(new File(dir, "cert.pem").toPath());
		for (String key : new String[]{"rsa", "dsa", "rsa8", "p8enc", "ec"})
		{
			KeyStoreEntry entry = new KeyStoreEntry(7, Encoding.toBytes(Files.readString(new File(dir, key + ".pem").toPath()) + cert), "secret", "*");
			assertArrayEquals(CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(new File(dir, "cert.pem"))).getEncoded(),
				entry.getCertificateData());
			assertEquals(key.length() == 3, entry.hasPrivateKey());
			if (key.length() == 3)
			{
				String pkcs8 = Files.readString(new File(dir, key + "8.pem").toPath()).replaceAll("-----[^-]+-----", "");
				assertEquals(KeyFactory.getInstance(key.toUpperCase()).generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pkcs8))),
					entry.getPrivateKey());
			}
		}
	}
}
