package DalriNex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * The DSA counterpart of RsaKeyData: subclasses fill in p, q, g and the public value y and/or the private value x,
 * from which the keys are built.
 */
abstract class DsaKeyBase extends KeyHolder
{
	protected BigInteger p = null;
	protected BigInteger q = null;
	protected BigInteger g = null;
	protected BigInteger y = null;
	protected BigInteger x = null;

	protected DsaKeyBase()
	{
		this.keyType = 2;
	}

	@Override
	public int getKeySize()
	{
		return p == null ? 0 : p.bitLength();
	}

	/** Builds the public key (where y is known) and the private key (where x is known) with the provider. */
	protected void buildKeys(String providerName) throws ExtensionException
	{
		if (p == null || q == null || g == null || (x == null && y == null))
			throw new ExtensionException(280, "DSA key data is incomplete.");
		try
		{
			KeyFactory factory = getKeyFactory("DSA", providerName);
			if (y != null)
				publicKey = factory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
			if (x != null)
				privateKey = factory.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
		}
		catch (Exception ex)
		{
			throw new ExtensionException(280, "Could not validate DSA key data.");
		}
	}
}
