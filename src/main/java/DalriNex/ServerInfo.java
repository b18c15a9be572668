package DalriNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A parsed SQL statement: the table it reads or writes (tableName, tableTerm), its select list (columns), joins and
 * table aliases, all tables it names (tables: name to its alias, "" for none), and its WHERE condition. The subclasses parse the
 * rest of their statement; parseCondition reads a WHERE condition.
 */
class ServerInfo
{
	public String text;
	public String tableName;
	public Term tableTerm;
	public Condition where;
	public ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	public ArrayList<JoinClause> joins = new ArrayList<JoinClause>();
	public Hashtable<String, String> aliases = new Hashtable<String, String>();
	public Hashtable<String, String> tables = new Hashtable<String, String>();
	/** The statement as parsed (this), or null where the text was kept as it is. */
	public Object parsed = this;

	protected ServerInfo createStatement()
	{
		return new ServerInfo();
	}

	public String getText()
	{
		return text;
	}

	public ColumnIndex.StatementType getStatementType()
	{
		return ColumnIndex.StatementType.OTHER;
	}

	public String toSql(SqlFormatter d)
	{
		return text;
	}

	/** Reads the table name at the parser (with an optional alias) and records it. */
	protected String readTable(Parent parent) throws Exception
	{
		Term t = parent.nextToken();
		if (t.isEnd()) throw parent.error("Expected table name but statement ended prematurely.");
		String name = ColumnIndex.strip(t.text);
		tables.put(name, "");
		Term next = parent.peek();
		if (next.equals("AS"))
		{
			parent.nextToken();
			next = parent.peek();
		}
		if (!next.isEnd() && next.tokenType == TokenType.UnquotedStr && !ColumnIndex.isKeyword(next.text))
		{
			parent.nextToken();
			aliases.put(ColumnIndex.strip(next.text), name);
			tables.put(name, ColumnIndex.strip(next.text));
		}
		return name;
	}

	/** condition := term { AND|OR term }; term := NOT term | ( condition ) | value op value. */
	public Condition parseCondition(Parent parent) throws Exception
	{
		Condition left = parseAnd(parent);
		while (parent.peek().equals("OR"))
		{
			parent.nextToken();
			left = new CompositeCondition(left, parseAnd(parent), false);
		}
		return left;
	}

	private Condition parseAnd(Parent parent) throws Exception
	{
		Condition left = parseTerm(parent);
		while (parent.peek().equals("AND"))
		{
			parent.nextToken();
			left = new CompositeCondition(left, parseTerm(parent), true);
		}
		return left;
	}

	private Condition parseTerm(Parent parent) throws Exception
	{
		Term t = parent.peek();
		if (t.equals("NOT"))
		{
			parent.nextToken();
			return new CompositeCondition(parseTerm(parent), null, true);
		}
		if (t.equals("("))
		{
			parent.nextToken();
			Condition c = parseCondition(parent);
			parent.expect(")");
			return c;
		}
		Term column = parseValue(parent);
		Term op = parent.nextToken();
		if (op.isEnd()) throw parent.error("Expected an operator after " + column.text + ".");
		String operator = op.text.toUpperCase();
		Vector<Term> values = new Vector<Term>();
		if (operator.equals("IS"))
		{
			operator = parent.peek().equals("NOT") ? "IS NOT NULL" : "IS NULL";
			if (operator.equals("IS NOT NULL")) parent.nextToken();
			parent.expect("NULL");
			return new ComparisonCondition(column, operator, values);
		}
		if (operator.equals("NOT"))
		{
			operator = "NOT " + parent.nextToken().text.toUpperCase();
		}
		if (operator.endsWith("IN"))
		{
			parent.expect("(");
			do
			{
				values.add(parseValue(parent));
			}
			while (consume(parent, ","));
			parent.expect(")");
		}
		else
		{
			values.add(parseValue(parent));
		}
		return new ComparisonCondition(column, operator, values);
	}

	/**
	 * A value: a literal, a name, a parameter, -number or +number, a function call name(args) (IF(condition, a, b); CAST(a AS type)
	 * and CONVERT(a, type), the type as text), or CASE, read as IF.
	 */
	protected Term parseValue(Parent parent) throws Exception
	{
		Term t = parent.nextToken();
		if (t.isEnd()) throw parent.error("Expected a value but statement ended prematurely.");
		if ((t.equals("-") || t.equals("+")) && parent.peek().tokenType == TokenType.Number) return new Term((t.equals("-") ? "-" : "") + parent.nextToken().text, TokenType.Number);
		if (t.equals("CASE")) return parseWhen(parent, parent.peek().equals("WHEN") ? null : parseExpression(parent));
		if (t.tokenType == TokenType.UnquotedStr && parent.peek().equals("("))
		{
			parent.nextToken();
			t.arguments = new Vector();
			if (!parent.peek().equals(")"))
			{
				do
				{
					t.arguments.add(t.equals("IF") && t.arguments.isEmpty() ? parseCondition(parent) : parseExpression(parent));
					if (consume(parent, "AS") || t.equals("CONVERT") && consume(parent, ","))
					{
						StringBuilder type = new StringBuilder();
						while (!parent.peek().isEnd() && !parent.peek().equals(")")) type.append(type.length() > 0 ? " " : "").append(parent.nextToken().text);
						t.arguments.add(new Term(type.toString(), TokenType.QuotedStr));
					}
				}
				while (consume(parent, ","));
			}
			parent.expect(")");
		}
		return t;
	}

	/** value { + | - value }: each sign the function of the two values around it. */
	private Term parseExpression(Parent parent) throws Exception
	{
		Term left = parseValue(parent);
		while (parent.peek().equals("+") || parent.peek().equals("-"))
		{
			Term sign = parent.nextToken();
			sign.arguments = new Vector();
			sign.arguments.add(left);
			sign.arguments.add(parseValue(parent));
			left = sign;
		}
		return left;
	}

	/** The rest of a CASE [value] WHEN a THEN b ... [ELSE c] END: IF(value = a, b, ...), or IF(a, b, ...) without the value. */
	private Term parseWhen(Parent parent, Term value) throws Exception
	{
		if (!consume(parent, "WHEN"))
		{
			Term otherwise = consume(parent, "ELSE") ? parseExpression(parent) : new Term(Term.NULL_TEXT, TokenType.Null);
			parent.expect("END");
			return otherwise;
		}
		Term t = new Term("IF");
		t.arguments = new Vector();
		Vector<Term> when = new Vector<Term>();
		t.arguments.add(value == null ? parseCondition(parent) : new ComparisonCondition(value, "=", when));
		if (value != null) when.add(parseExpression(parent));
		parent.expect("THEN");
		t.arguments.add(parseExpression(parent));
		t.arguments.add(parseWhen(parent, value));
		return t;
	}

	protected static boolean consume(Parent parent, String word) throws Exception
	{
		if (!parent.peek().equals(word)) return false;
		parent.nextToken();
		return true;
	}
}
