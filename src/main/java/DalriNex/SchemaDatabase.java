package DalriNex;

/** A database the wire server shows to a user (SHOW DATABASES, USE). */
class SchemaDatabase
{
	private final String name;

	public SchemaDatabase(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
