package DalriNex;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Random bytes, signing (verified by the JDK), and a provider class loaded by name. */
public class SymcryptoProviderTest
{
	/** The provider class ReflectiveCryptoProvider loads. */
	public static class NamedProvider
	{
		public List getSymmetricAlgorithms()
		{
			return Arrays.asList("DES");
		}

		public SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException
		{
			return SymmetricAlgorithm.createByName(name);
		}
	}

	@Test
	public void randomBytesDiffer()
	{
		assertEquals(32, CryptoHelper.randomBytes(32).length);
		assertFalse(Arrays.equals(CryptoHelper.randomBytes(32), CryptoHelper.randomBytes(32)));
	}

	@Test
	public void signsWithRsaAndDsaKeys() throws Exception
	{
		byte[] data = "data to sign".getBytes();
		String[][] cases = { { "RSA", "SHA256withRSA", "SHA256" }, { "DSA", "SHA1withDSA", "SHA1" } };
		for (String[] c : cases)
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance(c[0]);
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			byte[] signature = CryptoHelper.sign(pair.getPrivate(), data, c[2]);
			Signature verifier = Signature.getInstance(c[1]);
			verifier.initVerify(pair.getPublic());
			verifier.update(data);
			assertTrue(c[1], verifier.verify(signature));
		}
	}

	@Test
	public void reflectiveProviderCallsTheNamedClass() throws Exception
	{
		ReflectiveCryptoProvider provider = new ReflectiveCryptoProvider("DalriNex.SymcryptoProviderTest$NamedProvider");
		assertEquals(Arrays.asList("DES"), provider.getSymmetricAlgorithms());
		assertEquals(Des.class, provider.getSymmetricAlgorithm("DES").getClass());
		try
		{
			provider.getHashAlgorithm("SHA1");
			fail("the class has no getHashAlgorithm");
		}
		catch (CryptoException expected)
		{
			assertTrue(expected.getMessage().contains("hash algorithm"));
		}
	}
}
