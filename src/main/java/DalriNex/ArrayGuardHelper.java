package DalriNex;

/**
 * A helper that skips the default processing when it holds no values
 * and marks the value as not present instead.
 */
class ArrayGuardHelper extends Element
{
	/**
	 * Marks the value as not present and skips the actual processing
	 * if the array has no values.
	 */
	@Override
	public void encode(BerEncoder reader)
		throws ExtensionException
	{
		//only deal with arrays which have non-empty body
		if (items != null && items.size() != 0)
		{
			// execute default processing
			super.encode(reader);
		}
		else
		{
			// A null or empty item list encodes nothing. The element is flagged as not present
			// instead of being written as an empty array.
			setPresent(false);
		}
	}
	
	/**
	 * Executes the default finish processing unless the reader is at its end.
	 */
	@Override
	protected int endDecode(byte[] reader, int pos)
	{
		// Decoding is delegated only while bytes remain before end. At the end the element is
		// marked decoded and end becomes the new position.
		if (pos < end)
			return super.endDecode(reader, pos);
		decoded = true;
		return end;
	}
	
}
