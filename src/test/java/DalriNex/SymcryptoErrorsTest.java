package DalriNex;

import static org.junit.Assert.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** Padding and key-size rules the ciphers rest on. */
public class SymcryptoErrorsTest
{
	@Test
	public void paddingModesAndErrors() throws Exception
	{
		byte[] key = new byte[16], iv = new byte[16], plain = "13 bytes long".getBytes();
		// zeros, ANSI X.923 and ISO 10126 padding come off again
		for (int padding = 3; padding <= 5; padding++)
		{
			byte[] encrypted = new EncryptTransform(key, iv, 1, padding).transform(plain, 0, plain.length);
			assertEquals(16, encrypted.length);
			assertArrayEquals(plain, new DecryptTransform(key, iv, 1, padding).transform(encrypted, 0, 16));
		}
		try
		{
			new EncryptTransform(key, iv, 1, 1).transform(plain, 0, plain.length);
			fail("no padding needs whole blocks");
		}
		catch (CryptoException expected)
		{
		}
		// a last byte larger than the block is no PKCS7 padding
		byte[] block = new byte[16];
		block[15] = 0x40;
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		try
		{
			new DecryptTransform(key, iv, 1, 2).transform(aes.doFinal(block), 0, 16);
			fail("bad padding");
		}
		catch (CryptoException expected)
		{
			assertTrue(expected.getMessage().startsWith("Invalid padding"));
		}
	}

	@Test
	public void keyAndBlockSizes() throws Exception
	{
		SymmetricAlgorithm aes = new AesCipherFactory();
		aes.setKey(new byte[24]);
		assertEquals(192, aes.getKeySize());
		try
		{
			aes.setKey(new byte[10]);
			fail("80-bit AES key");
		}
		catch (CryptoException expected)
		{
		}
		try
		{
			aes.setBlockSize(64);
			fail("AES has 128-bit blocks only");
		}
		catch (CryptoException expected)
		{
		}
		// the own engines check a key given to createEncryptor/createDecryptor as setKey does
		String[][] wrongKeys = { { "idea", "8" }, { "xtea", "8" }, { "xtea", "20" }, { "cast128", "20" }, { "blowfish", "60" } };
		for (String[] c : wrongKeys)
			for (int direction = 0; direction < 2; direction++)
				try
				{
					SymmetricAlgorithm algorithm = CryptoHelper.create(c[0]);
					byte[] wrongKey = new byte[Integer.parseInt(c[1])];
					if (direction == 0)
						algorithm.createEncryptor(wrongKey, new byte[8]);
					else
						algorithm.createDecryptor(wrongKey, new byte[8]);
					fail(c[0] + " takes no " + c[1] + "-byte key");
				}
				catch (CryptoException expected)
				{
					assertEquals("Key size is not valid for this algorithm.", expected.getMessage());
				}
		KeySizes[] fixed = { new KeySizes(128, 128, 0) };
		assertTrue(CryptoHelper.isValidKeySize(fixed, 128));
		assertFalse(CryptoHelper.isValidKeySize(fixed, 64));
		try
		{
			new EncryptTransform(new byte[10], new byte[16], 1, 2);
			fail("the AES core takes 16, 24 or 32 bytes");
		}
		catch (CryptoException expected)
		{
		}
	}
}
