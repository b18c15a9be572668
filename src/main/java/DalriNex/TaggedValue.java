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

	/** Decodes the next element of the reader with inner as the type of the tagged value. */
	public void decode(DerReader in, Element inner) throws ExtensionException
	{
		value = inner;
		decode(in);
	}

	@Override
	protected int decodeContents(byte[] bytes, int pos)
	{
		if (value == null)
			value = new Element();
		// the value's own decode, which a codec may do on the reader
		DerReader contents = new DerReader(Encoding.copyOf(bytes, pos, end - pos));
		value.decode(contents);
		contents.finish();
		return endDecode(bytes, end);
	}
}
