package DalriNex;

/** Receives the certificates a store lists: PEM, subject, issuer, serial number and whether a private key goes with it. */
interface CertificateSink
{
	void add(byte[] pem, String subject, String issuer, String serialNumber, boolean hasPrivateKey) throws Exception;
}
