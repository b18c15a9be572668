package DalriNex;

/** PKCS#7 EncryptedData: a version and the EncryptedContentInfo (the password-encrypted bags of a PKCS#12 file). */
class KeyBag extends Element
{
	Version version = new Version();
	EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

	KeyBag()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{version, encryptedContentInfo};
	}
}
