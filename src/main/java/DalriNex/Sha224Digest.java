package DalriNex;

public class Sha224Digest extends SimpleDigest
{
	public Sha224Digest() throws CryptoException
	{
		this(null);
	}

	public Sha224Digest(byte[] initializer) throws CryptoException
	{
		super("SHA224", initializer);
	}
}
