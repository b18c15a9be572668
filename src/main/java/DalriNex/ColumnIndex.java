package DalriNex;

import java.util.List;

/**
 * A SQL text and the statement parsed from it (statement; null where the text could not be parsed, with the
 * reason in getError): SELECT, INSERT, UPDATE, DELETE, GETDELETED FROM, or CALL/EXEC procedure(args).
 */
class ColumnIndex
{
	enum StatementType
	{
		SELECT, INSERT, UPDATE, DELETE, GETDELETED, CALL, OTHER
	}

	/** The columns of a CREATE TABLE statement. */
	static class Definitions
	{
		public List<ColumnDefinition2> columns;
	}

	private static final String KEYWORDS = ",SELECT,FROM,WHERE,AND,OR,NOT,ORDER,BY,GROUP,LIMIT,OFFSET,JOIN,INNER,LEFT,RIGHT,CROSS,OUTER,ON,AS,SET,VALUES,INTO,";

	private final String sql;
	public ServerInfo statement;
	private Exception error;
	private Definitions definitions;

	private ColumnIndex(String sql)
	{
		this.sql = sql;
	}

	/** Parses the SQL; an error is kept (getError) and statement stays null. */
	static ColumnIndex parse(String sql)
	{
		ColumnIndex index = new ColumnIndex(sql);
		try
		{
			index.statement = index.read(new Parent(sql));
			index.statement.text = sql;
		}
		catch (Exception ex)
		{
			index.error = ex;
		}
		return index;
	}

	/** Parses the SQL; with strict, an error is thrown. */
	static ColumnIndex parse(String sql, boolean strict) throws Exception
	{
		ColumnIndex index = parse(sql);
		if (strict && index.error != null) throw index.error;
		return index;
	}

	private ServerInfo read(Parent parent) throws Exception
	{
		Term t = parent.nextToken();
		if (t.equals("SELECT")) return new SelectStatement(parent);
		if (t.equals("INSERT")) return new ModifyStatement(StatementType.INSERT, parent);
		if (t.equals("UPDATE")) return new ModifyStatement(StatementType.UPDATE, parent);
		if (t.equals("DELETE")) return new ModifyStatement(StatementType.DELETE, parent);
		if (t.equals("GETDELETED")) return new GetDeletedStatement(parent);
		if (t.equals("CALL") || t.equals("EXEC") || t.equals("EXECUTE")) t = parent.nextToken();
		if (t.isEnd()) return new TokenQuery(parent);
		ServerInfo call = new ServerInfo()
		{
			public ColumnIndex.StatementType getStatementType()
			{
				return StatementType.CALL;
			}
		};
		call.tableName = strip(t.text);
		call.tableTerm = t;
		t.arguments = new java.util.Vector();
		if (ServerInfo.consume(parent, "("))
		{
			if (!parent.peek().equals(")"))
			{
				do
				{
					t.arguments.add(call.parseValue(parent));
				}
				while (ServerInfo.consume(parent, ","));
			}
			parent.expect(")");
		}
		return call;
	}

	public String getSql()
	{
		return sql;
	}

	public Exception getError()
	{
		return error;
	}

	public SelectStatement getSelect()
	{
		return statement instanceof SelectStatement ? (SelectStatement)statement : null;
	}

	public ModifyStatement getModification()
	{
		return statement instanceof ModifyStatement ? (ModifyStatement)statement : null;
	}

	/** The query an INSERT ... SELECT reads its rows from, else null. */
	public SelectStatement getSource()
	{
		return getModification() == null ? null : getModification().select;
	}

	public GetDeletedStatement getDeletedClause()
	{
		return statement instanceof GetDeletedStatement ? (GetDeletedStatement)statement : null;
	}

	public Definitions getColumnDefinitions()
	{
		return definitions;
	}

	/** The statement written back as SQL. */
	public String rewriteSql()
	{
		return statement == null ? sql : statement.toSql(SqlFormatter.DEFAULT);
	}

	/** The last part of a dotted name, without its quotes. */
	static String unqualify(String name)
	{
		if (name == null) return null;
		name = strip(name);
		int p = name.lastIndexOf('.');
		return p < 0 ? name : name.substring(p + 1);
	}

	/** The name without the [], `` or "" around each of its dotted parts. */
	static String strip(String name)
	{
		if (name == null || name.indexOf('[') < 0 && name.indexOf('`') < 0) return name;
		return name.replaceAll("[\\[\\]`]", "");
	}

	static boolean isKeyword(String word)
	{
		return KEYWORDS.contains("," + word.toUpperCase() + ",");
	}
}
