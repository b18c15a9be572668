package DalriNex;

/** One restriction of a schema rowset request: the parameter name (or none, then its position counts) and its value. */
class RestrictionValue
{
	public String name;
	public Object value;
}
