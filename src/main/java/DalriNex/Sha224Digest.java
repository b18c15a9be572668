/*
 * A Digest2 named SHA224; the no-argument constructor passes a null initializer.
 */
package DalriNex;

public class Sha224Digest extends Digest2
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
