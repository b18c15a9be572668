package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class PkiPkcs12Test
{
	private static Pkcs12KeyStore open(String password) throws Exception
	{
		Pkcs12KeyStore store = new Pkcs12KeyStore();
		store.open(3, Files.readAllBytes(PkiFixture.p12().toPath()), password);
		return store;
	}

	@Test
	public void readsPkcs12File() throws Exception
	{
		Pkcs12KeyStore store = open(PkiFixture.PASSWORD);
		X509Certificate cert = PkiFixture.certificate();
		List<String> subjects = new ArrayList<String>();
		store.listCertificates((pem, subject, issuer, serial, hasKey) -> { assertTrue(hasKey); subjects.add(subject); });
		assertEquals(List.of(cert.getSubjectX500Principal().toString()), subjects);
		assertEquals(cert.getPublicKey(), store.findPublicKey("Pki Test", Encoding.EMPTY));
		assertArrayEquals(cert.getEncoded(), PemKeyUtil.parseCertificate(Encoding.toBytes(store.findCertificate("*", Encoding.EMPTY))).getEncoded());
		String keyId = ((CertEntry) store.certificates.get(0)).localKeyId;
		PrivateKey key = store.getPrivateKey(keyId, PkiFixture.PASSWORD);
		assertEquals(PkiFixture.jdkStore().getKey("test", PkiFixture.PASSWORD.toCharArray()), key);
		assertEquals(1, store.getKeyType());
	}

	@Test
	public void buildsPkcs12Bundle() throws Exception
	{
		byte[] pfx = PemKeyUtil.buildPkcs12Bundle("CN=Bundle, O=DalriNex", 7, "pw", 1, null, null, new Vector(), 1024, "SHA256");
		KeyStore jdk = KeyStore.getInstance("PKCS12");
		jdk.load(new ByteArrayInputStream(pfx), "pw".toCharArray());
		String alias = jdk.aliases().nextElement();
		X509Certificate cert = (X509Certificate) jdk.getCertificate(alias);
		assertTrue(PemKeyUtil.containsAllNames("CN=Bundle, O=DalriNex", cert.getSubjectX500Principal().toString()));
		cert.verify(cert.getPublicKey());
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign((PrivateKey) jdk.getKey(alias, "pw".toCharArray()));
		signer.update(new byte[]{1, 2, 3});
		byte[] signature = signer.sign();
		signer.initVerify(cert);
		signer.update(new byte[]{1, 2, 3});
		assertTrue(signer.verify(signature));
		jdk.load(new ByteArrayInputStream(PemKeyUtil.buildPkcs12Bundle("CN=Sha224", 9, "pw", 1, null, null, new Vector(), 1024, "SHA224")), "pw".toCharArray());
		X509Certificate sha224 = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
		assertEquals("SHA224withRSA", sha224.getSigAlgName());
		sha224.verify(sha224.getPublicKey());

		// issued by a CA whose name has two parts: the issuer is the CA's subject as encoded, so the chain verifies
		X509Certificate ca = PkiFixture.certificate();
		KeyStoreEntry caKey = new KeyStoreEntry(3, Files.readAllBytes(PkiFixture.p12().toPath()), PkiFixture.PASSWORD, "*");
		jdk.load(new ByteArrayInputStream(PemKeyUtil.buildPkcs12Bundle("CN=Issued", 8, "pw", 1, caKey, null, new Vector(), 1024, "SHA256")), "pw".toCharArray());
		X509Certificate issued = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
		assertArrayEquals(ca.getSubjectX500Principal().getEncoded(), issued.getIssuerX500Principal().getEncoded());
		issued.verify(ca.getPublicKey());

		// DSA-signed, issued by a DSA key store and self-signed: r and s are DER INTEGERs, positive and of fewest bytes
		byte[] dsaStore = Files.readAllBytes(PkiFixture.keytool("DSA", 30).toPath());
		KeyStoreEntry dsaKey = new KeyStoreEntry(3, dsaStore, PkiFixture.PASSWORD, "*");
		KeyStore dsaJdk = KeyStore.getInstance("PKCS12");
		dsaJdk.load(new ByteArrayInputStream(dsaStore), PkiFixture.PASSWORD.toCharArray());
		for (int i = 0; i < 16; i++)
		{
			jdk.load(new ByteArrayInputStream(PemKeyUtil.buildPkcs12Bundle("CN=Dsa", i, "pw", 1, i % 2 == 0 ? dsaKey : null, dsaKey, new Vector(), 1024, "SHA1")), "pw".toCharArray());
			X509Certificate dsaCert = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
			dsaCert.verify((i % 2 == 0 ? dsaJdk.getCertificate("test") : dsaCert).getPublicKey());
			DerReader rs = new DerReader(dsaCert.getSignature());
			rs.enterSequence();
			for (int part = 0; part < 2; part++)
			{
				byte[] value = rs.readBytes();
				assertTrue(value[0] >= 0 && (value[0] != 0 || value[1] < 0));
			}
		}
	}

	@Test
	public void createsCertificateIntoTheStore() throws Exception
	{
		// a DSA key whose certificate names an address and a host
		Pkcs12KeyStore store = open(PkiFixture.PASSWORD);
		Vector addresses = new Vector();
		addresses.add("127.0.0.1");
		store.createCertificate("CN=Made", 2, 1024, null, null, addresses, "made.example", 1, "");
		KeyStore jdk = KeyStore.getInstance("PKCS12");
		jdk.load(new ByteArrayInputStream(store.storeData), PkiFixture.PASSWORD.toCharArray());
		X509Certificate made = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
		assertEquals("DSA", made.getPublicKey().getAlgorithm());
		assertEquals("[[7, 127.0.0.1], [2, made.example]]", String.valueOf(made.getSubjectAlternativeNames()));

		// signed with the key of the store's certificate
		store = open(PkiFixture.PASSWORD);
		store.createCertificate("CN=Signed", 1, 1024, null, null, null, null, 1, "Pki Test");
		jdk.load(new ByteArrayInputStream(store.storeData), PkiFixture.PASSWORD.toCharArray());
		((X509Certificate) jdk.getCertificate(jdk.aliases().nextElement())).verify(PkiFixture.certificate().getPublicKey());
	}

	@Test
	public void rejectsWrongPasswordAndCorruptFile() throws Exception
	{
		for (byte[] input : new byte[][]{Files.readAllBytes(PkiFixture.p12().toPath()), {0x30, 0x03, 0x02, 0x01}})
		{
			try
			{
				Pkcs12KeyStore store = new Pkcs12KeyStore();
				store.open(3, input, input.length > 4 ? "wrong" : PkiFixture.PASSWORD);
				fail();
			}
			catch (ExtensionException e)
			{
				assertTrue(e.getMessage().startsWith("Cannot open cerificate store"));
			}
		}
	}
}
