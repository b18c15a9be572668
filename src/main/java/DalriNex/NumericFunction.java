package DalriNex;

/** A formula function with a numeric value of the given size and scale (-1: not given). */
class NumericFunction extends FormulaFunction
{
	public int size = -1;
	public int scale = -1;

	public NumericFunction(String name)
	{
		super(name);
		description = "double";
	}
}
