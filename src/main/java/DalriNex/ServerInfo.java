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

	/** A value: a literal, a name, a parameter, -number or +number, or a function call name(args). */
	protected Term parseValue(Parent parent) throws Exception
	{
		Term t = parent.nextToken();
		if (t.isEnd()) throw parent.error("Expected a value but statement ended prematurely.");
		if ((t.equals("-") || t.equals("+")) && parent.peek().tokenType == TokenType.Number) return new Term((t.equals("-") ? "-" : "") + parent.nextToken().text, TokenType.Number);
		if (t.tokenType == TokenType.UnquotedStr && parent.peek().equals("("))
		{
			parent.nextToken();
			t.arguments = new Vector();
			if (!parent.peek().equals(")"))
			{
				do
				{
					t.arguments.add(parseValue(parent));
				}
				while (consume(parent, ","));
			}
			parent.expect(")");
		}
		return t;
	}

	protected static boolean consume(Parent parent, String word) throws Exception
	{
		if (!parent.peek().equals(word)) return false;
		parent.nextToken();
		return true;
	}
}
