package DalriNex;

import static org.junit.Assert.*;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

/** The block-mode engines and their block cores, against the JDK, BouncyCastle and published vectors. */
public class SymcryptoBlockModeTest
{
	static byte[] hex(String s)
	{
		return HexFormat.of().parseHex(s);
	}

	static byte[] jdkEncrypt(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, transformation.split("/")[0]), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	@Test
	public void aesModesMatchTheJdk() throws Exception
	{
		// .NET numbering: 1 CBC, 2 ECB, 3 OFB, 4 CFB
		String[] jdkModes = { "CBC", "ECB", "OFB", "CFB" };
		byte[] key = CryptoHelper.randomBytes(16), iv = CryptoHelper.randomBytes(16), plain = CryptoHelper.randomBytes(48);
		for (int mode = 1; mode <= 4; mode++)
		{
			String transformation = "AES/" + jdkModes[mode - 1] + "/NoPadding";
			Cipher jdk = Cipher.getInstance(transformation);
			if (mode == 2)
				jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			else
				jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] expected = jdk.doFinal(plain);
			assertArrayEquals(transformation, expected, new EncryptTransform(key, iv, mode, 1).transform(plain, 0, plain.length));
			// decryption in two calls: processBlock, then the last block
			DecryptTransform decryptor = new DecryptTransform(key, iv, mode, 1);
			byte[] out = new byte[48];
			assertEquals(32, decryptor.processBlock(expected, 0, 32, out, 0));
			System.arraycopy(decryptor.transform(expected, 32, 16), 0, out, 32, 16);
			assertArrayEquals(transformation, plain, out);
		}
	}

	@Test
	public void ideaDecryptsThePublishedVector() throws Exception
	{
		byte[] key = hex("00010002000300040005000600070008");
		byte[] block = hex("0000000100020003");
		IdeaCipherStream ecb = new IdeaCipherStream(key, new byte[8], 2, 1);
		assertArrayEquals(block, ecb.transform(hex("11fbed2b01986de5"), 0, 8));
		short[] subkeys = new short[52];
		IdeaCipher.expandKey(key, subkeys);
		IdeaCipher.cipherBlock(block, subkeys);
		assertArrayEquals(hex("11fbed2b01986de5"), block);
		// CBC: the first block is xored with the IV, the second with the first cipher block
		IdeaCipherStream cbc = new IdeaCipherStream(key, hex("11fbed2b01986de5"), 1, 1);
		byte[] two = cbc.transform(hex("11fbed2b01986de511fbed2b01986de5"), 0, 16);
		assertArrayEquals(hex("11fbed2a019a6de611fbed2a019a6de6"), two);
	}

	@Test
	public void teaFamilyMatchesVectors() throws Exception
	{
		// XXTEA, zero key and block (published vector), through both copies and the CipherStream engine
		byte[] block = new byte[8];
		Xtea.encrypt(block, new int[4]);
		assertArrayEquals(hex("053704ab575d8c80"), block);
		byte[] again = new byte[8];
		XteaCipher.encrypt(again, new int[4]);
		assertArrayEquals(block, again);
		assertArrayEquals(new byte[8], new CipherStream(new byte[16], new byte[8], 2, 1).transform(block, 0, 8));
		// XTEA (mode != 0) against BouncyCastle
		byte[] key = hex("000102030405060708090a0b0c0d0e0f"), plain = hex("4142434445464748");
		XTEAEngine bc = new XTEAEngine();
		bc.init(true, new KeyParameter(key));
		byte[] expected = new byte[8];
		bc.processBlock(plain, 0, expected, 0);
		int[] k = new int[4];
		XteaBlockCipher.toIntArray(key, k);
		byte[] data = plain.clone();
		XteaBlockCipher.xteaProcess(data, k, 32, 1);
		assertArrayEquals(expected, data);
		XteaBlockCipher.xteaInverse(data, k, 32, 1);
		assertArrayEquals(plain, data);
	}

	@Test
	public void blowfishAndDesDecryptJdkCipherText() throws Exception
	{
		byte[] iv = CryptoHelper.randomBytes(8), plain = CryptoHelper.randomBytes(24);
		byte[] key = CryptoHelper.randomBytes(20);
		byte[] encrypted = jdkEncrypt("Blowfish/CBC/NoPadding", key, iv, plain);
		assertArrayEquals(plain, new TableCipherDecryptor(key, iv, 1, 1).transform(encrypted, 0, 24));
		assertArrayEquals(plain, new BlowfishCipher(key, iv, 1, 1).transform(encrypted, 0, 24));
		byte[] desKey = CryptoHelper.randomBytes(8);
		encrypted = jdkEncrypt("DES/CBC/NoPadding", desKey, iv, plain);
		assertArrayEquals(plain, new KeyedCipherStream(desKey, iv, 1, 1).transform(encrypted, 0, 24));
	}

	@Test
	public void cast128DecryptsTheRfc2144Vectors() throws Exception
	{
		byte[] plain = hex("0123456789abcdef");
		assertArrayEquals(plain, new KeyedBlockStream(hex("0123456712345678234567893456789a"), new byte[8], 2, 1)
			.transform(hex("238b4fe5847e44b2"), 0, 8));
		// an 80-bit key runs 12 rounds
		assertArrayEquals(plain, new KeyedBlockStream(hex("01234567123456782345"), new byte[8], 2, 1)
			.transform(hex("eb6a711a2c02271b"), 0, 8));
	}
}
