package DalriNex;

import java.util.Vector;
import java.util.regex.Pattern;

/** Applies parsed WHERE conditions and LIKE masks to rows of named values, case apart as MySQL does. */
class RowFilter
{
	/** Whether the row meets the condition (none: every row). */
	static boolean matches(Condition c, SchemaRow r, String nameColumn) throws DataException
	{
		return c == null || c.matches(r);
	}

	/** The value the condition gives the column through "column = value" (under AND), or null. */
	static String getConditionValue(Condition c, String column, SchemaQueryBase query)
	{
		if (c instanceof CompositeCondition && ((CompositeCondition)c).and)
		{
			String v = getConditionValue(((CompositeCondition)c).left, column, query);
			return v != null ? v : getConditionValue(((CompositeCondition)c).right, column, query);
		}
		if (c instanceof ComparisonCondition)
		{
			ComparisonCondition cc = (ComparisonCondition)c;
			if (cc.column != null && cc.column.equals(column) && cc.operator.equals("="))
				return literal(cc.values.get(0));
		}
		return null;
	}

	/** Adds to out the rows whose column has a value that matches the LIKE mask (none: any value). */
	static void filterByColumn(SchemaRow[] rows, String column, String mask, Vector out)
	{
		for (SchemaRow r : rows)
		{
			String value = r.get(column);
			if (!StringUtil.isEmpty(value) && (mask == null || like(value, mask)))
				out.add(r);
		}
	}

	/** The value of a literal term: a string or number, or null for NULL. */
	static String literal(Term t)
	{
		return t.isNull() || t.text == null ? null : t.text;
	}

	static boolean like(String value, String mask)
	{
		StringBuilder re = new StringBuilder();
		for (char ch : mask.toCharArray())
			re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}
}
