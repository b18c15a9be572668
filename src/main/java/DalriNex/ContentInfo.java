package DalriNex;

/** PKCS#7 ContentInfo: a content type and the content under [0], read by its type (data, signedData, encryptedData). */
class ContentInfo extends Element
{
	ObjectIdentifier contentType = new ObjectIdentifier();
	TaggedValue content = new TaggedValue(0xa0);

	ContentInfo()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{contentType, content};
	}

	@Override
	protected int decodeContents(byte[] bytes, int pos)
	{
		pos = contentType.decode(bytes, pos);
		if (!contentType.decoded)
			return pos;
		if (contentType.value.equals("1.2.840.113549.1.7.1"))
			content.value = new ContentBytes();
		else if (contentType.value.equals("1.2.840.113549.1.7.2"))
			content.value = new SignedData();
		else if (contentType.value.equals("1.2.840.113549.1.7.6"))
			content.value = new Pkcs7EncryptedData();
		else
			content.value = new Element();
		content.setPresent(pos < end);
		if (content.isPresent())
			pos = content.decode(bytes, pos);
		return endDecode(bytes, pos);
	}
}
