package DalriNex;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;

/** A store read by the JDK's KeyStore (JKS: type 4 a file path, 5 the bytes; PKCS#12: 2 and 3). */
class DefaultPrivateStore extends KeyStore2
{
	private KeyStore keyStore;

	@Override
	public void open(int type, byte[] data, String password)
	{
		this.password = password;
		storeData = data;
		storeType = type;
		try
		{
			keyStore = PemKeyUtil.loadKeyStore(type, null);
			byte[] bytes = type == 2 || type == 4 ? PemKeyUtil.readFileBytes(Encoding.toText(data)) : data;
			keyStore.load(new ByteArrayInputStream(bytes), password.toCharArray());
			for (String alias : Collections.list(keyStore.aliases()))
			{
				Certificate cert = keyStore.getCertificate(alias);
				if (cert == null)
					continue;
				CertEntry entry = new CertEntry();
				entry.localKeyId = alias;
				entry.cert = new Certificate2();
				entry.cert.decode(cert.getEncoded());
				certificates.add(entry);
			}
		}
		catch (ExtensionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExtensionException(e, 271, "Cannot open certificate store: " + ExtensionException.describe(e));
		}
	}

	@Override
	public boolean hasPrivateKey(String alias)
	{
		try
		{
			return keyStore != null && keyStore.isKeyEntry(alias);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public PrivateKey getPrivateKey(String alias, String password)
	{
		try
		{
			return (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		}
		catch (Exception e)
		{
			throw new ExtensionException(e, 289, "Unable to parse private key");
		}
	}

	@Override
	public Certificate[] getCertificateChain(String alias)
	{
		try
		{
			Certificate[] chain = keyStore == null ? null : keyStore.getCertificateChain(alias);
			return chain == null ? super.getCertificateChain(alias) : chain;
		}
		catch (Exception e)
		{
			return super.getCertificateChain(alias);
		}
	}
}
