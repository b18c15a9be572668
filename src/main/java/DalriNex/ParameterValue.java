package DalriNex;

/** A value bound to a parameter of a statement (@name or ?), with its type name (null: string). */
class ParameterValue
{
	public String name;
	public String value;
	public String type;

	public ParameterValue(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public ParameterValue(String name, String value, String type)
	{
		this(name, value);
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
