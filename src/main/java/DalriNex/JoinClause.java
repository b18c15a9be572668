package DalriNex;

/** A JOIN of a SELECT: its kind (INNER, LEFT...), table, alias and ON condition. */
class JoinClause
{
	public String kind = "INNER";
	public String tableName;
	public String alias;
	public Condition on;
}
