package DalriNex;

/**
 * Encryption in the modes of BlockEncryptMode with the block function of a BlockCipherMode2 engine made in mode 3,
 * where the engine runs its cipher forward.
 */
class ForwardEncryptor extends BlockEncryptMode
{
	private final BlockCipherMode2 forward;

	ForwardEncryptor(BlockCipherMode2 forward, byte[] iv, int mode, int padding)
	{
		super(iv, forward.blockSize, forward.feedbackSize, mode, padding);
		this.forward = forward;
		initialized = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		System.arraycopy(blockBuffer, 0, forward.blockBuffer, 0, blockSize);
		forward.cipherBlock();
		System.arraycopy(forward.blockBuffer, 0, blockBuffer, 0, blockSize);
	}
}
