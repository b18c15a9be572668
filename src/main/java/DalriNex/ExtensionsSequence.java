/*
 * Encodes a SEQUENCE (tag 0x30) of extension entries: each item is encoded into a separate
 * encoder, the result is wrapped with the tag, then appended to the caller's encoder.
 */
package DalriNex;

class ExtensionsSequence extends Element
{
	public ExtensionsSequence()
	{
		tag = 0x30;
	}

	@Override
	public void encode(BerEncoder asnEnc) throws ExtensionException
	{
		BerEncoder extBerEnc = new BerEncoder();

		for (int index = 0; index < items.size(); index++)
		{
			// Any item that is not an ExtensionEntry aborts with error 222 before anything reaches
			// asnEnc.
			if (!(items.get(index) instanceof ExtensionEntry))
			{
				throw new ExtensionException(222, "Type validation error in Extensions.");
			}
			((ExtensionEntry)items.get(index)).encode(extBerEnc);
		}

		extBerEnc.wrap(tag);
		asnEnc.write(extBerEnc.toByteArray());
	}

	@Override
	protected Element createElement()
	{
		return new ExtensionEntry();
	}
}
