/*
 * Decrypts one encrypted entry read from an underlying stream and hands out the plaintext one byte
 * at a time. The constructor reads the entry header and derives an AES key from the given key
 * bytes, the salt and the stored passphrase block. It then checks the decrypted validation block
 * against its trailing CRC-32. After that, read() pulls ciphertext in chunks of up to 65536 bytes
 * through decryptChunk. All chunks except the last are streamed through the same decryptor, and
 * the last one is finalized.
 */
package DalriNex;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream
{
	private InputStream source;
	private SymmetricAlgorithm cipher = null;
	private BlockTransform cipherContext = null;
	/**
	 * Holds the number of ciphertext bytes in the entry after the header. It is compared with
	 * bytesRead to find the final chunk.
	 */
	private long remaining = 0;
	private int bufferLength = 0;
	private int bufferPos = 0;
	private int bytesRead = 0;
	private byte[] buffer = null;

	public DecryptingInputStream(InputStream source, byte[] key, long count) throws java.io.IOException, ExtensionException
	{
		try
		{
			/* Record source, adjust count and extract local properties. */
			this.source = source;
			remaining = count;
			int salt_length = readUInt16();
			byte[] salt = new byte[(int)salt_length];
			readFully(salt);
			int name_length = (int)readUInt32();
			// Example: count 1000, a 16-byte salt and name_length 0 give remaining = 1000 - 6 - 16
			// - 0 = 978.
			remaining = remaining - 6 - salt_length - name_length;
			readUInt16();
			readUInt16();
			int passphrase_length = (int)readUInt16();
			int ccm_mode = (int)readUInt16();
			// Bit 0 of this field must be set, or construction stops.
			if ((ccm_mode & 1) != 1)
				throw new ExtensionException(702, "Not implemented.");
			byte[] passphrase = new byte[readUInt16()];
			readFully(passphrase);
			byte[] verifier = new byte[4];
			readFully(verifier);
			byte[] mac = new byte[readUInt16()];
			readFully(mac);
			/* Key based on password. */
			cipher = CryptoHelper.create("aes");
			CryptoHelper.setMode(cipher, 1);
			Digest digest = new Digest();
			digest.reset();
			digest.transformFinalBlock(key, 0, key.length);
			// The hashed key is expanded by computeHmacKeyPad and cut to its first
			// passphrase_length / 8 bytes, so 256 gives a 32-byte key. The salt serves as the IV.
			byte[] realkey = Encoding.copyOf(computeHmacKeyPad(digest.getHash()), 0, passphrase_length / 8);
			cipherContext = cipher.createDecryptor(realkey, salt);
			byte[] enckey = cipherContext.transform(passphrase, 0, passphrase.length);
			digest.reset();
			digest.transformBlock(salt, 0, salt.length, salt, 0);
			// The second key comes from the salt followed by the decrypted passphrase block minus
			// its last 16 bytes.
			digest.transformFinalBlock(enckey, 0, enckey.length - 16);
			realkey = Encoding.copyOf(computeHmacKeyPad(digest.getHash()), 0, passphrase_length / 8);
			cipherContext = cipher.createDecryptor(realkey, salt);
			// The mac block is decrypted in place by the same decryptor that decryptChunk later
			// uses for the entry data.
			cipherContext.processBlock(mac, 0, mac.length, mac, 0);
			/* The password validation data ends with the CRC-32 of the rest. */
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(mac, 0, mac.length - 4);
			if ((int)crc.getValue() != bytesToInt(mac, mac.length - 4, 4))
				throw new ExtensionException(199, "Invalid password.");
		}
		catch (Exception e)
		{
			// Every failure in the try, including the two exceptions thrown above, ends here as
			// code 199 with this message.
			throw new ExtensionException(199, "Error creating keys.");
		}
	}

	/**
	 * Hashes the key XORed into a 64-byte 0x36 pad and into a 64-byte 0x5c pad, then joins the two
	 * hashes with the inner one first; key bytes past 64 are ignored. The result holds key.length
	 * * 2 bytes, which both hashes fill exactly when key is itself a Digest output.
	 */
	private byte[] computeHmacKeyPad(byte[] key)
	{
		byte[] outerhmac = new byte[key.length * 2];

		try
		{
			// I_PAD
			byte[] inner = new byte[64];

			for (int i = 0; i < inner.length; i++)
			{
				inner[i] = 0x36;
				if (i < key.length)
					inner[i] ^= key[i];
			}

			Digest digest = new Digest();
			byte[] innerhmac = digest.hash(inner);
			System.arraycopy(innerhmac, 0, outerhmac, 0, innerhmac.length);

			// O_PAD
			byte[] outer = new byte[64];

			for (int i = 0; i < outer.length; i++)
			{
				outer[i] = 0x5c;
				if (i < key.length)
					outer[i] ^= key[i];
			}

			byte[] outerhmac2 = digest.hash(outer);
			System.arraycopy(outerhmac2, 0, outerhmac, innerhmac.length, outerhmac2.length);

			return outerhmac;
		}
		catch (Exception e)
		{
			throw new ExtensionException(199, "Error creating keys.");
		}
	}

	private int readUInt16() throws java.io.IOException
	{
		return (int)readLittleEndian(2);
	}

	private int readUInt32() throws java.io.IOException
	{
		return (int)readLittleEndian(4);
	}

	private void readFully(byte[] data) throws java.io.IOException
	{
		int offset = 0;
		while (offset < data.length)
		{
			int n = source.read(data, offset, data.length - offset);
			if (n == -1)
				throw new java.io.IOException("Could not read from underlying input stream.");
			offset += n;
		}
	}

	/**
	 * Reads exactly size bytes and decodes them little-endian. Reaching the end of the stream
	 * throws IOException.
	 */
	private int readLittleEndian(int size) throws java.io.IOException
	{
		byte[] words = new byte[size];

		for (int i = 0; i < size; i++)
		{
			int b = source.read();
			if (b == -1)
				throw new java.io.IOException("Could not read from underlying input stream.");
			words[i] = (byte)b;
		}

		return (int)(long)bytesToInt(words, 0, size);
	}

	private int bytesToInt(byte[] buffer, int index, int size) throws java.io.IOException
	{
		int v = 0;

		for (int i = size - 1; i >= 0; i--)
			v = (int)(((long)v << 8) + (long)(buffer[index + i] & (int)(long)0xFF));

		return v;
	}

	@Override
	public int read(byte[] destination_buffer, int index, int count) throws java.io.IOException
	{
		int total_bytes_read = 0;

		while (total_bytes_read < count)
		{
			int bytes_read = read();
			if (bytes_read == -1)
				break;
			destination_buffer[index + total_bytes_read++] = (byte)bytes_read;
		}

		// A count of 0 returns 0. -1 is returned only when no byte could be read.
		return total_bytes_read == 0 && count > 0 ? -1 : total_bytes_read;
	}

	@Override
	public int read() throws java.io.IOException
	{
		if (bufferPos >= bufferLength)
		{
			if (!decryptChunk())
				return -1;
			bufferPos = 0;
		}

		return (int)(long)(buffer[bufferPos++] & (int)(long)0xFF);
	}

	private boolean decryptChunk() throws java.io.IOException
	{
		int bytesToDecrypt = 65536;
		// whole chunks, which are whole blocks, up to the end of the entry
		byte[] decryptionBuffer = new byte[(int)Math.min(bytesToDecrypt, remaining - bytesRead)];
		// Example: remaining 100000 gives chunks of 65536 and 34464, and the next call returns
		// false here.
		if (decryptionBuffer.length == 0)
			return false;
		readFully(decryptionBuffer);
		int bytes_read = decryptionBuffer.length;
		bytesRead = bytesRead + bytes_read;

		// The last chunk of the entry is finalized, all others are streamed.
		if (bytesRead == remaining)
		{
			try
			{
				buffer = cipherContext.transform(decryptionBuffer, 0, bytes_read);
			}
			catch (Exception e)
			{
				throw new ExtensionException(199, "Error decrypting data.");
			}
			bufferLength = buffer.length;
		}
		else
		{
			// The buffer has room for one full chunk plus 16 extra bytes of decryptor output.
			buffer = new byte[65552];
			try
			{
				bufferLength = cipherContext.processBlock(decryptionBuffer, 0, bytes_read, buffer, 0);
			}
			catch (Exception e)
			{
				throw new ExtensionException(199, "Error decrypting data.");
			}

		}

		return true;
	}
}
