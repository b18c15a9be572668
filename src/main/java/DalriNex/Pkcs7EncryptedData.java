package DalriNex;

/** PKCS#7 EncryptedData: a version and the EncryptedContentInfo (the password-encrypted bags of a PKCS#12 file). */
class Pkcs7EncryptedData extends Element
{
	Version version = new Version();
	EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

	Pkcs7EncryptedData()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{version, encryptedContentInfo};
	}
}
