package DalriNex;

/** A column of a result computed by a formula: its expression. */
class FormulaColumn
{
	private final TypedExpression expression;

	public FormulaColumn(TypedExpression expression)
	{
		this.expression = expression;
	}

	public TypedExpression getExpression()
	{
		return expression;
	}
}
