package DalriNex;

import java.util.List;

/** The value a parameter of a select list takes: the parameter's name and the table it is read against. */
class ParameterBinder
{
	public final ParameterColumn column;
	public final String table;
	public String value;

	private ParameterBinder(ParameterColumn column, String table)
	{
		this.column = column;
		this.table = table;
	}

	static ParameterBinder create(ParameterColumn column, FunctionRegistry functions, String table, List<SchemaRow> tableColumns)
	{
		return new ParameterBinder(column, table);
	}
}
