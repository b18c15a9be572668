package DalriNex;

import java.util.Arrays;

/**
 * The encrypting side of the block-mode engine of BlockCipherMode2: CBC (mode 1), CTS (mode 5) and CFB (mode 4) run
 * forward and the last call adds the padding or steals the cipher text. ECB, OFB and stream mode are the same both ways and come from BlockCipherMode2.
 * The subclass's cipherBlock() always encrypts blockBuffer.
 */
abstract class BlockEncryptMode extends BlockCipherMode2
{
	protected BlockEncryptMode(byte[] iv, int blockSize, int feedbackBits, int modeId, int paddingMode)
	{
		super(iv, blockSize, feedbackBits, modeId, paddingMode);
	}

	// mode 1: xor each block with the last cipher block, then encrypt it
	@Override
	protected void processEcb(byte[] src, int srcOffset, int count, byte[] dest, int destOffset) throws Exception
	{
		while (count > 0)
		{
			for (int i = 0; i < blockSize; i++)
				blockBuffer[i] = (byte)(src[srcOffset++] ^ initVector[i]);
			cipherBlock();
			System.arraycopy(blockBuffer, 0, initVector, 0, blockSize);
			System.arraycopy(blockBuffer, 0, dest, destOffset, blockSize);
			destOffset += blockSize;
			count -= blockSize;
		}
	}

	// mode 4: the cipher text is the source of the next key block
	@Override
	protected void processCtr(byte[] src, int srcOffset, int count, byte[] dest, int destOffset) throws Exception
	{
		System.arraycopy(initVector, 0, blockBuffer, 0, blockSize);
		while (count > 0)
		{
			cipherBlock();
			int min = Math.min(count, blockSize);
			for (int i = 0; i < min; i++)
			{
				blockBuffer[i] ^= src[srcOffset++];
				dest[destOffset++] = blockBuffer[i];
				count--;
			}
		}
		System.arraycopy(blockBuffer, 0, initVector, 0, blockSize);
	}

	@Override
	public byte[] transform(byte[] block, int start, int length) throws Exception
	{
		if (start + length > block.length)
			throw new Exception("Offset and length combination goes beyond bounds of array.");
		if (streamMode || modeId == 3 || modeId == 4)
		{
			byte[] cipherBuf = new byte[length];
			processBlock(block, start, length, cipherBuf, 0);
			return cipherBuf;
		}
		if (modeId == 5)
		{
			// cipher text stealing, read back by BlockCipherMode2.ciphertextStealing: the last two blocks, the last one
			// zero-filled, in CBC; the last cipher block goes before the one before it, cut to the length of the text
			byte[] cipherBuf = new byte[pendingLength + length];
			int done = bufferAndProcess(block, start, length, cipherBuf, 0);
			if (pendingLength <= blockSize)
				throw new Exception("CTS require the cipher text to be longer than one block.");
			byte[] lastBlocks = Arrays.copyOf(Arrays.copyOf(pendingBuffer, pendingLength), 2 * blockSize);
			processEcb(lastBlocks, 0, lastBlocks.length, lastBlocks, 0);
			System.arraycopy(lastBlocks, blockSize, cipherBuf, done, blockSize);
			System.arraycopy(lastBlocks, 0, cipherBuf, done + blockSize, pendingLength - blockSize);
			return cipherBuf;
		}

		// padding: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923, 5 ISO 10126
		int paddingLength = blockSize - length % blockSize;
		if (paddingMode == 1 || paddingMode == 3)
			paddingLength %= blockSize;
		if (paddingMode == 1 && paddingLength != 0)
			throw new CryptoException("Length must be a multiple of InputBlockSize.");
		byte[] cipherBuf = Arrays.copyOfRange(block, start, start + length + paddingLength);
		if (paddingMode == 2)
			Arrays.fill(cipherBuf, length, cipherBuf.length, (byte)paddingLength);
		if (paddingMode == 5)
			CryptoHelper.fillRandomRange(cipherBuf, length, paddingLength);
		if (paddingMode >= 4 && paddingLength > 0)
			cipherBuf[cipherBuf.length - 1] = (byte)paddingLength;
		processBlocks(cipherBuf, 0, cipherBuf.length, cipherBuf, 0);
		return cipherBuf;
	}
}
