package DalriNex;

/** An X.509 extension to put in a new certificate: its OID and DER value. */
class CertificateExtension
{
	private final String oid;
	private final byte[] value;

	CertificateExtension(String oid, byte[] value)
	{
		this.oid = oid;
		this.value = value;
	}

	public String getOid()
	{
		return oid;
	}

	public byte[] getValue()
	{
		return value;
	}
}
