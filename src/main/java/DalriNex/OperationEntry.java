package DalriNex;

/** An operation the engine can run: its class, the short name it is called by and the library it comes from. */
class OperationEntry
{
	private final String name;
	private final String shortName;
	private final String library;

	public OperationEntry(String name, String shortName, String library)
	{
		this.name = name;
		this.shortName = shortName;
		this.library = library;
	}

	/** The name of the class of the operation. */
	public String getName()
	{
		return name;
	}

	public String getShortName()
	{
		return shortName;
	}

	public String getLibrary()
	{
		return library;
	}
}
