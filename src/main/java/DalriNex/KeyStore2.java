package DalriNex;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The base of the certificate stores: what was opened, the certificates read, and the certificate fields (read
 * through the JDK's X.509 parser). An operation a store does not have fails with code 702.
 */
abstract class KeyStore2 implements CertificateStore
{
	protected String password = "";
	protected byte[] storeData = Encoding.EMPTY;
	protected int storeType;
	protected Vector certificates = new Vector();
	protected Vector entries = new Vector();
	protected String subject = "";
	protected String handle = "";

	public abstract void open(int type, byte[] data, String password);

	/** The certificate whose subject holds certId ("*": any) or whose DER is encCert. */
	public CertificateInfo selectCertificate(String certId, byte[] encCert)
	{
		CertEntry found = null;
		for (int i = 0; i < certificates.size(); i++)
		{
			CertEntry entry = (CertEntry) certificates.get(i);
			if (certId.equals("*") || getSubject(entry.cert).indexOf(certId) > -1 || ByteBuilder.arrayEquals(encCert, getEncoded(entry.cert)))
				found = found == null ? entry : found;
		}
		if (found == null)
			throw new ExtensionException(272, "Cannot find specified certificate.");
		byte[] der = getEncoded(found.cert);
		subject = getSubject(found.cert);
		CertificateInfo info = new CertificateInfo();
		info.setEncoded(der);
		info.setSubject(subject);
		info.setIssuer(getIssuer(found.cert));
		info.setSerialNumber(getSerialNumber(found.cert));
		info.setFriendlyName(found.localKeyId.length() > 0 ? found.localKeyId : found.friendlyName);
		info.setPublicKey(getPublicKey(found.cert));
		info.setPublicKeyAlgorithm(getPublicKeyAlgorithm(found.cert));
		info.setThumbprintSHA1(Digest2.hash("SHA1", der));
		handle = info.getId();
		return info;
	}

	/** The chain of the certificate: here the certificate itself. */
	public Certificate[] getCertificateChain(String id)
	{
		X509Certificate cert = getX509Certificate();
		return cert == null ? new Certificate[0] : new Certificate[]{cert};
	}

	public String getStoreAlias(String id)
	{
		return id;
	}

	/** The private key in PEM, or "" where the store has none. */
	public String getPemKey(String alias, byte[] certBytes)
	{
		return "";
	}

	/** The last selected certificate. */
	public X509Certificate getX509Certificate()
	{
		for (int i = 0; i < certificates.size(); i++)
		{
			Certificate2 cert = ((CertEntry) certificates.get(i)).cert;
			if (getSubject(cert).equals(subject))
				return toX509(cert);
		}
		return null;
	}

	public void setCertificate(X509Certificate cert)
	{
		try
		{
			CertEntry entry = new CertEntry();
			entry.cert = new Certificate2();
			entry.cert.decode(cert.getEncoded());
			certificates.add(entry);
		}
		catch (java.security.cert.CertificateEncodingException e)
		{
			throw new ExtensionException(e, 280, ExtensionException.describe(e));
		}
	}

	public String findCertificate(String alias, byte[] thumb)
	{
		throw notImplemented();
	}

	public PublicKey findPublicKey(String alias, byte[] thumb)
	{
		return selectCertificate(alias, thumb).getPublicKey();
	}

	public void deleteEntry(String alias)
	{
		throw notImplemented();
	}

	public String exportPrivateKey(String keyName, String password)
	{
		throw notImplemented();
	}

	public boolean hasPrivateKey(String keyName)
	{
		return false;
	}

	public String getFriendlyName(String keyName)
	{
		return "";
	}

	/** 1 RSA, 2 DSA, -1 unknown. */
	public int getKeyType()
	{
		return -1;
	}

	public PrivateKey getPrivateKey(String keyName, String password)
	{
		return null;
	}

	public void listCertificates(CertificateSink sink) throws Exception
	{
		throw notImplemented();
	}

	public void createCertificate(String subjectName, int keyType, int keySize, CertificateExtension usages,
		CertificateExtension extendedUsages, Vector ipList, String dnsList, int dateValidYears, String signingCert)
	{
		throw notImplemented();
	}

	private static ExtensionException notImplemented()
	{
		return new ExtensionException(702, "Not implemented.");
	}

	protected static X509Certificate toX509(Certificate2 cert)
	{
		try
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(getEncoded(cert)));
		}
		catch (Exception e)
		{
			throw new ExtensionException(e, 280, "The certificate could not be decoded: " + ExtensionException.describe(e));
		}
	}

	protected static byte[] getEncoded(Certificate2 cert)
	{
		return cert.encode();
	}

	protected static String getSubject(Certificate2 cert)
	{
		return toX509(cert).getSubjectX500Principal().toString();
	}

	protected static String getIssuer(Certificate2 cert)
	{
		return toX509(cert).getIssuerX500Principal().toString();
	}

	protected static String getSerialNumber(Certificate2 cert)
	{
		return toX509(cert).getSerialNumber().toString(16).toUpperCase();
	}

	/** The key usage bits, digitalSignature = 0x80 ... decipherOnly = 0x8000. */
	protected static int getKeyUsage(Certificate2 cert)
	{
		boolean[] bits = toX509(cert).getKeyUsage();
		int usage = 0;
		for (int i = 0; bits != null && i < bits.length && i < 16; i++)
			usage |= bits[i] ? (i < 8 ? 0x80 >> i : 0x8000 >> (i - 8)) : 0;
		return usage;
	}

	protected static String getEffectiveDate(Certificate2 cert)
	{
		return toX509(cert).getNotBefore().toString();
	}

	protected static String getExpirationDate(Certificate2 cert)
	{
		return toX509(cert).getNotAfter().toString();
	}

	protected static int getVersion(Certificate2 cert)
	{
		return toX509(cert).getVersion();
	}

	protected static PublicKey getPublicKey(Certificate2 cert)
	{
		return toX509(cert).getPublicKey();
	}

	protected static String getPublicKeyAlgorithm(Certificate2 cert)
	{
		return toX509(cert).getPublicKey().getAlgorithm();
	}

	/** The subject alternative names, comma separated. */
	protected static String getSubjectAltNames(Certificate2 cert)
	{
		StringBuilder names = new StringBuilder();
		try
		{
			Collection<List<?>> all = toX509(cert).getSubjectAlternativeNames();
			for (List<?> name : all == null ? new Vector<List<?>>() : all)
				names.append(names.length() > 0 ? "," : "").append(name.get(1));
		}
		catch (Exception e)
		{
			throw new ExtensionException(e, 280, ExtensionException.describe(e));
		}
		return names.toString();
	}

	protected static String exportCertificate(Certificate2 cert)
	{
		return Encoding.toText(Encoding.toPem(getEncoded(cert), "CERTIFICATE"));
	}
}
