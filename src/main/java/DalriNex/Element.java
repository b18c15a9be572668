package DalriNex;

import java.util.Vector;

/**
 * One ASN.1 element in BER/DER: a tag, its contents octets, and for a constructed type the parts (SEQUENCE) or the
 * items (SEQUENCE OF, SET OF) it is made of. A plain Element stands for any value (ANY).
 */
class Element
{
	int tag;
	byte[] data = new byte[0];
	boolean decoded;
	boolean present = true;
	/** Whether the element may be left out; it is then read only where its tag comes next. */
	boolean optional;
	Vector<Element> items = new Vector<Element>();
	/** The end of the contents in the buffer being decoded. */
	protected int end;

	Element()
	{
	}

	Element(int tag)
	{
		this.tag = tag;
	}

	/** The parts of a SEQUENCE in order, or null. */
	protected Element[] parts()
	{
		return null;
	}

	/** A new item of a SEQUENCE OF or SET OF, or null where the element is not one. */
	protected Element createElement()
	{
		return null;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public void add(Element item)
	{
		items.add(item);
	}

	public Element get(int index)
	{
		return items.get(index);
	}

	public int size()
	{
		return items.size();
	}

	public void encode(BerEncoder out) throws ExtensionException
	{
		Element[] children = parts();
		if (children == null && createElement() != null)
			children = items.toArray(new Element[0]);
		if (children == null)
		{
			out.writeTagged(data, tag);
			return;
		}
		BerEncoder contents = new BerEncoder();
		for (Element child : children)
		{
			if (child.isPresent())
				child.encode(contents);
		}
		contents.wrap(tag);
		out.write(contents.toByteArray());
	}

	public byte[] encode() throws ExtensionException
	{
		BerEncoder out = new BerEncoder();
		encode(out);
		return out.toByteArray();
	}

	/** Decodes the whole buffer; throws where it is not a complete element of this type. */
	public void decode(byte[] bytes) throws ExtensionException
	{
		if (bytes == null)
			throw new ExtensionException(280, "Invalid ASN.1 data.");
		decode(new DerReader(bytes));
	}

	/** Decodes the next element of the reader; throws where it is not a complete element of this type. */
	public void decode(DerReader in) throws ExtensionException
	{
		if (decode(in.readElement(), 0) < 0 || !decoded)
			throw new ExtensionException(280, "Invalid ASN.1 data.");
	}

	/** Checks that the element read (the tag of the reader) has this element's tag; a plain Element (ANY) takes any. */
	protected void checkTag(DerReader in) throws ExtensionException
	{
		checkTag(in.getTag());
	}

	protected void checkTag(int read) throws ExtensionException
	{
		if (getClass() != Element.class && read != tag)
			throw new ExtensionException(280, "Invalid ASN.1 data: tag " + read + " where " + tag + " is expected.");
	}

	/** Decodes the element at pos; returns the position after it, and sets decoded where it is complete. */
	public int decode(byte[] bytes, int pos)
	{
		decoded = false;
		if (pos + 2 > bytes.length)
			return pos;
		int start = pos + 2;
		int length = bytes[pos + 1] & 0xff;
		if (length > 0x80)
		{
			int count = length & 0x7f;
			length = 0;
			for (int i = 0; i < count && start < bytes.length; i++)
				length = (length << 8) | (bytes[start++] & 0xff);
		}
		else if (length == 0x80)
			return pos;
		if (length < 0 || start + length > bytes.length)
			return pos;
		checkTag(bytes[pos] & 0xff);
		tag = bytes[pos] & 0xff;
		end = start + length;
		data = Encoding.copyOf(bytes, start, length);
		int next = end;
		decodeContents(bytes, start);
		return next;
	}

	/** Decodes the contents between pos and end; the default reads the parts or the items. */
	protected int decodeContents(byte[] bytes, int pos)
	{
		Element[] children = parts();
		if (children != null)
		{
			for (Element child : children)
			{
				if (child.optional)
				{
					child.present = pos < end && peekTag(bytes, pos) == child.tag;
					if (!child.present)
						continue;
				}
				pos = child.decode(bytes, pos);
				if (!child.decoded)
					return pos;
			}
		}
		else if (createElement() != null)
		{
			items.clear();
			while (pos < end)
			{
				Element item = createElement();
				pos = item.decode(bytes, pos);
				if (!item.decoded)
					return pos;
				items.add(item);
			}
		}
		else
			pos = end;
		return endDecode(bytes, pos);
	}

	/** Ends the decoding of the contents: complete when they were read up to their end. */
	protected int endDecode(byte[] bytes, int pos)
	{
		decoded = pos == end;
		return end;
	}

	protected static int peekTag(byte[] bytes, int pos)
	{
		return pos < bytes.length ? bytes[pos] & 0xff : -1;
	}

	/** Marks a part as one that may be left out, under its tag. */
	protected static <T extends Element> T optional(T element, int tag)
	{
		element.tag = tag;
		element.optional = true;
		element.present = false;
		return element;
	}
}
