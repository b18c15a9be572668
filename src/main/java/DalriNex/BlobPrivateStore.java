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
 * also hold the private key ("RSA PRIVATE KEY" or "DSA PRIVATE KEY", plain or encrypted with a DEK-Info header); a key
 * of another kind is passed over.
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
		// an RSA/DSA key block is kept aside; the certificate parser gets the certificate blocks (the blob where it has none)
		String text = Encoding.toText(bytes);
		String certs = "";
		RegexMatch block = PemKeyUtil.PEM_PATTERN.match(text);
		while (block.found())
			if (block.group(7) == null)
				certs += block.group(0);
			else if ("PRIVATE".equalsIgnoreCase(block.group(7)) && block.group(6).toUpperCase().matches("RSA|DSA"))
			{
				keyKind = block.group(6).toUpperCase();
				keyHeaders = block.group(8);
				keyBody = block.group(9);
			}
		try
		{
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(Encoding.toBytes(certs.isEmpty() ? text : certs))))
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
			// PKCS#1 RSAPrivateKey, read by its codec as Pkcs12KeyStore reads it (version, n, e, d, p, q, dp, dq, qinv),
			// or OpenSSL's DSA key, a SEQUENCE OF INTEGER (version, p, q, g, y, x)
			Element key = keyKind.equals("RSA") ? new RsaPrivateKey() : new Element(0x30)
			{
				@Override
				protected Element createElement()
				{
					return new IntegerElement();
				}
			};
			key.decode(decryptKey(password));
			Element[] fields = keyKind.equals("RSA") ? key.parts() : key.items.toArray(new Element[0]);
			BigInteger[] v = new BigInteger[keyKind.equals("RSA") ? 9 : 6];
			for (int i = 0; i < v.length; i++)
				v[i] = new BigInteger(1, fields[i].data);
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
