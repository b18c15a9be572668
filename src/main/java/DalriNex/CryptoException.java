package DalriNex;

/**
 * The checked error of the crypto classes (bad key size, padding, unknown algorithm, failed key derivation).
 */
class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}
}
