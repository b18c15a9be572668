package DalriNex;

/** An encrypted private key of a PKCS#12 store, with its local key id and friendly name. */
class KeyEntry
{
	String localKeyId = "";
	String friendlyName = "";
	EncryptedKeyBag encryptedKey;
}
