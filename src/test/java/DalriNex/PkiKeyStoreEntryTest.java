package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import org.junit.Test;

public class PkiKeyStoreEntryTest
{
	@Test
	public void readsPfxJksAndPemThroughOneFacade() throws Exception
	{
		X509Certificate cert = PkiFixture.certificate();
		KeyStore jks = KeyStore.getInstance("JKS");
		jks.load(null, null);
		jks.setKeyEntry("test", PkiFixture.jdkStore().getKey("test", "secret".toCharArray()), "secret".toCharArray(),
			new java.security.cert.Certificate[]{cert});
		ByteArrayOutputStream jksBytes = new ByteArrayOutputStream();
		jks.store(jksBytes, "secret".toCharArray());
		// a PEM blob with the key (PKCS#1 out of the JDK's PKCS#8, encrypted) before the certificate
		DerReader pkcs8 = new DerReader(jks.getKey("test", "secret".toCharArray()).getEncoded());
		pkcs8.enterSequence();
		pkcs8.skipHeader();
		pkcs8.skipHeader();
		byte[] pkcs1 = pkcs8.readBytes();
		String certPem = Encoding.toText(Encoding.toPem(cert.getEncoded(), "CERTIFICATE"));
		byte[][] stores = {Files.readAllBytes(PkiFixture.p12().toPath()), jksBytes.toByteArray(), Encoding.toBytes(certPem),
			Encoding.toBytes(Encoding.toText(PemKeyUtil.encryptPemBlock(pkcs1, "RSA PRIVATE KEY", "secret")) + certPem)};
		int[] types = {3, 5, 7, 7};
		for (int i = 0; i < types.length; i++)
		{
			KeyStoreEntry entry = new KeyStoreEntry(types[i], stores[i], "secret", "*");
			assertArrayEquals(cert.getEncoded(), entry.getCertificateData());
			assertEquals(cert.getSubjectX500Principal().toString(), entry.getAlias());
			assertEquals(cert.getPublicKey(), entry.getPublicKey());
			assertEquals(1, entry.getKeyAlgorithmCode());
			assertEquals(i != 2, entry.hasPrivateKey());
			if (i != 2)
				assertEquals(jks.getKey("test", "secret".toCharArray()), entry.getPrivateKey());
			assertEquals(i == 3 ? Encoding.toText(Encoding.toPem(pkcs1, "RSA PRIVATE KEY")) : "", entry.getPemKey());
		}
	}
}
