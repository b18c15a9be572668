package DalriNex;

/** A data type asked for by name. */
class TypeName
{
	public String name;
}
