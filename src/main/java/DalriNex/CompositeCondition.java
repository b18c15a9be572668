package DalriNex;

/** Two conditions joined by AND or OR; NOT is a composite whose right side is null. */
class CompositeCondition extends Condition
{
	public Condition left;
	public Condition right;
	public boolean and;

	public CompositeCondition(Condition left, Condition right, boolean and)
	{
		this.left = left;
		this.right = right;
		this.and = and;
	}

	public void bind(FunctionRegistry functions)
	{
		super.bind(functions);
		left.bind(functions);
		if (right != null) right.bind(functions);
	}

	public void appendTo(StringBuilder sb, SqlFormatter d)
	{
		if (right == null)
		{
			sb.append("NOT (");
			left.appendTo(sb, d);
			sb.append(')');
			return;
		}
		sb.append('(');
		left.appendTo(sb, d);
		sb.append(and ? " AND " : " OR ");
		right.appendTo(sb, d);
		sb.append(')');
	}

	public Boolean test(SchemaRow row) throws DataException
	{
		Boolean a = left.test(row);
		if (right == null) return a == null ? null : !a;
		Boolean b = right.test(row);
		if (and) return Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b) ? Boolean.FALSE : a == null || b == null ? null : Boolean.TRUE;
		return Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b) ? Boolean.TRUE : a == null || b == null ? null : Boolean.FALSE;
	}
}
