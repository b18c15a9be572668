package DalriNex;

/** A formula of a select list: the call (its name and arguments, ColumnInfo each) and the function it calls. */
class Formula
{
	public Term call;
	private final FormulaFunction function;

	public Formula(Term call, FormulaFunction function)
	{
		this.call = call;
		this.function = function;
	}

	public FormulaFunction getFunction()
	{
		return function;
	}
}
