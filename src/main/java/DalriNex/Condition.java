package DalriNex;

/**
 * A WHERE condition of a parsed statement: a comparison or two conditions joined by AND or OR. It is written back
 * as SQL (appendTo), tested on a row (matches), and evaluated alone where it names no column (evaluate: TRUE, FALSE,
 * or null when it depends on the row). Functions in it are called through the connection's FunctionRegistry.
 */
abstract class Condition
{
	/** The functions the condition calls, once bound. */
	protected FunctionRegistry functions;

	public abstract void appendTo(StringBuilder sb, SqlFormatter d);

	/** Whether the row passes the condition; a row of null leaves the columns unknown (null result). */
	public abstract Boolean test(SchemaRow row) throws DataException;

	public void bind(FunctionRegistry functions)
	{
		this.functions = functions;
	}

	public boolean matches(SchemaRow row) throws DataException
	{
		return Boolean.TRUE.equals(test(row));
	}

	public Object evaluate(FunctionRegistry functions) throws DataException
	{
		bind(functions);
		return test(null);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		appendTo(sb, SqlFormatter.DEFAULT);
		return sb.toString();
	}

	/** The value of a term on the row: a literal, a function call, or a column (unknown: null row, or NULL). */
	protected Object valueOf(Term t, SchemaRow row) throws DataException
	{
		if (t == null) return null;
		if (t.arguments != null)
		{
			String[] args = new String[t.arguments.size()];
			for (int i = 0; i < args.length; i++)
			{
				// a condition (IF's first) as true or false
				Object a = t.arguments.get(i);
				if (a instanceof Condition) ((Condition)a).bind(functions);
				Object v = a instanceof Condition ? ((Condition)a).test(row) : valueOf((Term)a, row);
				if (v == UNKNOWN || v == null && a instanceof Condition) return UNKNOWN;
				args[i] = v == null ? null : v.toString();
			}
			if (functions == null) return UNKNOWN;
			return functions.call(t.text, args);
		}
		switch (t.tokenType)
		{
			case QuotedStr:
			case Number:
			case Bool:
				return t.text;
			case Null:
				return null;
			case Parameter:
				return UNKNOWN;
			default:
				if (row == null) return UNKNOWN;
				return columnValue(row, t.text);
		}
	}

	/** The value of a column on the row: under its name as written ("o.Total", a row of a join), else its last part. */
	static String columnValue(SchemaRow row, String name)
	{
		String value = row.get(ColumnIndex.strip(name));
		return value != null ? value : row.get(ColumnIndex.unqualify(name));
	}

	/** The value of a term that depends on a row not given. */
	static final Object UNKNOWN = new Object();

	protected static void appendTerm(StringBuilder sb, Term t, SqlFormatter d)
	{
		if (t.arguments != null && t.tokenType == TokenType.Symbol)
		{
			// a sign between its two values: a + b
			appendTerm(sb, (Term)t.arguments.get(0), d);
			sb.append(' ').append(t.text).append(' ');
			appendTerm(sb, (Term)t.arguments.get(1), d);
		}
		else if (t.arguments != null)
		{
			sb.append(t.text).append('(');
			for (int i = 0; i < t.arguments.size(); i++)
			{
				if (i > 0) sb.append(", ");
				if (t.arguments.get(i) instanceof Condition) ((Condition)t.arguments.get(i)).appendTo(sb, d);
				else appendTerm(sb, (Term)t.arguments.get(i), d);
			}
			sb.append(')');
		}
		else if (t.tokenType == TokenType.QuotedStr) sb.append('\'').append(t.text.replace("'", "''")).append('\'');
		else if (t.tokenType == TokenType.UnquotedStr) sb.append(d.quote(ColumnIndex.strip(t.text)));
		else sb.append(t.text);
	}
}
