package DalriNex;

/** A store that certificates are read from and selected in. */
interface CertificateStore
{
	void open(int type, byte[] data, String password);

	CertificateInfo selectCertificate(String certId, byte[] encCert);
}
