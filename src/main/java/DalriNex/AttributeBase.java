package DalriNex;

/** The cloneable base of a directory (LDAP) attribute. */
class AttributeBase implements Cloneable
{
	static final String DEFAULT_VALUE = "";

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
