package DalriNex;

/**
 * The checked error of the crypto classes (bad key size, padding, unknown algorithm, failed key derivation).
 * Callers name it also PaddingException, CipherAlgorithmException, KeyDerivationException and DigestException.
 */
class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}
}
