package DalriNex;

import java.util.List;

/** column operator value(s): =, <>, !=, <, >, <=, >=, LIKE, NOT LIKE, IN, IS NULL, IS NOT NULL. A null column stands for the name column. */
class ComparisonCondition extends Condition
{
	public Term column;
	public String operator;
	public List<Term> values;

	public ComparisonCondition(Term column, String operator, List<Term> values)
	{
		this.column = column;
		this.operator = operator;
		this.values = values;
	}

	public void appendTo(StringBuilder sb, SqlFormatter d)
	{
		appendTerm(sb, column, d);
		sb.append(' ').append(operator);
		if (operator.endsWith("NULL")) return;
		sb.append(' ');
		if (operator.endsWith("IN")) sb.append('(');
		for (int i = 0; i < values.size(); i++)
		{
			if (i > 0) sb.append(", ");
			appendTerm(sb, values.get(i), d);
		}
		if (operator.endsWith("IN")) sb.append(')');
	}

	public Boolean test(SchemaRow row) throws DataException
	{
		Object left = valueOf(column, row);
		if (left == UNKNOWN) return null;
		String op = operator.toUpperCase();
		if (op.equals("IS NULL")) return left == null;
		if (op.equals("IS NOT NULL")) return left != null;
		boolean any = false;
		for (Term t : values)
		{
			Object right = valueOf(t, row);
			if (right == UNKNOWN) return null;
			if (left == null || right == null) continue;
			if (compare(op.replace("NOT ", ""), left.toString(), right.toString())) any = true;
		}
		return op.startsWith("NOT ") ? !any : any;
	}

	private static boolean compare(String op, String a, String b)
	{
		if (op.equals("LIKE")) return RowFilter.like(a, b);
		int c;
		try
		{
			c = Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		catch (NumberFormatException ex)
		{
			c = a.compareToIgnoreCase(b);
		}
		switch (op)
		{
			case "=": case "IN": return c == 0;
			case "<>": case "!=": return c != 0;
			case "<": return c < 0;
			case ">": return c > 0;
			case "<=": return c <= 0;
			case ">=": return c >= 0;
		}
		return false;
	}
}
