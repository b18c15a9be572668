package DalriNex;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** The PKCS#12 key derivation (RFC 7292, appendix B): key, IV and MAC key from a password and salt. */
class PbeKeyGenerator
{
	private byte[] salt = Encoding.EMPTY;
	private String hashAlgorithm = "SHA1";
	private String password = "";

	public void setSalt(byte[] salt)
	{
		this.salt = salt;
	}

	public void setHashAlgorithm(String hashAlgorithm)
	{
		this.hashAlgorithm = hashAlgorithm;
	}

	public void setPassword(String password)
	{
		this.password = password == null ? "" : password;
	}

	public byte[] deriveKey(int iterations, int length)
	{
		return ((KeyParameter) generator(iterations).generateDerivedParameters(length * 8)).getKey();
	}

	public byte[] deriveIv(int iterations, int length)
	{
		return ((ParametersWithIV) generator(iterations).generateDerivedParameters(8, length * 8)).getIV();
	}

	public byte[] deriveMacKey(int iterations, int length)
	{
		return ((KeyParameter) generator(iterations).generateDerivedMacParameters(length * 8)).getKey();
	}

	private PKCS12ParametersGenerator generator(int iterations)
	{
		Digest digest = hashAlgorithm.replace("-", "").equalsIgnoreCase("SHA256") ? new SHA256Digest() : new SHA1Digest();
		PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(digest);
		generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray()), salt, iterations);
		return generator;
	}
}
