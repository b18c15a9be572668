package DalriNex;

/** An OCTET STRING: the data of a PKCS#7 ContentInfo, a certificate in a CertBag, an attribute value. */
class ContentBytes extends Element
{
	ContentBytes()
	{
		tag = 4;
	}

	ContentBytes(byte[] data)
	{
		this();
		this.data = data;
	}
}
