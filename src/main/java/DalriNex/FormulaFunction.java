package DalriNex;

/** The function a formula column calls: its name and the type of its value (description). */
class FormulaFunction
{
	public String name;
	public String description = "string";

	public FormulaFunction(String name)
	{
		this.name = name;
	}
}
