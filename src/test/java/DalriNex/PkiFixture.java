package DalriNex;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/** Test inputs of the pki tests, made once by the JDK's keytool: a legacy (3DES/RC2) PKCS#12 file with an RSA key. */
class PkiFixture
{
	static final String PASSWORD = "secret";
	private static File p12;

	static synchronized File p12() throws Exception
	{
		if (p12 == null)
			p12 = keytool("RSA", 30);
		return p12;
	}

	/** A new legacy PKCS#12 file from keytool with a 1024-bit RSA or DSA key (alias test), its certificate valid for the days given. */
	static File keytool(String keyalg, int days) throws Exception
	{
		File file = new File(Files.createTempDirectory("pki").toFile(), "test.p12");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		Process process = new ProcessBuilder(keytool, "-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-alias", "test",
			"-keyalg", keyalg, "-keysize", "1024", "-dname", "CN=Pki Test, O=DalriNex", "-validity", String.valueOf(days),
			"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD).redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		if (process.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		return file;
	}

	/** The JDK's reading of the fixture. */
	static KeyStore jdkStore() throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(p12()))
		{
			store.load(in, PASSWORD.toCharArray());
		}
		return store;
	}

	static X509Certificate certificate() throws Exception
	{
		return (X509Certificate) jdkStore().getCertificate("test");
	}
}
