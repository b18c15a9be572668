package DalriNex;

/** An X.509 Time: UTCTime for 13-char values (yyMMddHHmmssZ), else GeneralizedTime. */
class UtcTime extends Element
{
	String value = "";

	UtcTime()
	{
		tag = 23;
	}

	@Override
	public void encode(BerEncoder out) throws ExtensionException
	{
		out.writeTagged(Encoding.toBytes(value), value.length() == 13 ? 23 : 24);
	}

	/** UTCTime (23) or GeneralizedTime (24), as encode writes; another tag is an error. */
	@Override
	protected void checkTag(int read) throws ExtensionException
	{
		if (read != 23 && read != 24)
			super.checkTag(read);
	}

	@Override
	protected int decodeContents(byte[] bytes, int pos)
	{
		value = Encoding.toText(data);
		return endDecode(bytes, end);
	}
}
