package DalriNex;

import static org.junit.Assert.*;

import java.util.HexFormat;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import org.junit.Test;

/** Password to key and IV: KeyDeriver against `openssl enc -P`, PBKDF2 against RFC 6070 and the JDK. */
public class SymcryptoKeyDerivationTest
{
	@Test
	public void keyDeriverMatchesOpensslEnc() throws Exception
	{
		// openssl enc -aes-256-cbc -md md5 -P -pass pass:secret -S 0102030405060708
		KeyDeriver deriver = new KeyDeriver();
		deriver.setPassword("secret");
		deriver.setSalt(HexFormat.of().parseHex("0102030405060708"));
		byte[] key = new byte[32], iv = new byte[16];
		deriver.deriveKey(1, key, iv, false);
		assertEquals("c9e5a1bd216dbe1317e230cef48f38ee7f0e17ad64022144bccec4a1aa2879ab", HexFormat.of().formatHex(key));
		assertEquals("e24b32bbbc4ef02ecbcb6576523ad893", HexFormat.of().formatHex(iv));
	}

	@Test
	public void pbkdf2MatchesRfc6070() throws Exception
	{
		String[][] vectors = { { "password", "salt", "1", "20", "0c60c80f961f0e71f3a9b524af6012062fe037a6" },
			{ "password", "salt", "4096", "20", "4b007901b765489abead49d926f721d065a429c1" },
			{ "passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", "4096", "25",
				"3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038" } };
		for (String[] v : vectors)
		{
			Pbkdf2KeyDerivation pbkdf2 = new Pbkdf2KeyDerivation();
			pbkdf2.setPassword(v[0].getBytes());
			pbkdf2.setSalt(v[1].getBytes());
			pbkdf2.setIterations(Integer.parseInt(v[2]));
			pbkdf2.setKeyLength(Integer.parseInt(v[3]) * 8);
			assertEquals(v[4], HexFormat.of().formatHex(pbkdf2.deriveDefaultKey()));
		}
	}

	@Test
	public void longKeysCountBlocksPast255() throws Exception
	{
		// through KeyDeriver's "hmac" branch; 260 blocks of 20 bytes
		byte[] salt = "NaCl".getBytes();
		byte[] derived = KeyDeriver.deriveKey(2, "HMACSHA1", "pw", salt, 5200, false);
		SecretKeyFactory jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] expected = jdk.generateSecret(new PBEKeySpec("pw".toCharArray(), salt, 2, 5200 * 8)).getEncoded();
		assertArrayEquals(expected, derived);
	}
}
