package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.Adler32;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** SHA-384, SHA-224, keyed MD5, the hashing tee stream and Adler-32, against the JDK. */
public class SymcryptoDigestTest
{
	static final byte[] DATA = CryptoHelper.randomBytes(300);

	@Test
	public void digestsMatchTheJdk() throws Exception
	{
		Digest384 sha384 = new Digest384();
		sha384.update(DATA, 0, 100);
		Digest384 copy = (Digest384)sha384.clone();
		sha384.update(DATA, 100, 200);
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(DATA), sha384.digest());
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(java.util.Arrays.copyOf(DATA, 100)), copy.digest());
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(new byte[0]), sha384.digest());

		assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(DATA), new Sha224Digest().hash(DATA));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), new Digest().hash(DATA));
	}

	@Test
	public void keyedMd5IsHmacMd5() throws Exception
	{
		for (byte[] key : new byte[][] { "key".getBytes(), CryptoHelper.randomBytes(100) })
		{
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key, "HmacMD5"));
			assertArrayEquals(mac.doFinal(DATA), new Md5Hasher2(key).hash(DATA));
		}
	}

	@Test
	public void hashingStreamPassesAndHashesAllBytes() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		HashingOutputStream tee = new HashingOutputStream(out, md);
		tee.setBuffering(true);
		tee.write(DATA, 0, 10);
		assertEquals(0, out.size());
		tee.write(DATA, 10, 290);
		tee.close();
		assertArrayEquals(DATA, out.toByteArray());
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), md.digest());
	}

	@Test
	public void adler32MatchesJavaUtilZip()
	{
		byte[] big = new byte[100000];
		java.util.Arrays.fill(big, (byte)0xff);
		Adler32Checksum ours = new Adler32Checksum();
		ours.update(big, 0, big.length);
		ours.update(DATA, 5, 200);
		Adler32 jdk = new Adler32();
		jdk.update(big);
		jdk.update(DATA, 5, 200);
		assertEquals(jdk.getValue(), ours.getValue());
		assertEquals(jdk.getValue(), new java.math.BigInteger(1, ours.toBytes()).longValue());
	}
}
