package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/**
 * DecryptingInputStream reads a ZIP strong-encryption entry (APPNOTE decryption header, SHA-1 key derivation,
 * AES-128-CBC). No free tool writes the format: the stand-in writer below builds one with the JDK's SHA-1 and AES.
 */
public class SymcryptoZipDecryptTest
{
	static byte[] sha1(byte[]... parts) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		for (byte[] part : parts)
			md.update(part);
		return md.digest();
	}

	// CryptDeriveKey: SHA-1 of the hash xored into ipad and opad blocks, first 16 bytes
	static byte[] deriveKey(byte[] hash) throws Exception
	{
		byte[] inner = new byte[64], outer = new byte[64];
		for (int i = 0; i < 64; i++)
		{
			inner[i] = (byte)(0x36 ^ (i < hash.length ? hash[i] : 0));
			outer[i] = (byte)(0x5c ^ (i < hash.length ? hash[i] : 0));
		}
		return java.util.Arrays.copyOf(sha1(inner), 16);
	}

	static byte[] aesCbc(byte[] key, byte[] iv, byte[] data) throws Exception
	{
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return aes.doFinal(data);
	}

	static void u16(ByteArrayOutputStream out, int v)
	{
		out.write(v);
		out.write(v >>> 8);
	}

	@Test
	public void readsAStrongEncryptionEntry() throws Exception
	{
		byte[] password = "zip secret".getBytes();
		byte[] iv = CryptoHelper.randomBytes(16);
		byte[] random = CryptoHelper.randomBytes(16);
		byte[] plain = "Entry data, two AES blocks long.".getBytes();

		// random data, padded with a full block, under the password key
		byte[] erdPlain = java.util.Arrays.copyOf(random, 32);
		java.util.Arrays.fill(erdPlain, 16, 32, (byte)16);
		byte[] erd = aesCbc(deriveKey(sha1(password)), iv, erdPlain);
		// the file session key; the validation block and then the data continue one CBC chain
		byte[] sessionKey = deriveKey(sha1(iv, random));
		// password validation data: random bytes and their CRC-32
		byte[] check = java.util.Arrays.copyOf(CryptoHelper.randomBytes(12), 16);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(check, 0, 12);
		for (int i = 0; i < 4; i++)
			check[12 + i] = (byte)(crc.getValue() >>> 8 * i);
		byte[] vdata = aesCbc(sessionKey, iv, check);
		byte[] data = aesCbc(sessionKey, vdata, plain);

		ByteArrayOutputStream entry = new ByteArrayOutputStream();
		u16(entry, 16);
		entry.write(iv);
		u16(entry, 64);
		u16(entry, 0);
		u16(entry, 3);
		u16(entry, 0x660e);
		u16(entry, 128);
		u16(entry, 1);
		u16(entry, erd.length);
		entry.write(erd);
		entry.write(new byte[4]);
		u16(entry, 16);
		entry.write(vdata);
		entry.write(data);

		byte[] bytes = entry.toByteArray();
		DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(bytes), password, bytes.length);
		assertArrayEquals(plain, in.readAllBytes());
		assertEquals(-1, in.read(new byte[4], 0, 4));
		// a source that hands the salt and the data over in reads that end inside them, the next entry's bytes after it
		int header = bytes.length - data.length;
		byte[] more = java.util.Arrays.copyOf(bytes, bytes.length + 4);
		in = new DecryptingInputStream(new SequenceInputStream(java.util.Collections.enumeration(java.util.List.of(new ByteArrayInputStream(more, 0, 10),
			new ByteArrayInputStream(more, 10, header - 5), new ByteArrayInputStream(more, header + 5, more.length - header - 5)))), password, bytes.length);
		assertArrayEquals(plain, in.readAllBytes());
		try
		{
			new DecryptingInputStream(new ByteArrayInputStream(bytes), "wrong secret".getBytes(), bytes.length);
			fail("a wrong password is refused");
		}
		catch (ExtensionException expected)
		{
		}
	}
}
