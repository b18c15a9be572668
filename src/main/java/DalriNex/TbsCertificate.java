package DalriNex;

/** X.509 TBSCertificate, the signed part of a certificate. */
class TbsCertificate extends Element
{
	TaggedValue version = optional(new TaggedValue(0xa0), 0xa0);
	IntegerElement serialNumber = new IntegerElement();
	AlgorithmIdentifier signature = new AlgorithmIdentifier();
	RdnSequence issuer = new RdnSequence();
	Validity validity = new Validity();
	RdnSequence subject = new RdnSequence();
	SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo();
	Element issuerUniqueId = optional(new Element(), 0x81);
	Element subjectUniqueId = optional(new Element(), 0x82);
	Element extensions = optional(new Element(), 0xa3);

	TbsCertificate()
	{
		tag = 0x30;
		version.present = true;
		version.value = new Version();
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{version, serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo,
			issuerUniqueId, subjectUniqueId, extensions};
	}
}
