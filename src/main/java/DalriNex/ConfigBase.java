package DalriNex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SHA-3 family (FIPS 202) as a MessageDigest: a hash of length bits over a sponge whose rate is flags bytes
 * (256 and 136 for SHA3-256), set by the subclass before initialize(). The sponge is the JDK's.
 */
abstract class ConfigBase extends MessageDigest implements Cloneable
{
	protected int length = 256;
	protected int flags = 136;
	private MessageDigest sponge;

	protected ConfigBase()
	{
		super("SHA-3");
	}

	/** Starts the digest of the subclass's length. */
	protected void initialize() throws NoSuchAlgorithmException
	{
		sponge = MessageDigest.getInstance("SHA3-" + length);
	}

	/** Copies the running state to another digest of the family. */
	protected void copyTo(ConfigBase other) throws CloneNotSupportedException
	{
		other.length = length;
		other.flags = flags;
		other.sponge = (MessageDigest)sponge.clone();
	}

	@Override
	protected int engineGetDigestLength()
	{
		return length / 8;
	}

	@Override
	protected void engineUpdate(byte input)
	{
		sponge.update(input);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len)
	{
		sponge.update(input, offset, len);
	}

	@Override
	protected byte[] engineDigest()
	{
		return sponge.digest();
	}

	@Override
	protected void engineReset()
	{
		sponge.reset();
	}
}
