package DalriNex;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/** DSA with SHA-1: a key pair made once (or imported), its values, and signatures as r || s (20 bytes each). */
class DsaAlgorithm extends AsymmetricAlgorithm
{
	private DSAPrivateKey key;
	private DSAPublicKey publicKey;

	DsaAlgorithm()
	{
		super("DSA");
		keySize = 1024;
	}

	/** The values of the key pair, made on the first call; x only where includePrivate. */
	public DsaKeyParams generateKeyPair(boolean includePrivate) throws CryptoException
	{
		try
		{
			if (key == null)
			{
				KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
				generator.initialize(keySize);
				java.security.KeyPair pair = generator.generateKeyPair();
				key = (DSAPrivateKey) pair.getPrivate();
				publicKey = (DSAPublicKey) pair.getPublic();
				init(key);
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not create the DSA key: " + ExtensionException.describe(e));
		}
		DsaKeyParams parameters = new DsaKeyParams();
		parameters.p = CryptoHelper.toUnsignedBytes(key.getParams().getP());
		parameters.q = CryptoHelper.toUnsignedBytes(key.getParams().getQ());
		parameters.g = CryptoHelper.toUnsignedBytes(key.getParams().getG());
		parameters.y = CryptoHelper.toUnsignedBytes(publicKey.getY());
		if (includePrivate)
			parameters.x = CryptoHelper.toUnsignedBytes(key.getX());
		return parameters;
	}

	/** Takes the private key to sign with. */
	public void importParameters(DsaKeyParams parameters) throws CryptoException
	{
		try
		{
			KeyFactory factory = KeyFactory.getInstance("DSA");
			DSAPrivateKey imported = (DSAPrivateKey) factory.generatePrivate(new DSAPrivateKeySpec(new BigInteger(1, parameters.x),
				new BigInteger(1, parameters.p), new BigInteger(1, parameters.q), new BigInteger(1, parameters.g)));
			BigInteger p = imported.getParams().getP();
			BigInteger y = imported.getParams().getG().modPow(imported.getX(), p);
			DSAPublicKey importedPublic = (DSAPublicKey) factory.generatePublic(new DSAPublicKeySpec(y, p,
				imported.getParams().getQ(), imported.getParams().getG()));
			init(imported);
			key = imported;
			publicKey = importedPublic;
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Invalid DSA key: " + ExtensionException.describe(e));
		}
	}

	/** The SHA-1 DSA signature of the data as r || s. */
	public byte[] sign(byte[] data) throws CryptoException
	{
		DsaSignature signature = new DsaSignature();
		signature.decode(sign(Digest2.hash("SHA1", data), "SHA1"));
		byte[] rs = new byte[40];
		byte[] r = CryptoHelper.toUnsignedBytes(new BigInteger(1, signature.r.data));
		byte[] s = CryptoHelper.toUnsignedBytes(new BigInteger(1, signature.s.data));
		System.arraycopy(r, 0, rs, 20 - r.length, r.length);
		System.arraycopy(s, 0, rs, 40 - s.length, s.length);
		return rs;
	}
}
