package DalriNex;

/** A parameter of a cache statement: its JDBC type (java.sql.Types), its value and an optional name for the log. */
class QueryParameter
{
	private final int type;
	private final Object value;
	private String name;

	public QueryParameter(int type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
