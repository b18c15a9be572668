package DalriNex;

import java.util.Hashtable;

/** A CsvParser filter: the cell of a column compared with a value by =, !=, <>, <, <=, > or >=. */
class FilterCriterion
{
	private int columnIndex;
	private String operator;
	private String value;

	public FilterCriterion(int columnIndex, String operator, String value)
	{
		this.columnIndex = columnIndex;
		this.operator = operator;
		this.value = value;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public boolean matches2(String cell, Hashtable numbers)
	{
		int rv = CsvUtil.compareValues(cell, value, numbers);
		switch (operator)
		{
			case "<": return rv < 0;
			case "<=": return rv <= 0;
			case ">": return rv > 0;
			case ">=": return rv >= 0;
			case "!=":
			case "<>": return rv != 0;
			default: return rv == 0;
		}
	}
}
