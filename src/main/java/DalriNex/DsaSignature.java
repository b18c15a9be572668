package DalriNex;

import java.math.BigInteger;

/** A DSA signature: the SEQUENCE of r and s. */
class DsaSignature extends Element
{
	IntegerElement r = new IntegerElement();
	IntegerElement s = new IntegerElement();

	DsaSignature()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{r, s};
	}

	/** Writes r and s, given as unsigned bytes, as the positive INTEGERs they are. */
	@Override
	public void encode(BerEncoder out) throws ExtensionException
	{
		r.data = new BigInteger(1, r.data).toByteArray();
		s.data = new BigInteger(1, s.data).toByteArray();
		super.encode(out);
	}
}
