package DalriNex;

import java.util.ArrayList;

/** SELECT [DISTINCT] list FROM table [alias] {[kind] JOIN table [alias] ON cond} [WHERE cond] [ORDER BY ...] [LIMIT n [OFFSET m]]. */
class SelectStatement extends ServerInfo
{
	public boolean distinct;
	public ArrayList<String> orderBy = new ArrayList<String>();
	public ArrayList<Boolean> descending = new ArrayList<Boolean>();
	public int limit = -1;
	public int offset = 0;

	public SelectStatement()
	{
	}

	public SelectStatement(Parent parent) throws Exception
	{
		distinct = consume(parent, "DISTINCT");
		do
		{
			parseColumn(parent);
		}
		while (consume(parent, ","));
		if (consume(parent, "FROM"))
		{
			tableName = readTable(parent);
			while (true)
			{
				Term t = parent.peek();
				String kind = null;
				if (t.equals("INNER") || t.equals("LEFT") || t.equals("RIGHT") || t.equals("CROSS"))
				{
					kind = parent.nextToken().text.toUpperCase();
					consume(parent, "OUTER");
				}
				if (!parent.peek().equals("JOIN"))
				{
					if (kind != null) throw parent.error("Expected JOIN after " + kind + ".");
					break;
				}
				parent.nextToken();
				JoinClause join = new JoinClause();
				if (kind != null) join.kind = kind;
				join.tableName = readTable(parent);
				if (consume(parent, "ON")) join.on = parseCondition(parent);
				joins.add(join);
			}
		}
		if (consume(parent, "WHERE")) where = parseCondition(parent);
		if (consume(parent, "ORDER"))
		{
			parent.expect("BY");
			do
			{
				orderBy.add(ColumnIndex.strip(parent.nextToken().text));
				boolean desc = consume(parent, "DESC");
				if (!desc) consume(parent, "ASC");
				descending.add(desc);
			}
			while (consume(parent, ","));
		}
		if (consume(parent, "LIMIT"))
		{
			limit = Integer.parseInt(parent.nextToken().text);
			if (consume(parent, "OFFSET")) offset = Integer.parseInt(parent.nextToken().text);
			else if (consume(parent, ","))
			{
				// LIMIT offset, count
				offset = limit;
				limit = Integer.parseInt(parent.nextToken().text);
			}
		}
		if (consume(parent, "OFFSET")) offset = Integer.parseInt(parent.nextToken().text);
		if (!parent.peek().isEnd() && !parent.peek().equals(";")) throw parent.error("Unexpected token encountered: [" + parent.peek().text + "].");
	}

	private void parseColumn(Parent parent) throws Exception
	{
		Term t = parseValue(parent);
		ColumnInfo col;
		if (t.arguments != null)
		{
			col = new ColumnInfo(t.text.toUpperCase(), t.text);
			col.type = ExpressionType.Formula;
			col.sqlType = t;
		}
		else if (t.tokenType == TokenType.Parameter)
		{
			col = new ParameterColumn(t.text);
			col.sqlType = t;
		}
		else if (t.tokenType != TokenType.UnquotedStr && t.tokenType != TokenType.Symbol)
		{
			col = new ColumnInfo(t.text, t.text);
			col.type = ExpressionType.Constant;
			col.sqlType = t;
		}
		else
		{
			String source = ColumnIndex.strip(t.text);
			col = new ColumnInfo(ColumnIndex.unqualify(source), source);
		}
		if (consume(parent, "AS")) col.name = ColumnIndex.strip(parent.nextToken().text);
		else if (parent.peek().tokenType == TokenType.UnquotedStr && !ColumnIndex.isKeyword(parent.peek().text))
			col.name = ColumnIndex.strip(parent.nextToken().text);
		columns.add(col);
	}

	public ColumnIndex.StatementType getStatementType()
	{
		return ColumnIndex.StatementType.SELECT;
	}

	@Override
	protected ServerInfo createStatement()
	{
		return new SelectStatement();
	}

	public String toSql(SqlFormatter d)
	{
		StringBuilder sb = new StringBuilder("SELECT ");
		if (distinct) sb.append("DISTINCT ");
		for (int i = 0; i < columns.size(); i++)
		{
			ColumnInfo c = columns.get(i);
			if (i > 0) sb.append(", ");
			if (c.sqlType != null) Condition.appendTerm(sb, c.sqlType, d);
			else sb.append(d.quote(c.table));
			if (c.sqlType != null || !c.name.equals(ColumnIndex.unqualify(c.table))) sb.append(" AS ").append(d.quote(c.name));
		}
		if (tableName != null) sb.append(" FROM ").append(d.quote(tableName));
		for (String alias : aliases.keySet())
			if (aliases.get(alias).equals(tableName)) sb.append(' ').append(d.quote(alias));
		for (JoinClause j : joins)
		{
			sb.append(' ').append(j.kind).append(" JOIN ").append(d.quote(j.tableName));
			for (String alias : aliases.keySet())
				if (aliases.get(alias).equals(j.tableName)) sb.append(' ').append(d.quote(alias));
			if (j.on != null)
			{
				sb.append(" ON ");
				j.on.appendTo(sb, d);
			}
		}
		if (where != null)
		{
			sb.append(" WHERE ");
			where.appendTo(sb, d);
		}
		for (int i = 0; i < orderBy.size(); i++)
			sb.append(i == 0 ? " ORDER BY " : ", ").append(d.quote(orderBy.get(i))).append(descending.get(i) ? " DESC" : "");
		if (limit >= 0) sb.append(" LIMIT ").append(limit);
		if (offset > 0) sb.append(" OFFSET ").append(offset);
		return sb.toString();
	}
}
