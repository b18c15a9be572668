/*
 * Sets up an AES-style SymmetricAlgorithm with 128-bit blocks and a 256-bit default key. It fills
 * random keys and IVs sized from those settings and passes key, IV, mode and padding to new
 * encrypt or decrypt transforms.
 */
package DalriNex;

public class AesCipherFactory extends SymmetricAlgorithm
{

	public AesCipherFactory()
	{
		validKeySizes = new KeySizes[1];
		validKeySizes[0] = new KeySizes( 128,256,64 );
		validBlockSizes = new KeySizes[1];
		validBlockSizes[0] = new KeySizes( 128,128,0 );
		blockSize = 128;
		feedbackSize = 128;
		keySize = 256;
		mode = 1;
		padding = 1;
	}	

	@Override
	public void generateKey() throws CryptoException
	{
		// keySize is in bits, so the default 256 gives 32 random bytes.
		this.setKey( CryptoHelper.randomBytes( keySize/8 ) );
	}

	@Override
	public void generateIV() throws CryptoException
	{
		// The IV length follows feedbackSize rather than blockSize: 128/8 = 16 bytes.
		this.setIV( CryptoHelper.randomBytes( feedbackSize/8 ) );	
	}
	
	@Override
	public BlockTransform createDecryptor(byte[] key,byte[] iv) throws CryptoException
	{
		return new DecryptTransform( key,iv,mode,padding );
	}
	
	@Override
	public BlockTransform createEncryptor(byte[] key,byte[] iv) throws CryptoException
	{
		return new EncryptTransform( key,iv,mode,padding );
	}
	
}
