package DalriNex;

import java.math.BigInteger;

/** An ASN.1 OBJECT IDENTIFIER, its value in dotted form. */
class ObjectIdentifier extends Element
{
	String value = "";

	ObjectIdentifier()
	{
		tag = 6;
	}

	@Override
	public void encode(BerEncoder out) throws ExtensionException
	{
		java.io.ByteArrayOutputStream contents = new java.io.ByteArrayOutputStream();
		String[] arcs = value.split("\\.");
		for (int i = 1; i < arcs.length; i++)
		{
			BigInteger arc = new BigInteger(arcs[i]);
			if (i == 1)
				arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
			for (int shift = (arc.bitLength() - 1) / 7 * 7; shift > 0; shift -= 7)
				contents.write(0x80 | arc.shiftRight(shift).intValue() & 0x7f);
			contents.write(arc.intValue() & 0x7f);
		}
		out.writeTagged(contents.toByteArray(), tag);
	}

	@Override
	protected int decodeContents(byte[] bytes, int pos)
	{
		StringBuilder text = new StringBuilder();
		long arc = 0;
		for (byte b : data)
		{
			arc = (arc << 7) | (b & 0x7f);
			if ((b & 0x80) != 0)
				continue;
			if (text.length() == 0)
				text.append(Math.min(arc / 40, 2)).append('.').append(arc - 40 * Math.min(arc / 40, 2));
			else
				text.append('.').append(arc);
			arc = 0;
		}
		value = text.toString();
		return endDecode(bytes, end);
	}
}
