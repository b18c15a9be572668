package DalriNex;

/** PKCS#8 EncryptedPrivateKeyInfo, the value of a PKCS#12 shrouded key bag. */
class EncryptedKeyBag extends Element
{
	AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier();
	ContentBytes encryptedData = new ContentBytes();

	EncryptedKeyBag()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{encryptionAlgorithm, encryptedData};
	}
}
