package DalriNex;

/** PKCS#7 SignedData; a .p7b bundle carries its certificates under [0]. */
class SignedData extends Element
{
	Version version = new Version();
	Element digestAlgorithms = new Element(0x31);
	ContentInfo contentInfo = new ContentInfo();
	Element certificates = optional(new Element()
	{
		@Override
		protected Element createElement()
		{
			return new Certificate2();
		}
	}, 0xa0);
	Element crls = optional(new Element(), 0xa1);
	Element signerInfos = new Element(0x31);

	SignedData()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{version, digestAlgorithms, contentInfo, certificates, crls, signerInfos};
	}
}
