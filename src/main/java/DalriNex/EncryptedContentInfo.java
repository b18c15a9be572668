package DalriNex;

/** PKCS#7 EncryptedContentInfo: content type, encryption algorithm and the [0] IMPLICIT encrypted content. */
class EncryptedContentInfo extends Element
{
	ObjectIdentifier contentType = new ObjectIdentifier();
	AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier();
	Element encryptedContent = new Element(0x80);

	EncryptedContentInfo()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{contentType, contentEncryptionAlgorithm, encryptedContent};
	}
}
