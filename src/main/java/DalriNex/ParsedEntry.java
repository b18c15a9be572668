package DalriNex;

/** One attribute of a parsed tag: its name without the prefix, its prefix ("" for none) and its value. */
class ParsedEntry
{
	private final String type;
	private final String name;
	private final String value;

	public ParsedEntry(String qualifiedName, String value)
	{
		int colon = qualifiedName.indexOf(':');
		this.type = colon < 0 ? "" : qualifiedName.substring(0, colon);
		this.name = qualifiedName.substring(colon + 1);
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	/** The prefix of the attribute name (as "xs" in xs:type), or "". */
	public String getType()
	{
		return type;
	}
}
