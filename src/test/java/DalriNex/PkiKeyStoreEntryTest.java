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
		byte[][] stores = {Files.readAllBytes(PkiFixture.p12().toPath()), jksBytes.toByteArray(), Encoding.toPem(cert.getEncoded(), "CERTIFICATE")};
		int[] types = {3, 5, 7};
		for (int i = 0; i < types.length; i++)
		{
			KeyStoreEntry entry = new KeyStoreEntry(types[i], stores[i], "secret", "*");
			assertArrayEquals(cert.getEncoded(), entry.getCertificateData());
			assertEquals(cert.getSubjectX500Principal().toString(), entry.getAlias());
			assertEquals(cert.getPublicKey(), entry.getPublicKey());
			assertEquals(1, entry.getKeyAlgorithmCode());
			assertEquals(types[i] != 7, entry.hasPrivateKey());
			if (types[i] != 7)
				assertEquals(jks.getKey("test", "secret".toCharArray()), entry.getPrivateKey());
		}
	}
}
