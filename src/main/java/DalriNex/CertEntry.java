package DalriNex;

import java.security.PrivateKey;

/** A certificate of a store, with its PKCS#12 local key id and friendly name. */
class CertEntry
{
	String localKeyId = "";
	String friendlyName = "";
	Certificate2 cert;
	PrivateKey privateKey;
}
