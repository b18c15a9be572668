package DalriNex;

/** A column of a script, as its rsb:info declares it. */
class FieldInfo
{
	public String name;
	public String alias;
	public String description;
	public String dataType;
	public String size;
	public String isKey;
	public String hidden;
}
