package DalriNex;

/** An input of an action script, as its rsb:info declares it. */
class ActionParamInfo
{
	public String name;
	public String description;
	public String required;
	public String mode;
	public String defaultValue;
}
