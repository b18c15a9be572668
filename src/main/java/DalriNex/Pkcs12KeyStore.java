/*
 * Loads a PKCS#12 store, either from a file whose path is given as text or from the bytes
 * themselves. It keeps the store's certificates and shrouded private-key bags for lookup. open
 * sets the inherited password, storeData and storeType, and parseAuthSafe then walks the
 * authenticated-safe sequence. Encrypted safes are decrypted with decryptSafeContents, and every
 * decoded safe goes to parseCertBags, which fills certificates and keyEntries. Key bags stay
 * encrypted until exportPrivateKey, getKeyType or getPrivateKey decrypts them, and each of these
 * records the key algorithm in keyAlgorithm. Certificates are linked to keys through their hex
 * localKeyId.
 */
package DalriNex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

public class Pkcs12KeyStore extends KeyStore2
{
	/**
	 * Holds the algorithm OID of the key decoded most recently. buildKeyInfo, getKeyType and
	 * getPrivateKey write it, and exportPrivateKey reads it right after calling buildKeyInfo.
	 */
	private String keyAlgorithm = "";
	/**
	 * Holds KeyEntry items in bag order, searched by localKeyId.
	 */
	private Vector keyEntries = new Vector();

	protected Pkcs12KeyStore()
	{
	}

	@Override
	public void open(int bestOidLevel, byte[] msg, String savedPassword)
	{
		byte[] authSafeBytes;
		password = savedPassword;
		storeData = Encoding.copyOf(msg, 0, msg.length);
		storeType = bestOidLevel;
		// For store type 2, msg is the text of a file path, and a missing file returns with
		// nothing loaded. For other types, an empty msg does the same.
		if (bestOidLevel == 2)
		{
			File file = new File(Encoding.toText(msg));

			if (!file.exists())
			{
				return;
			}

			ByteBuilder hash = new ByteBuilder();
			int n;
			byte[] fileBytes = new byte[65536];

			try
			{
				FileInputStream in = new FileInputStream(file);

				// The whole file is read in 64 KiB pieces until read returns 0 or -1.
				while ((n = in.read(fileBytes)) > 0)
				{
					hash.appendRange(fileBytes, 0, n);
				}

				in.close();
			}
			catch (Exception e)
			{
				throw new ExtensionException(305, "Could not read file (" + file.getName() + ").");
			}

			authSafeBytes = hash.toByteArray();
		}
		else
		{
			authSafeBytes = msg;

			if (msg.length == 0)
			{
				return;
			}
		}

		try
		{
			parseAuthSafe(authSafeBytes);
		}
		catch (ExtensionException e)
		{
			// Only an ExtensionException from parsing is rewrapped with this message; other
			// exceptions pass through unchanged.
			throw new ExtensionException(e, "Cannot open cerificate store: Invalid format or the specified password is not correct.");
		}
	}

	private void parseAuthSafe(byte[] authSafeBytes)
	{
		Pkcs12Pfx contentInfo = new Pkcs12Pfx();
		contentInfo.decode(authSafeBytes);

		int safeContentsIndex = 0;
		AuthenticatedSafe safeContentsSeq = new AuthenticatedSafe();

		// When the outer content is not plain data, the sequence is never decoded and no bag is
		// loaded.
		if (contentInfo.valueCodec.content.value instanceof ContentBytes)
		{
			safeContentsSeq.decode(((ContentBytes)contentInfo.valueCodec.content.value).data);
		}

		while (safeContentsIndex < safeContentsSeq.size())
		{
			ContentInfo safeContentsItem = (ContentInfo)safeContentsSeq.get(safeContentsIndex);

			// Plain safes are parsed directly, and encrypted ones are first decrypted with the
			// store password. Items of any other content kind are skipped.
			if (safeContentsItem.content.value instanceof ContentBytes)
			{
				parseCertBags(((ContentBytes)safeContentsItem.content.value).data);
			}
			else if (safeContentsItem.content.value instanceof Pkcs7EncryptedData)
			{
				Pkcs7EncryptedData keyBag = (Pkcs7EncryptedData)safeContentsItem.content.value;
				String contentType = keyBag.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.value;
				Element parameters = keyBag.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
				parseCertBags(decryptSafeContents(keyBag.encryptedContentInfo.encryptedContent.data, contentType, parameters));
			}

			safeContentsIndex++;
		}
	}

	private void parseCertBags(byte[] safeContentsBytes)
	{
		SafeBagList safe = new SafeBagList();
		safe.decode(safeContentsBytes);

		for (int safeKey = 0; safeKey < safe.size(); safeKey++)
		{
			Pkcs12SafeBag safeElement = (Pkcs12SafeBag)safe.get(safeKey);

			if (safeElement.bodyCodec.value instanceof Pkcs12CertBag)
			{
				Pkcs12CertBag certBag = (Pkcs12CertBag)safeElement.bodyCodec.value;
				// Only X.509 certificates, marked by the PKCS#9 certType OID, are kept.
				if (certBag.contentType.value.equals("1.2.840.113549.1.9.22.1"))
				{
					Certificate2 cert = new Certificate2();
					cert.decode(((ContentBytes)certBag.certificates.value).data);
					CertEntry certEntry = new CertEntry();
					// These are the PKCS#9 localKeyId and friendlyName OIDs. A missing attribute
					// leaves an empty string.
					certEntry.localKeyId = findAttribute(safeElement.flagCodec.items, "1.2.840.113549.1.9.21");
					certEntry.friendlyName = findAttribute(safeElement.flagCodec.items, "1.2.840.113549.1.9.20");
					certEntry.cert = cert;
					certificates.add(certEntry);
				}
			}
			else if (safeElement.bodyCodec.value instanceof EncryptedKeyBag)
			{
				KeyEntry keyEntry = new KeyEntry();
				keyEntry.localKeyId = findAttribute(safeElement.flagCodec.items, "1.2.840.113549.1.9.21");
				keyEntry.friendlyName = findAttribute(safeElement.flagCodec.items, "1.2.840.113549.1.9.20");
				keyEntry.encryptedKey = (EncryptedKeyBag)safeElement.bodyCodec.value;
				keyEntries.add(keyEntry);
			}
		}
	}

	/**
	 * Returns the first value of the first attribute that has the given OID and the expected tag.
	 * A localKeyId OCTET STRING (tag 4) becomes hex text. A friendlyName BMPString (tag 30) is
	 * decoded as UTF-16BE with trailing NUL characters removed. A matching OID with another tag
	 * lets the search go on, and no match gives an empty string.
	 */
	private String findAttribute(Vector bagAttributes, String searchOid)
	{
		for (int m = 0; m < bagAttributes.size(); m++)
		{
			Pkcs12Attribute bagAttribute = (Pkcs12Attribute)bagAttributes.get(m);
			if (bagAttribute.type.value.equals(searchOid))
			{
				Element searchVal = bagAttribute.values.get(0);
				byte[] m_bytes = searchVal.data;
				if (searchOid.equals("1.2.840.113549.1.9.21") && searchVal.tag == 4)
				{
					return "" + Encoding.toHexString(m_bytes, 0, m_bytes.length);
				}
				if (searchOid.equals("1.2.840.113549.1.9.20") && searchVal.tag == 30)
				{
					String nm = Encoding.decode(m_bytes, "UTF-16BE");
					while (nm.length() > 0 && nm.charAt(nm.length() - 1) == 0)
					{
						nm = nm.substring(0, nm.length() - 1);
					}
					return nm;
				}
			}
		}
		return "";
	}

	/**
	 * Scans every certificate and keeps the last match, so "*" selects the final one and a later
	 * subject match overrides an earlier thumb match. alias matches as a substring of the subject,
	 * and thumb is compared with the whole encoding from getEncoded. Returns null when nothing
	 * matches.
	 */
	@Override
	public String findCertificate(String alias, byte[] thumb)
	{
		CertEntry searchedCert = null;
		for (int u = 0; u < certificates.size(); u++)
		{
			CertEntry testCert = (CertEntry)certificates.get(u);
			if (alias.equals("*"))
			{
				searchedCert = testCert;
			}
			else
			{
				if (getSubject(testCert.cert).indexOf(alias) > -1)
				{
					searchedCert = testCert;
				}
			}
			if (ByteBuilder.arrayEquals(thumb, getEncoded(testCert.cert)))
			{
				searchedCert = testCert;
			}
		}
		if (searchedCert == null)
		{
			return null;
		}
		return exportCertificate(searchedCert.cert);
	}

	/**
	 * Decrypts PKCS#12 password-based content. The OID picks the cipher and the key length in
	 * bits, and the parameters supply the salt and iteration count. A SHA1-based generator turns
	 * the store password into a keyLength / 8 byte key and an 8-byte IV; for example, the 3-key
	 * triple DES OID gives 192 bits, which is 24 bytes. An unknown OID returns Encoding.EMPTY, and
	 * any failure is reported as a wrong password.
	 */
	private byte[] decryptSafeContents(byte[] encryptedContent, String contentType, Element parameters)
	{
		int keyLength = 0;
		if (contentType.equals("1.2.840.113549.1.12.1.1"))
		{
			keyLength = 128;
		}
		else if (contentType.equals("1.2.840.113549.1.12.1.2"))
		{
			keyLength = 40;
		}
		else if (contentType.equals("1.2.840.113549.1.12.1.3"))
		{
			keyLength = 192;
		}
		else if (contentType.equals("1.2.840.113549.1.12.1.4"))
		{
			keyLength = 128;
		}
		else if (contentType.equals("1.2.840.113549.1.12.1.5"))
		{
			keyLength = 128;
		}
		else if (contentType.equals("1.2.840.113549.1.12.1.6"))
		{
			keyLength = 40;
		}

		byte[] code = parameters.encode();
		PbeParameters enc_params = new PbeParameters();
		enc_params.decode(code);

		PbeKeyGenerator pbeGen = new PbeKeyGenerator();
		pbeGen.setSalt(enc_params.salt.data);
		pbeGen.setHashAlgorithm("SHA1");
		pbeGen.setPassword(password);

		try
		{
			byte[] key = pbeGen.deriveKey(enc_params.iterations.value, keyLength / 8);
			byte[] iv = pbeGen.deriveIv(enc_params.iterations.value, 8);

			byte[] result = null;
			SymmetricAlgorithm e = null;
			if (contentType.equals("1.2.840.113549.1.12.1.1") || contentType.equals("1.2.840.113549.1.12.1.2"))
			{
				// RC4 is a stream cipher, so applying it again with the same key decrypts; the
				// derived IV is not used on this path.
				return PbeRc4Cipher.encrypt(encryptedContent, key);
			}
			else if (contentType.equals("1.2.840.113549.1.12.1.3") || contentType.equals("1.2.840.113549.1.12.1.4"))
			{
				e = CryptoHelper.create("3des");
				CryptoHelper.setMode(e, 1);
				CryptoHelper.setPadding(e, 2);
				result = e.createDecryptor(key, iv).transform(encryptedContent, 0, encryptedContent.length);
			}
			else if (contentType.equals("1.2.840.113549.1.12.1.5") || contentType.equals("1.2.840.113549.1.12.1.6"))
			{
				e = CryptoHelper.create("rc2");
				CryptoHelper.setMode(e, 1);
				CryptoHelper.setPadding(e, 2);
				// RC2 takes its effective key size in bits separately from the key bytes, either
				// 128 or 40 here.
				CryptoHelper.setKeySize(e, keyLength);
				result = e.createDecryptor(key, iv).transform(encryptedContent, 0, encryptedContent.length);
			}
			else
			{
				return Encoding.EMPTY;
			}

			return result;
		}
		catch (Exception e)
		{
			throw new ExtensionException(271, "Cannot open certificate store: The specified password is not correct.");
		}
	}

	@Override
	public void deleteEntry(String alias)
	{
		throw new ExtensionException(702, "Not implemented.");
	}

	/**
	 * Matches the hex localKeyId exactly. The first match wins, and null means no entry matched.
	 */
	private KeyEntry findKeyEntry(String keyName)
	{
		for (int v = 0; v < keyEntries.size(); v++)
		{
			KeyEntry temp = (KeyEntry)keyEntries.get(v);
			if (temp.localKeyId.equals(keyName))
			{
				return temp;
			}
		}

		return null;
	}

	@Override
	public String exportPrivateKey(String keyName, String saved)
	{
		byte[] keyBytes, finalOut;
		KeyEntry keyEntry = findKeyEntry(keyName);
		String finalResult = "";

		if (keyEntry == null)
		{
			throw new ExtensionException(289, "Unable to parse private key");
		}

		try
		{
			// buildKeyInfo sets keyAlgorithm, which chooses the PEM label below. Any algorithm
			// other than RSA or DSA leaves the result empty.
			keyBytes = buildKeyInfo(keyEntry.encryptedKey);

			if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
			{
				finalOut = Encoding.toPem(keyBytes, "RSA PRIVATE KEY");
				finalResult = Encoding.toText(finalOut);
			}
			else if (keyAlgorithm.equals("1.2.840.10040.4.1"))
			{
				finalOut = Encoding.toPem(keyBytes, "DSA PRIVATE KEY");
				finalResult = Encoding.toText(finalOut);
			}
		}
		catch (Exception e)
		{
			throw new ExtensionException(289, "Unable to parse private key");
		}

		return finalResult;
	}

	/**
	 * Decrypts a key bag and decodes its PrivateKeyInfo. For RSA it encodes a fresh KeyInfo
	 * holding version 0, the algorithm OID and the private-key octets. For DSA it returns a copy
	 * of the decrypted bytes unchanged, and for any other algorithm it returns null.
	 */
	private byte[] buildKeyInfo(EncryptedKeyBag privKey)
	{
		byte[] privKeyBytes = null;
		if (privKey != null)
		{
			String contentType = privKey.encryptionAlgorithm.algorithm.value;
			Element parameters = privKey.encryptionAlgorithm.parameters;
			privKeyBytes = decryptSafeContents(privKey.encryptedData.data, contentType, parameters);
		}

		KeyInfo privInfo = new KeyInfo();
		privInfo.decode(privKeyBytes);
		keyAlgorithm = privInfo.privateKeyAlgorithm.algorithm.value;

		if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
		{
			byte[] privData = Encoding.copyOf(privInfo.privateKey.data, 0, privInfo.privateKey.data.length);
			privInfo = new KeyInfo();
			privInfo.version.value = 0;
			privInfo.privateKeyAlgorithm.algorithm.value = keyAlgorithm;
			privInfo.privateKey.data = privData;

			byte[] finalOut = privInfo.encode();
			return finalOut;
		}
		else if (keyAlgorithm.equals("1.2.840.10040.4.1"))
		{
			byte[] finalOut = Encoding.copyOf(privKeyBytes, 0, privKeyBytes.length);
			return finalOut;
		}

		return null;
	}

	@Override
	public boolean hasPrivateKey(String keyName)
	{
		return (findKeyEntry(keyName) != null);
	}

	@Override
	public String getFriendlyName(String keyName)
	{
		KeyEntry keyEntry = findKeyEntry(keyName);
		return (keyEntry == null) ? "" : keyEntry.friendlyName;
	}

	@Override
	public int getKeyType()
	{
		// Only the first key bag is examined, and it is decrypted again on every call. The result
		// is 1 for RSA, 2 for DSA, and -1 when there are no bags or the algorithm is another one.
		if (keyEntries.size() > 0)
		{
			EncryptedKeyBag privKey = ((KeyEntry)keyEntries.get(0)).encryptedKey;

			String contentType = null;
			Element parameters = null;
			contentType = privKey.encryptionAlgorithm.algorithm.value;
			parameters = privKey.encryptionAlgorithm.parameters;
			byte[] privKeyBytes = decryptSafeContents(privKey.encryptedData.data, contentType, parameters);

			KeyInfo privInfo = new KeyInfo();
			privInfo.decode(privKeyBytes);
			keyAlgorithm = privInfo.privateKeyAlgorithm.algorithm.value;

			if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
			{
				return 1;
			}
			else if (keyAlgorithm.equals("1.2.840.10040.4.1"))
			{
				return 2;
			}
		}

		return -1;
	}

	@Override
	public PrivateKey getPrivateKey(String keyName, String saved)
	{
		KeyEntry keyEntry = findKeyEntry(keyName);

		if (keyEntry == null)
		{
			throw new ExtensionException(289, "Unable to parse private key");
		}

		try
		{
			byte[] privKeyBytes = null;
			if (keyEntry.encryptedKey != null)
			{
				String contentType = null;
				Element parameters = null;
				contentType = keyEntry.encryptedKey.encryptionAlgorithm.algorithm.value;
				parameters = keyEntry.encryptedKey.encryptionAlgorithm.parameters;
				privKeyBytes = decryptSafeContents(keyEntry.encryptedKey.encryptedData.data, contentType, parameters);
			}

			KeyInfo privInfo = new KeyInfo();
			privInfo.decode(privKeyBytes);
			keyAlgorithm = privInfo.privateKeyAlgorithm.algorithm.value;

			if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
			{
				RsaPrivateKey rsaKey = new RsaPrivateKey();
				rsaKey.decode(privInfo.privateKey.data);
				// The eight RSA CRT fields are read as unsigned magnitudes, so a leading byte of
				// 0x80 still gives a positive number.
				BigInteger m = new BigInteger(1, rsaKey.modulus.data);
				BigInteger e = new BigInteger(1, rsaKey.publicExponent.data);
				BigInteger d = new BigInteger(1, rsaKey.privateExponent.data);
				BigInteger P = new BigInteger(1, rsaKey.prime1.data);
				BigInteger Q = new BigInteger(1, rsaKey.prime2.data);
				BigInteger DP = new BigInteger(1, rsaKey.exponent1.data);
				BigInteger DQ = new BigInteger(1, rsaKey.exponent2.data);
				BigInteger U = new BigInteger(1, rsaKey.coefficient.data);
				RSAPrivateCrtKeySpec keys = new RSAPrivateCrtKeySpec(m, e, d, P, Q, DP, DQ, U);
				KeyFactory keyGen = KeyFactory.getInstance("RSA");
				return keyGen.generatePrivate(keys);
			}
			else if (keyAlgorithm.equals("1.2.840.10040.4.1"))
			{
				// DSA keeps p, q and g in the algorithm parameters. The key octets hold only the
				// private value x, encoded as an INTEGER.
				DsaParameters dsaParams = new DsaParameters();
				dsaParams.decode(privInfo.privateKeyAlgorithm.parameters.encode());
				IntegerElement dsaKey = new IntegerElement();
				dsaKey.decode(privInfo.privateKey.data);
				BigInteger X = new BigInteger(1, dsaKey.data);
				BigInteger P = new BigInteger(1, dsaParams.p.data);
				BigInteger Q = new BigInteger(1, dsaParams.q.data);
				BigInteger G = new BigInteger(1, dsaParams.g.data);
				DSAPrivateKeySpec keys = new DSAPrivateKeySpec(X, P, Q, G);
				KeyFactory keyGen = KeyFactory.getInstance("DSA");
				return keyGen.generatePrivate(keys);
			}
		}
		catch (Exception e)
		{
			throw new ExtensionException(289, "Unable to parse private key");
		}

		// This line is reached when the algorithm is neither RSA nor DSA.
		return null;
	}

	@Override
	public void listCertificates(CertificateSink s) throws Exception
	{
		for (int m = 0; m < certificates.size(); m++)
		{
			Certificate2 cert = ((CertEntry)certificates.get(m)).cert;
			// The last argument tells whether a key bag shares this certificate's localKeyId.
			s.add(Encoding.toPem(getEncoded(cert), "CERTIFICATE"), getSubject(cert), getIssuer(cert), getSerialNumber(cert), hasPrivateKey(((CertEntry)certificates.get(m)).localKeyId));
		}
	}

	/**
	 * Picks a certificate by the same last-match rules as findCertificate and returns its public
	 * key, or null when nothing matches.
	 */
	@Override
	public PublicKey findPublicKey(String alias, byte[] thumb)
	{
		CertEntry searchedCert = null;
		for (int u = 0; u < certificates.size(); u++)
		{
			CertEntry testCert = (CertEntry)certificates.get(u);
			if (alias.equals("*"))
			{
				searchedCert = testCert;
			}
			else
			{
				if (getSubject(testCert.cert).indexOf(alias) > -1)
				{
					searchedCert = testCert;
				}
			}
			if (ByteBuilder.arrayEquals(thumb, getEncoded(testCert.cert)))
			{
				searchedCert = testCert;
			}
		}

		if (searchedCert == null)
		{
			return null;
		}
		return getPublicKey(searchedCert.cert);
	}

	@Override
	public void createCertificate(String subjectName, int keyType, int keySize, CertificateExtension usages, CertificateExtension extendedUsages, Vector ipList, String dnsList, int dateValidYears, String signingCert)
	{
		try
		{
			Vector extensions = new Vector();
			if (usages != null)
				extensions.add(usages);
			if (extendedUsages != null)
				extensions.add(extendedUsages);
			// The subjectAltName extension is added when at least one address or one name is
			// given.
			if (ipList != null && ipList.size() > 0 || dnsList != null && dnsList.length() > 0)
			{
				// subjectAltName: the addresses as iPAddress [7], the comma-separated names as dNSName [2]
				BerEncoder names = new BerEncoder();
				for (Object ip : ipList == null ? new Vector() : ipList)
					names.writeTagged(InetAddress.getByName(String.valueOf(ip)).getAddress(), 0x87);
				// Example: "host1, host2" becomes two dNSName entries, host1 and host2.
				for (String dns : dnsList == null || dnsList.length() == 0 ? new String[0] : dnsList.split(","))
					names.writeTagged(Encoding.toBytes(dns.trim()), 0x82);
				names.wrapSequence();
				extensions.add(new CertificateExtension("2.5.29.17", names.toByteArray()));
			}
			// The signer is loaded from this same store with its password; an empty or null
			// signingCert passes null instead.
			KeyStoreEntry signer = signingCert == null || signingCert.length() == 0 ? null : new KeyStoreEntry(storeType, storeData, password, signingCert);
			// Validity starts at the current time in whole seconds. Key type 2 passes "DSA", and
			// every other type passes "SHA256".
			byte[] result = PemKeyUtil.buildPkcs12Bundle(subjectName, (int) (System.currentTimeMillis() / 1000), password, dateValidYears, signer, null, extensions, keySize, keyType == 2 ? "DSA" : "SHA256");
			// A file store is overwritten at its path, while a byte store gets a copy of the new
			// bundle in storeData. This method does not refill certificates or keyEntries.
			if (storeType == 2)
			{
				FileOutputStream outStream = new FileOutputStream(Encoding.toText(storeData));
				outStream.write(result);
				outStream.close();
			}
			else
			{
				storeData = Encoding.copyOf(result, 0, result.length);
			}
		}
		catch (Exception ex)
		{
			// Every failure is reported with code 291 and the described cause.
			throw new ExtensionException(291, ExtensionException.describe(ex));
		}
	}
}
