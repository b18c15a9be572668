package DalriNex;

/** An explicitly tagged ASN.1 value ([n] EXPLICIT): the tag wraps one whole element. */
class TaggedValue extends Element
{
	Element value;

	TaggedValue(int tag)
	{
		super(tag);
	}

	@Override
	public void encode(BerEncoder out) throws ExtensionException
	{
		out.writeTagged(value.encode(), tag);
	}

	/** Decodes the element at pos with inner as the type of the tagged value. */
	public int decodeWith(byte[] bytes, int pos, Element inner)
	{
		value = inner;
		return decode(bytes, pos);
	}

	@Override
	protected int decodeContents(byte[] bytes, int pos)
	{
		if (value == null)
			value = new Element();
		pos = value.decode(bytes, pos);
		if (!value.decoded)
			return pos;
		return endDecode(bytes, pos);
	}
}
