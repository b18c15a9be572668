package DalriNex;

/**
 * Chaining modes built on cipherBlock(), which a subclass supplies and which transforms
 * blockBuffer in place.
 */
abstract class BlockCipherMode2 extends BlockCipherMode {

	protected BlockCipherMode2 (byte[] iv, int blockSize, int feedbackBits, int modeId, int paddingMode) {
		super(iv, blockSize, feedbackBits, modeId, paddingMode);
	}

	@Override
	protected void processCbc (byte[] src, int srcOffset, int count, byte[] dest, int destOffset)
		throws Exception {
		// Blocks are transformed independently. count is taken to be a multiple of blockSize,
		// because every round copies a full block.
		while (count > 0) {
			// transform each block on its own
			System.arraycopy(src, srcOffset, blockBuffer, 0, blockSize);
			srcOffset += blockSize;
			cipherBlock();

			// output result
			System.arraycopy(blockBuffer, 0, dest, destOffset, blockSize);
			destOffset += blockSize;
			count -= blockSize;
		}
	}

	@Override
	protected void processEcb (byte[] src, int srcOffset, int count, byte[] dest, int destOffset)
		throws Exception {
		// Each transformed block is XORed with the previous input block, starting from initVector.
		// initVector ends holding the last input block, so the next call continues the chain.
		while (count > 0) {
			// copy block to buffer
			System.arraycopy(src, srcOffset, blockBuffer, 0, blockSize);

			// transform block
			cipherBlock();

			// xor with initvector (last cipher block)
			for (int i = 0; i < blockSize; i++) {
				blockBuffer[i] ^= initVector[i];

				// and use encrypted block as initvector
				initVector[i] = src[srcOffset++];
			}

			// output result
			System.arraycopy(blockBuffer, 0, dest, destOffset, blockSize);
			destOffset += blockSize;
			count -= blockSize;
		}
	}

	@Override
	protected void processOfb (byte[] src, int srcOffset, int count, byte[] dest, int destOffset)
		throws Exception {
		// use the initialization vector as 'source' for the first sequence
		System.arraycopy(initVector, 0, blockBuffer, 0, blockSize);

		// blockBuffer is re-encrypted in place each round, so the keystream is E(IV), E(E(IV)) and
		// so on. A short final chunk uses only its first count bytes.
		while (count > 0) {
			// encrypt block
			cipherBlock();

			// xor block with input and copy to output
			int min = Math.min(count, blockSize);
			int i = 0;
			for (i = 0; i < min; i++) {
				dest[destOffset++] = (byte)(blockBuffer[i] ^ src[srcOffset++]);
				count--;
			}
		}

		// and use encrypted initialization vector as new initialization vector
		System.arraycopy(blockBuffer, 0, initVector, 0, blockSize);
	}

	@Override
	protected void processOfb8Bit (byte[] src, int srcOffset, int count, byte[] dest, int destOffset)
		throws Exception {
		// copy the initialization vector into the block buffer
		System.arraycopy(initVector, 0, blockBuffer, 0, blockSize);
		byte[] lastBuffer = new byte[blockSize];

		// One output byte per cipherBlock() call, so 32 input bytes cost 32 cipher calls.
		while (count > 0) {
			// remember the last input buffer for one byte rotation to the left.
			System.arraycopy(blockBuffer, 0, lastBuffer, 0, blockSize);

			// encrypt block
			cipherBlock();

			// xor block with input and copy to output.
			// one byte at a time
			dest[destOffset++] = (byte)(blockBuffer[0] ^ src[srcOffset++]);
			count--;

			// now rotate the input buffer one byte to the left.
			// Same as shifting 8 bits to the left.
			blockBuffer[blockSize - 1] = blockBuffer[0];
			// This must run after the store above has saved encrypted byte 0. The result is the
			// previous input shifted left one byte, with that byte appended.
			System.arraycopy(lastBuffer, 1, blockBuffer, 0, blockSize - 1);
		}

		// and use encrypted initialization vector as new initialization vector
		System.arraycopy(blockBuffer, 0, initVector, 0, blockSize);
	}

	@Override
	protected void processCtr (byte[] src, int srcOffset, int count, byte[] dest, int destOffset)
		throws Exception {
		// use the initialization vector as 'source' for the first sequence
		System.arraycopy(initVector, 0, blockBuffer, 0, blockSize);

		// After each round blockBuffer holds the input bytes themselves, so the next block
		// encrypts the previous input.
		while (count > 0) {
			// encrypt block
			cipherBlock();

			// xor block with input and copy to output
			int min = Math.min(count, blockSize);
			int i = 0;
			for (i = 0; i < min; i++) {
				// v is taken before blockBuffer[i] is overwritten with the input byte.
				byte v = (byte)(blockBuffer[i] ^ src[srcOffset]);

				// then use the unencoded input as 'source' for the next counter sequence.
				blockBuffer[i] = src[srcOffset++];
				dest[destOffset++] = v;
				count--;
			}
		}

		// use the last generated counter block as new initialization vector
		System.arraycopy(blockBuffer, 0, initVector, 0, blockSize);
	}

	@Override
	protected void processStream (byte[] src, int srcOffset, int count, byte[] dest, int destOffset)
		throws Exception {
		// The whole input is one unit for cipherBlock(). The buffer is reallocated whenever the
		// length changes.
		if (blockBuffer == null || blockBuffer.length != count) {
			blockBuffer = new byte[count];
		}

		// fill input buffer with input
		System.arraycopy(src, srcOffset, blockBuffer, 0, count);

		cipherBlock();

		System.arraycopy(blockBuffer, 0, dest, destOffset, count);
	}

	protected byte[] ciphertextStealing (byte[] block, int start, int length)
		throws Exception {
		byte[] outBuf0 = new byte[length];

		// process as much full blocks as necessarry
		int bytesRead0 = bufferAndProcess(block, start, length, outBuf0, 0);

		// if more bytes as one block available, do ciphertext stealing
		if (pendingLength <= blockSize) {
			throw new Exception(
				"CTS require the cipher text to be longer than one block.");
		}

		// save the initialization vector
		byte[] savedIV = new byte[blockSize];
		System.arraycopy(initVector, 0, savedIV, 0, blockSize);

		// The partial tail, zero-filled to a block, serves as the chaining value while the first
		// pending block is processed.
		System.arraycopy(pendingBuffer, blockSize, initVector, 0,
			pendingLength - blockSize);

		// clear rest of initVector
		for (int i = pendingLength - blockSize; i < blockSize; i++) {
			initVector[i] = 0;
		}

		byte[] outBuf1 = new byte[blockSize];
		processEcb(pendingBuffer, 0, blockSize, outBuf1, 0);

		// The saved value is restored before the rebuilt block is processed.
		System.arraycopy(savedIV, 0, initVector, 0, blockSize);

		byte[] tmpBuffer = new byte[blockSize];
		System.arraycopy(pendingBuffer, blockSize, tmpBuffer, 0, pendingLength
			- blockSize);

		// With blockSize 16 and pendingLength 20, the 4 tail bytes are followed by bytes 4..15 of
		// outBuf1.
		System.arraycopy(outBuf1, pendingLength - blockSize, tmpBuffer,
			pendingLength - blockSize, 2 * blockSize - pendingLength);

		byte[] outBuf2 = new byte[blockSize];
		processEcb(tmpBuffer, 0, blockSize, outBuf2, 0);

		// Output is the leading blocks, then outBuf2, then the first pendingLength - blockSize
		// bytes of outBuf1. For example, bytesRead0 32 and pendingLength 20 give 52 bytes.
		byte[] plainBuf = new byte[bytesRead0 + pendingLength];
		System.arraycopy(outBuf0, 0, plainBuf, 0, bytesRead0);
		System.arraycopy(outBuf2, 0, plainBuf, bytesRead0, outBuf2.length); // blockSize
		System.arraycopy(outBuf1, 0, plainBuf, bytesRead0 + outBuf2.length,
			pendingLength - blockSize);

		return plainBuf;
	}

	protected abstract void cipherBlock () throws Exception;

	public byte[] transform (byte[] block, int start, int length)
		throws Exception {
		if (start + length > block.length)
			throw new Exception(
				"Offset and length combination goes beyond bounds of array.");

		if (this.streamMode) {
			byte[] plainBuf = new byte[length];
			processStream(block, start, length, plainBuf, 0);
			return plainBuf;
		}

		// modeId 5 skips the length check and padding removal.
		if (modeId == 5) {
			return ciphertextStealing(block, start, length);
		}

		// Modes 3 and 4 accept any length and are never unpadded.
		if (modeId != 4
			&& modeId != 3
			&& length % blockSize != 0) {
			throw new Exception("Length must be a multiple of InputBlockSize.");
		}

		byte[] plainBuf = new byte[length];
		processBlocks(block, start, length, plainBuf, 0);

		// reconfigure buffer if padded
		if (modeId != 4 && modeId != 3) {
			int paddingLength = 0;
			switch (paddingMode) {
				case 3:
					// Every trailing zero is stripped, so an all-zero buffer becomes empty.
					while (plainBuf.length > paddingLength
						&& plainBuf[plainBuf.length - (1 + paddingLength)] == 0) {
						paddingLength++;
					}
					break;
				case 2:
				case 4:
				case 5:
					// The last byte gives the pad length. As a signed byte, values above 127 are
					// negative and nothing is removed.
					paddingLength = plainBuf[plainBuf.length - 1];
					break;
				default:
					break;
			}

			if (paddingLength > plainBuf.length) {
				throw new CryptoException(
					"Invalid padding. This may be an indication that the key is incorrect.");
			}

			if (paddingLength > 0) {
				byte[] newPlainBuf = new byte[plainBuf.length - paddingLength];
				System.arraycopy(plainBuf, 0, newPlainBuf, 0, newPlainBuf.length);
				plainBuf = newPlainBuf;
			}
		}

		return plainBuf;
	}
}
