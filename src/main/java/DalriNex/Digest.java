package DalriNex;

/** SHA-1. */
class Digest extends Digest2
{
	public Digest() throws CryptoException
	{
		super("SHA-1");
	}
}
