package DalriNex;

import java.math.BigInteger;

/** An ASN.1 INTEGER that fits an int (versions, iteration counts). */
class Version extends Element
{
	int value;

	Version()
	{
		tag = 2;
	}

	@Override
	public void encode(BerEncoder out) throws ExtensionException
	{
		out.writeTagged(BigInteger.valueOf(value).toByteArray(), tag);
	}

	@Override
	protected int decodeContents(byte[] bytes, int pos)
	{
		value = data.length == 0 ? 0 : new BigInteger(data).intValue();
		return endDecode(bytes, end);
	}
}
