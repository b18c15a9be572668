package DalriNex;

import java.util.function.ToDoubleFunction;

/**
 * The parsed expression of the EXPR function: numbers, ? (the next argument), ( ), unary -, * /, + -, and one
 * comparison (==, !=, >, <, >=, <=), which makes the value true or false.
 * ExprFunction names it Expression, a name the script engine's template expression uses; so this one has its own.
 * Parse and evaluation errors are ExtensionExceptions.
 */
final class ArithmeticExpression
{
	private static final String[] COMPARISONS = { "==", "!=", ">=", "<=", ">", "<" };

	private final String text;
	private int pos = 0;
	private int params = 0;
	private boolean comparison = false;
	private final ToDoubleFunction<String[]> root;

	private ArithmeticExpression(String text)
	{
		this.text = text;
		root = comparison();
		if (!accept("")) throw error();
	}

	public static ArithmeticExpression parse(String text)
	{
		return new ArithmeticExpression(text);
	}

	/** The value of the expression, the ? taking args in order. */
	public String evaluate(String[] args)
	{
		double value = root.applyAsDouble(args);
		return comparison ? String.valueOf(value != 0) : StringUtil.formatNumber(value);
	}

	private ToDoubleFunction<String[]> comparison()
	{
		ToDoubleFunction<String[]> l = sum();
		for (String op : COMPARISONS)
		{
			if (!accept(op)) continue;
			ToDoubleFunction<String[]> r = sum();
			comparison = true;
			switch (op)
			{
				case "==": return a -> l.applyAsDouble(a) == r.applyAsDouble(a) ? 1 : 0;
				case "!=": return a -> l.applyAsDouble(a) != r.applyAsDouble(a) ? 1 : 0;
				case ">=": return a -> l.applyAsDouble(a) >= r.applyAsDouble(a) ? 1 : 0;
				case "<=": return a -> l.applyAsDouble(a) <= r.applyAsDouble(a) ? 1 : 0;
				case ">": return a -> l.applyAsDouble(a) > r.applyAsDouble(a) ? 1 : 0;
				default: return a -> l.applyAsDouble(a) < r.applyAsDouble(a) ? 1 : 0;
			}
		}
		return l;
	}

	private ToDoubleFunction<String[]> sum()
	{
		ToDoubleFunction<String[]> l = product();
		while (true)
		{
			ToDoubleFunction<String[]> a = l;
			if (accept("+")) { ToDoubleFunction<String[]> r = product(); l = x -> a.applyAsDouble(x) + r.applyAsDouble(x); }
			else if (accept("-")) { ToDoubleFunction<String[]> r = product(); l = x -> a.applyAsDouble(x) - r.applyAsDouble(x); }
			else return l;
		}
	}

	private ToDoubleFunction<String[]> product()
	{
		ToDoubleFunction<String[]> l = unary();
		while (true)
		{
			ToDoubleFunction<String[]> a = l;
			if (accept("*")) { ToDoubleFunction<String[]> r = unary(); l = x -> a.applyAsDouble(x) * r.applyAsDouble(x); }
			else if (accept("/")) { ToDoubleFunction<String[]> r = unary(); l = x -> a.applyAsDouble(x) / r.applyAsDouble(x); }
			else return l;
		}
	}

	private ToDoubleFunction<String[]> unary()
	{
		if (accept("-"))
		{
			ToDoubleFunction<String[]> u = unary();
			return a -> -u.applyAsDouble(a);
		}
		if (accept("("))
		{
			ToDoubleFunction<String[]> e = comparison();
			if (!accept(")")) throw error();
			return e;
		}
		if (accept("?"))
		{
			int i = params++;
			return a -> number(i < a.length ? a[i] : null);
		}
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
		if (start == pos) throw error();
		double value = number(text.substring(start, pos));
		return a -> value;
	}

	private static double number(String s)
	{
		double[] value = new double[1];
		if (s == null || !MathHelper.tryParse(s, value)) throw new ExtensionException("The value [" + s + "] is not a number.");
		return value[0];
	}

	/** Skips blanks, then takes token if it comes next; the empty token matches only the end. */
	private boolean accept(String token)
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
		if (token.isEmpty() ? pos < text.length() : !text.startsWith(token, pos)) return false;
		pos += token.length();
		return true;
	}

	private ExtensionException error()
	{
		return new ExtensionException("Syntax error in the expression at position " + pos + ": " + text);
	}
}
