package DalriNex;

class ExtensionsSequence extends ExtensionList
{
	public ExtensionsSequence()
	{
		tag = 0x30;
	}

	@Override
	public void encode(BerEncoder asnEnc) throws ExtensionException
	{
		BerEncoder extBerEnc = new BerEncoder();

		for (int index = 0; index < elements.size(); index++)
		{
			if (!(elements.get(index) instanceof Extension2))
			{
				throw new ExtensionException(222, "Type validation error in Extensions.");
			}
			((Extension2)elements.get(index)).encode(extBerEnc);
		}

		extBerEnc.encodeTag(tag);
		asnEnc.write(extBerEnc.toByteArray());
	}

	@Override
	protected Element createElement()
	{
		return new Extension2();
	}
}
