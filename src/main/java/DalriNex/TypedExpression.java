package DalriNex;

/** A SQL expression of a select list (a formula): its text, the type of its value, and size and scale where known. */
class TypedExpression
{
	public String text;
	public String dataType = "string";
	public int length = -1;
	public int precision = -1;

	public TypedExpression(String text)
	{
		this.text = text;
	}
}
