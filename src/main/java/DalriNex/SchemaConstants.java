package DalriNex;

/** Names with a special meaning in the wire server's privileges. */
class SchemaConstants
{
	/** The user name that stands for any user. */
	public static final String ANY_USER = "%";
}
