package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.security.auth.x500.X500Principal;
import org.junit.Assume;
import org.junit.Test;

public class PkiPemTest
{
	// made by: openssl genrsa 512 | openssl rsa -traditional -des3 -passout pass:pempass
	private static final String ENCRYPTED_PEM = "-----BEGIN RSA PRIVATE KEY-----\n" +
		"Proc-Type: 4,ENCRYPTED\n" +
		"DEK-Info: DES-EDE3-CBC,58F558EAB4BFFAEB\n" +
		"\n" +
		"iM1m5TspAlXatruJo75xOWGoIXWfqyue4+5zLVWbCDRsb15SfOFHYBc/93MpitLo\n" +
		"T9VYvl6/E4BPTcMGkGOoAfGqhlp1OnVX9rTJVokPWSZKdKxbS2TgIAhTXNpWllaj\n" +
		"wB+7Ot0DHmuR/pHOpEBSdSgUw4p1SwLQu5s6Jfr7eVdDkfS5IOqKaAf4JWDNrkqu\n" +
		"+RJMrI8yAgjs3D5xsZ/CxpWD3bTLbRebIY8OcZwqoIB+sbL+PjjNdBic0qTtXLeo\n" +
		"7ZYiJ2dIw5XN1wVhebfZ6SWAEoy0FCx8IWlCpzJUjlSbFK95jmhG4cVviAiXLaDT\n" +
		"Xzkk56xTplI2kqsjD39zimJ1yu8cSAgBBoxPPn/TBwJZa57HVfT8uK/M2WSHHzEL\n" +
		"Hi2C5eqQ7DzOuALD9GP/8DbCwQ+vQuVYW/gwrw7PEDA=\n" +
		"-----END RSA PRIVATE KEY-----\n";
	// the same key as unencrypted PKCS#8 DER: openssl pkcs8 -topk8 -nocrypt -outform DER
	private static final String PKCS8 = "MIIBVAIBADANBgkqhkiG9w0BAQEFAASCAT4wggE6AgEAAkEA1v5Ok5zymS+ddegmJcdEYRhxDIVCYFIYxgZsV8id9LEOkn2uwZefDuIEaT7zU5nvCjVXalVmuskE6zFoHYYoiwIDAQABAkBmJQLuLRYx46Z7G2XscwUw4Gztlu6XVsoAY5LcDivF0e5wiWh5baZfNjdkW6e5m2KEzbwGOHXx7yhJ5tRVOpfRAiEA794zxHF4zpWxpl9nH6iMiJSKDQWDjsnJOjCBcTNbsakCIQDlc9cABQnb2njJn491XvnMcMAcA/KB0McCxKBfymXREwIge6S4Xox3T1XOawpGaAVD26tlteyfsdzGA165epaUr3ECIQCnMv5cmU9R0aVq5saW9Jp6iz6yK34vcn9SWQ20P7xp2QIgTIV19eAaIRDhJXFmjtqrs+jYId4JSukp8ov+f5fAfqE=";

	private static RSAPrivateCrtKey jdkKey() throws Exception
	{
		return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PKCS8)));
	}

	private static byte[] decrypt(String pem, String password, String procType)
	{
		byte[] body = PemKeyUtil.extractPemBody(Encoding.toBytes(pem));
		byte[] iv = Encoding.copyOf(Base64.getDecoder().decode("WPVY6rS/+us="), 0, 8);
		int dek = pem.indexOf("DEK-Info: DES-EDE3-CBC,");
		if (dek >= 0)
			iv = new BigInteger("01" + pem.substring(dek + 23, dek + 39), 16).toByteArray();
		return PemKeyUtil.decryptPemBody(body, password, procType, Encoding.copyOf(iv, iv.length - 8, 8), false);
	}

	@Test
	public void decodesEncryptedPemKey() throws Exception
	{
		RsaPrivateKey key = new RsaPrivateKey();
		key.decode(decrypt(ENCRYPTED_PEM, "pempass", "DES-EDE3-CBC"));
		assertEquals(jdkKey().getModulus(), new BigInteger(1, key.modulus.data));
		assertEquals(jdkKey().getPrivateExponent(), new BigInteger(1, key.privateExponent.data));
	}

	@Test
	public void writesEncryptedPemThatOpensslReads() throws Exception
	{
		byte[] der = decrypt(ENCRYPTED_PEM, "pempass", "DES-EDE3-CBC");
		byte[] pem = PemKeyUtil.encryptPemBlock(der, "RSA PRIVATE KEY", "newpass");
		File file = File.createTempFile("pki", ".pem");
		java.nio.file.Files.write(file.toPath(), pem);
		Process openssl;
		try
		{
			openssl = new ProcessBuilder("openssl", "rsa", "-in", file.getPath(), "-passin", "pass:newpass", "-traditional", "-outform", "DER").start();
		}
		catch (java.io.IOException e)
		{
			Assume.assumeNoException(e);
			return;
		}
		byte[] out = openssl.getInputStream().readAllBytes();
		assertEquals(0, openssl.waitFor());
		assertArrayEquals(der, out);
		assertArrayEquals(der, decrypt(Encoding.toText(pem), "newpass", "DES-EDE3-CBC"));
	}

	@Test
	public void parsesCertificatesAndNames() throws Exception
	{
		byte[] der = PkiFixture.certificate().getEncoded();
		assertEquals(PkiFixture.certificate(), PemKeyUtil.parseCertificate(der));
		File file = File.createTempFile("pki", ".pem");
		java.nio.file.Files.write(file.toPath(), Encoding.toPem(der, "CERTIFICATE"));
		assertEquals(PkiFixture.certificate(), PemKeyUtil.decodeCertificatePem(file.getPath()));
		byte[] name = PemKeyUtil.parseDistinguishedName("CN=Test, O=Org, E=a@b.c").encode();
		assertEquals(new X500Principal("EMAILADDRESS=a@b.c, O=Org, CN=Test"), new X500Principal(name));
		assertEquals("1.2.840.113549.1.1.11", PemKeyUtil.signatureOidFor("SHA256withRSA"));
		assertEquals("700101000000Z", PemKeyUtil.formatUtcTime(new java.util.Date(0)));
		assertEquals("20500101000000Z", PemKeyUtil.formatUtcTime(new java.util.Date(2524608000000L)));
	}

	@Test
	public void rejectsWrongPasswordAndUnknownAlgorithm() throws Exception
	{
		try
		{
			new RsaPrivateKey().decode(decrypt(ENCRYPTED_PEM, "wrong", "DES-EDE3-CBC"));
			fail();
		}
		catch (ExtensionException e)
		{
			assertTrue(e.getCode() == 271 || e.getCode() == 280);
		}
		try
		{
			decrypt(ENCRYPTED_PEM, "pempass", "AES-128-CBC");
			fail();
		}
		catch (ExtensionException e)
		{
			assertTrue(e.getMessage().contains("unknown algorithm"));
		}
	}
}
