package DalriNex;

/** A select-list item that is a parameter (@name): its value comes from the statement's parameters. */
class ParameterColumn extends ColumnInfo
{
	public ParameterColumn(String name)
	{
		super(name, name);
		type = ExpressionType.Constant;
	}
}
