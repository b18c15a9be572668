package DalriNex;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.HexFormat;

/**
 * A store of certificates in one PEM or DER blob (types 6 and 8: a file path; the others: the bytes). A PEM blob may
 * also hold the private key ("RSA PRIVATE KEY" or "DSA PRIVATE KEY", plain or encrypted with a DEK-Info header).
 */
class BlobPrivateStore extends KeyStore2
{
	// the PEM private key of the blob: RSA or DSA, its header lines and its base64 body (null: none)
	private String keyKind = null;
	private String keyHeaders = "";
	private String keyBody = "";

	@Override
	public void open(int type, byte[] data, String password)
	{
		this.password = password;
		storeData = data;
		storeType = type;
		byte[] bytes = type == 6 || type == 8 ? PemKeyUtil.readFileBytes(Encoding.toText(data)) : data;
		// the key block is kept aside; the certificate parser gets the rest
		String rest = Encoding.toText(bytes);
		RegexMatch block = PemKeyUtil.PEM_PATTERN.match(rest);
		while (block.found())
			if ("PRIVATE".equalsIgnoreCase(block.group(7)))
			{
				keyKind = block.group(6).toUpperCase();
				keyHeaders = block.group(8);
				keyBody = block.group(9);
				rest = rest.replace(block.group(0), "");
			}
		try
		{
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(Encoding.toBytes(rest))))
			{
				CertEntry entry = new CertEntry();
				entry.cert = new Certificate2();
				entry.cert.decode(cert.getEncoded());
				certificates.add(entry);
			}
		}
		catch (Exception e)
		{
			throw new ExtensionException(e, 280, "The certificate could not be decoded: " + ExtensionException.describe(e));
		}
	}

	@Override
	public boolean hasPrivateKey(String keyName)
	{
		return keyKind != null;
	}

	@Override
	public int getKeyType()
	{
		return "RSA".equals(keyKind) ? 1 : "DSA".equals(keyKind) ? 2 : -1;
	}

	/** The key in PEM, decrypted with the store's password. */
	@Override
	public String getPemKey(String alias, byte[] certBytes)
	{
		return keyKind == null ? "" : Encoding.toText(Encoding.toPem(decryptKey(password), keyKind + " PRIVATE KEY"));
	}

	@Override
	public PrivateKey getPrivateKey(String keyName, String password)
	{
		if (keyKind == null)
			return null;
		try
		{
			// PKCS#1 RSAPrivateKey (version, n, e, d, p, q, dp, dq, qinv) or OpenSSL's DSA key (version, p, q, g, y, x)
			DerReader reader = new DerReader(decryptKey(password));
			reader.enterSequence();
			BigInteger[] v = new BigInteger[keyKind.equals("RSA") ? 9 : 6];
			for (int i = 0; i < v.length; i++)
				v[i] = new BigInteger(1, reader.readBytes());
			KeySpec spec = v.length == 9 ? new RSAPrivateCrtKeySpec(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8])
				: new DSAPrivateKeySpec(v[5], v[1], v[2], v[3]);
			return KeyFactory.getInstance(keyKind).generatePrivate(spec);
		}
		catch (ExtensionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExtensionException(e, 289, "Unable to parse private key");
		}
	}

	// the DER of the key: the body, decrypted where a DEK-Info header names the cipher and IV
	private byte[] decryptKey(String password)
	{
		String cipher = null;
		byte[] iv = null;
		RegexMatch header = PemKeyUtil.HEADER_PATTERN.match(keyHeaders);
		while (header.found())
			if (header.group(1).equalsIgnoreCase("DEK-Info"))
			{
				String[] info = header.group(2).trim().split(",");
				cipher = info[0];
				iv = HexFormat.of().parseHex(info[1]);
			}
		return PemKeyUtil.decryptPemBody(PemKeyUtil.ensurePositive(Encoding.toBytes(keyBody)), password, cipher, iv, false);
	}
}
