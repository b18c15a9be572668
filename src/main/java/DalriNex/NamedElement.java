package DalriNex;

/** A named element of a data model read from XML (an entity set, an entity type): its name, copied by clone. */
class NamedElement implements Cloneable
{
	protected String name = "";

	public NamedElement()
	{
	}

	/** The element of this name; a subclass reads its own attributes of the XML element. */
	public NamedElement(String name, XmlNode attributes)
	{
		this.name = name;
	}
}
