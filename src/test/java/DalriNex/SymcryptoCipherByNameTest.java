package DalriNex;

import static org.junit.Assert.*;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/** Ciphers by name (CryptoHelper.create, SymmetricAlgorithm), checked against the JDK's Cipher. */
public class SymcryptoCipherByNameTest
{
	static final byte[] PLAIN = "Forty-one bytes of plain text to encrypt.".getBytes();

	static byte[] jdk(String transformation, int direction, byte[] key, byte[] iv, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(direction, new SecretKeySpec(key, transformation.split("/")[0]), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	@Test
	public void encryptsAndDecryptsLikeTheJdk() throws Exception
	{
		String[][] cases = { { "aes", "AES/CBC/PKCS5Padding", "32", "16" }, { "3des", "DESede/CBC/PKCS5Padding", "24", "8" },
			{ "des", "DES/CBC/PKCS5Padding", "8", "8" }, { "blowfish", "Blowfish/CBC/PKCS5Padding", "16", "8" } };
		for (String[] c : cases)
		{
			byte[] key = CryptoHelper.randomBytes(Integer.parseInt(c[2]));
			byte[] iv = CryptoHelper.randomBytes(Integer.parseInt(c[3]));
			SymmetricAlgorithm algorithm = CryptoHelper.create(c[0]);
			CryptoHelper.setMode(algorithm, 1);
			CryptoHelper.setPadding(algorithm, 2);
			byte[] encrypted = algorithm.createEncryptor(key, iv).transform(PLAIN, 0, PLAIN.length);
			assertArrayEquals(c[0], jdk(c[1], Cipher.ENCRYPT_MODE, key, iv, PLAIN), encrypted);
			assertArrayEquals(c[0], PLAIN, algorithm.createDecryptor(key, iv).transform(encrypted, 0, encrypted.length));
		}
	}

	@Test
	public void ownEnginesEncryptPublishedVectorsByName() throws Exception
	{
		// ECB, no padding: CAST-128 (RFC 2144), IDEA, XTEA (BouncyCastle's test vector)
		String[][] cases = { { "cast128", "0123456712345678234567893456789a", "0123456789abcdef", "238b4fe5847e44b2" },
			{ "idea", "00010002000300040005000600070008", "0000000100020003", "11fbed2b01986de5" },
			{ "xtea", "000102030405060708090a0b0c0d0e0f", "4142434445464748", "497df3d072612cb5" } };
		for (String[] c : cases)
		{
			SymmetricAlgorithm algorithm = CryptoHelper.create(c[0] + "-ecb");
			algorithm.setPadding(1);
			byte[] plain = HexFormat.of().parseHex(c[2]);
			assertArrayEquals(c[0], HexFormat.of().parseHex(c[3]), algorithm.createEncryptor(HexFormat.of().parseHex(c[1]), null).transform(plain, 0, 8));
		}
	}

	@Test
	public void ctsEncryptsLikeBouncyCastleAndDecryptsBack() throws Exception
	{
		String[][] cases = { { "blowfish", "Blowfish", "16" }, { "idea", "IDEA", "16" }, { "cast128", "CAST5", "16" },
			{ "xtea", "XTEA", "16" }, { "des", "DES", "8" }, { "3des", "DESede", "24" }, { "aes", "AES", "32" } };
		for (String[] c : cases)
		{
			byte[] key = CryptoHelper.randomBytes(Integer.parseInt(c[2]));
			byte[] iv = CryptoHelper.randomBytes(c[0].equals("aes") ? 16 : 8);
			SymmetricAlgorithm algorithm = CryptoHelper.create(c[0]);
			algorithm.setMode(5);
			byte[] encrypted = algorithm.createEncryptor(key, iv).transform(PLAIN, 0, PLAIN.length);
			Cipher cts = Cipher.getInstance(c[1] + "/CTS/NoPadding", new BouncyCastleProvider());
			cts.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, c[1]), new IvParameterSpec(iv));
			assertArrayEquals(c[0], cts.doFinal(PLAIN), encrypted);
			assertArrayEquals(c[0], PLAIN, algorithm.createDecryptor(key, iv).transform(encrypted, 0, encrypted.length));
		}
	}

	@Test
	public void decryptsAnOpensslTripleDesPemBody() throws Exception
	{
		// the PEM path: key from KeyDeriver (EVP_BytesToKey, MD5), 3DES-CBC, PKCS7
		byte[] salt = HexFormat.of().parseHex("0102030405060708");
		byte[] key = new byte[24];
		KeyDeriver deriver = new KeyDeriver();
		deriver.setPassword("secret");
		deriver.setSalt(salt);
		deriver.deriveKey(0, key, null, false);
		byte[] encrypted = jdk("DESede/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, salt, PLAIN);
		SymmetricAlgorithm algorithm = SymmetricAlgorithm.createByName("3DES");
		algorithm.setMode(1);
		algorithm.setPadding(2);
		assertArrayEquals(PLAIN, algorithm.createDecryptor(key, salt).transform(encrypted, 0, encrypted.length));
	}

	@Test
	public void namesCarryKeySizeAndMode() throws Exception
	{
		SymmetricAlgorithm aes = CryptoHelper.create("AES192-ecb");
		assertEquals(192, aes.getKeySize());
		assertEquals(2, aes.getMode());
		assertEquals(128, CryptoHelper.create("arcfour128").getKeySize());
		assertEquals(XteaCipher.class, CryptoHelper.create("xxtea").getClass());
		assertEquals(EngineSymmetricAlgorithm.class, CryptoHelper.create("cast5").getClass());
		assertEquals(AesCipherFactory.class, SymmetricAlgorithm.createDefault().getClass());
		try
		{
			CryptoHelper.create("des192");
			fail("des192 is no cipher");
		}
		catch (CryptoException expected)
		{
		}
	}
}
