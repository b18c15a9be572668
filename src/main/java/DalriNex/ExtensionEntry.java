package DalriNex;

/** An X.509 Extension: its OID, the critical flag (left out when false) and the DER value. */
class ExtensionEntry extends Element
{
	ObjectIdentifier extnId = new ObjectIdentifier();
	Element critical = optional(new Element(), 1);
	ContentBytes extnValue = new ContentBytes();

	ExtensionEntry()
	{
		tag = 0x30;
	}

	@Override
	protected Element[] parts()
	{
		return new Element[]{extnId, critical, extnValue};
	}
}
