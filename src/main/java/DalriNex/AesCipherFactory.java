package DalriNex;

public class AesCipherFactory extends CipherFactoryBase
{

	public AesCipherFactory()
	{
		validKeySizes = new SizeRange[1];
		validKeySizes[0] = new SizeRange( 128,256,64 );
		validBlockSizes = new SizeRange[1];
		validBlockSizes[0] = new SizeRange( 128,128,0 );
		blockSize = 128;
		ivSize = 128;
		keySize = 256;
		mode = 1;
		padding = 1;
	}	

	@Override
	public void generateKey() throws PaddingException
	{
		this.setKey( RandomSource.nextBytes( keySize/8 ) );
	}

	@Override
	public void generateIV() throws PaddingException
	{
		this.setIV( RandomSource.nextBytes( ivSize/8 ) );	
	}
	
	@Override
	public BlockTransform createDecryptor(byte[] key,byte[] iv) throws PaddingException
	{
		return new DecryptTransform( key,iv,mode,padding );
	}
	
	@Override
	public BlockTransform createEncryptor(byte[] key,byte[] iv) throws PaddingException
	{
		return new EncryptTransform( key,iv,mode,padding );
	}
	
}
