package DalriNex;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/** A store of certificates in one PEM or DER blob (types 6 and 8: a file path; the others: the bytes). */
class BlobPrivateStore extends KeyStore2
{
	@Override
	public void open(int type, byte[] data, String password)
	{
		this.password = password;
		storeData = data;
		storeType = type;
		byte[] bytes = type == 6 || type == 8 ? PemKeyUtil.readFileBytes(Encoding.toText(data)) : data;
		try
		{
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bytes)))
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
}
