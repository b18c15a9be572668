package DalriNex;

/** An element inside rsb:info (as attr, input or output): part of the info, not run as a template. */
class InfoPart
{
	boolean enabled = false;
	private final ParsedTokens node;

	public InfoPart(ParsedTokens node)
	{
		this.node = node;
	}

	/** The element's source, once enabled. */
	public String render(Connection3 context) throws DataException
	{
		return enabled ? node.getText() : "";
	}
}
