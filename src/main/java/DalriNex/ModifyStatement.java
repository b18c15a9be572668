package DalriNex;

import java.util.ArrayList;

/** INSERT INTO t [(c, ...)] VALUES (v, ...) | INSERT INTO t SELECT ...; UPDATE t SET c = v, ... [WHERE]; DELETE FROM t [WHERE]. */
class ModifyStatement extends ServerInfo
{
	public ColumnIndex.StatementType kind;
	public ArrayList<String> columnNames = new ArrayList<String>();
	public ArrayList<Term> values = new ArrayList<Term>();
	/** The SELECT of an INSERT ... SELECT. */
	public SelectStatement select;

	public ModifyStatement(ColumnIndex.StatementType kind, Parent parent) throws Exception
	{
		this.kind = kind;
		if (kind == ColumnIndex.StatementType.INSERT)
		{
			parent.expect("INTO");
			tableName = readTable(parent);
			if (consume(parent, "("))
			{
				do
				{
					columnNames.add(ColumnIndex.strip(parent.nextToken().text));
				}
				while (consume(parent, ","));
				parent.expect(")");
			}
			if (consume(parent, "SELECT")) select = new SelectStatement(parent);
			else
			{
				parent.expect("VALUES");
				parent.expect("(");
				do
				{
					values.add(parseValue(parent));
				}
				while (consume(parent, ","));
				parent.expect(")");
			}
		}
		else if (kind == ColumnIndex.StatementType.UPDATE)
		{
			tableName = readTable(parent);
			parent.expect("SET");
			do
			{
				columnNames.add(ColumnIndex.strip(parent.nextToken().text));
				parent.expect("=");
				values.add(parseValue(parent));
			}
			while (consume(parent, ","));
			if (consume(parent, "WHERE")) where = parseCondition(parent);
		}
		else
		{
			parent.expect("FROM");
			tableName = readTable(parent);
			if (consume(parent, "WHERE")) where = parseCondition(parent);
		}
		for (String c : columnNames) columns.add(new ColumnInfo(c, c));
		if (!parent.peek().isEnd() && !parent.peek().equals(";")) throw parent.error("Unexpected token encountered: [" + parent.peek().text + "].");
	}

	public ColumnIndex.StatementType getStatementType()
	{
		return kind;
	}

	public String toSql(SqlFormatter d)
	{
		StringBuilder sb = new StringBuilder();
		if (kind == ColumnIndex.StatementType.INSERT)
		{
			sb.append("INSERT INTO ").append(d.quote(tableName));
			for (int i = 0; i < columnNames.size(); i++) sb.append(i == 0 ? " (" : ", ").append(d.quote(columnNames.get(i)));
			if (columnNames.size() > 0) sb.append(')');
			if (select != null) return sb.append(' ').append(select.toSql(d)).toString();
			sb.append(" VALUES (");
			for (int i = 0; i < values.size(); i++)
			{
				if (i > 0) sb.append(", ");
				Condition.appendTerm(sb, values.get(i), d);
			}
			return sb.append(')').toString();
		}
		if (kind == ColumnIndex.StatementType.UPDATE)
		{
			sb.append("UPDATE ").append(d.quote(tableName)).append(" SET ");
			for (int i = 0; i < columnNames.size(); i++)
			{
				if (i > 0) sb.append(", ");
				sb.append(d.quote(columnNames.get(i))).append(" = ");
				Condition.appendTerm(sb, values.get(i), d);
			}
		}
		else sb.append("DELETE FROM ").append(d.quote(tableName));
		if (where != null)
		{
			sb.append(" WHERE ");
			where.appendTo(sb, d);
		}
		return sb.toString();
	}
}
