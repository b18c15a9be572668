package DalriNex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs parsed statements over the scripts of a connection: a SELECT calls the table's script (GET, the equality
 * conditions of the WHERE as inputs), then keeps the rows that pass the WHERE, sorts them and takes the page
 * (OFFSET/LIMIT); INSERT (POST), UPDATE (MERGE) and DELETE call it with the values as inputs, once a row for
 * UPDATE and DELETE (the rows the WHERE selects, their keys as inputs).
 */
class SchemaType
{
	/** Which columns: as the provider shows them (ADO_NET_SCHEMA) or as the scripts declare them (SYS_SCRIPT_SCHEMA). */
	enum Kind
	{
		ADO_NET_SCHEMA, SYS_SCRIPT_SCHEMA
	}

	private final Connection2 connection;

	/** The positional placeholders ("?") of the values already given their parameters. */
	private int placeholders;

	public SchemaType(Connection2 connection)
	{
		this.connection = connection;
	}

	public QueryResultSet createResultSet(ColumnIndex query, List<ParameterValue> params) throws Exception
	{
		if (query.statement == null) throw query.getError() != null ? query.getError() : new DataException("SQLParser", "The query could not be processed.");
		query = connection.prepareQuery(query);
		connection.activeQuery = new QueryContext(query);
		connection.activeQuery.parameters = params;
		connection.bindQueryParams(query);
		connection.startTime = System.currentTimeMillis();
		connection.rowsReturned = 0;
		ServerInfo s = query.statement;
		List<SchemaRow> columns = new ArrayList<SchemaRow>(connection.getColumns(s.tableName, Kind.ADO_NET_SCHEMA));
		for (JoinClause join : s.joins) columns.addAll(connection.getColumns(join.tableName, Kind.ADO_NET_SCHEMA));
		// each column of the select list, INSERT or SET is one of a table the statement reads ("The column [..] does not exist")
		new ColumnCollection(query, connection);
		prepare(s, columns, params);
		String script = connection.getRsdPath(s.tableName, true);
		if (query.getSelect() != null) return select(query.getSelect(), columns, script);
		// GETDELETED FROM t [WHERE ...]: the rows the script answers for the GETDELETED method (the deleted rows' keys)
		if (query.getDeletedClause() != null) return new QueryResultSet(filter(connection.executeCall(script, inputsOf(s.where), 4, RequestType.CALL_TABLE_DATA), s.where), columns, null);
		ModifyStatement m = query.getModification();
		if (m == null) throw new DataException("QueryException", "The statement is not supported: " + query.getSql());
		QueryResultSet result = new QueryResultSet(new ArrayList<SchemaRow>(), columns, null);
		if (m.kind == ColumnIndex.StatementType.INSERT)
		{
			Hashtable inputs = new Hashtable();
			placeholders = 0;
			for (int i = 0; i < m.columnNames.size(); i++) putValue(inputs, m.columnNames.get(i), m.values.get(i), params);
			result.rows = connection.executeCall(script, inputs, 1, RequestType.CALL_TABLE_DATA);
			connection.setKeyResultSet(result.rows, columns);
			result.updateCount = 1;
			return result;
		}
		List<SchemaRow> targets = filter(connection.executeCall(script, inputsOf(m.where), 0, RequestType.CALL_TABLE_DATA), m.where);
		result.updateCount = 0;
		for (SchemaRow row : targets)
		{
			Hashtable inputs = new Hashtable();
			for (SchemaRow c : columns)
			{
				String name = c.get("ColumnName");
				if (StringUtil.parseBool(c.get("IsKey"), false) && row.get(name) != null) inputs.put(name, row.get(name));
			}
			placeholders = 0;
			for (int i = 0; i < m.columnNames.size(); i++) putValue(inputs, m.columnNames.get(i), m.values.get(i), params);
			connection.executeCall(script, inputs, m.kind == ColumnIndex.StatementType.UPDATE ? 2 : 3, RequestType.CALL_TABLE_DATA);
			result.updateCount++;
		}
		return result;
	}

	/** Gives the parameters of the WHERE their values, and spells the columns the statement names as the table does. */
	private static void prepare(ServerInfo s, List<SchemaRow> columns, List<ParameterValue> params) throws DataException
	{
		prepare(s.where, columns, params);
		if (!(s instanceof SelectStatement)) return;
		SelectStatement select = (SelectStatement)s;
		for (ColumnInfo c : select.columns)
		{
			if (c.type == ExpressionType.Formula) prepare(c.sqlType, columns, params);
			String name = c.sqlType == null ? canonical(ColumnIndex.unqualify(c.table), columns) : null;
			if (name == null) continue;
			if (c.name.equalsIgnoreCase(name)) c.name = name;
			c.table = respell(c.table, name);
		}
		for (int i = 0; i < select.orderBy.size(); i++)
			if (named(select, select.orderBy.get(i)) == null) select.orderBy.set(i, respell(select.orderBy.get(i), column(select.orderBy.get(i), columns)));
	}

	private static void prepare(Condition c, List<SchemaRow> columns, List<ParameterValue> params) throws DataException
	{
		if (c instanceof CompositeCondition)
		{
			prepare(((CompositeCondition)c).left, columns, params);
			prepare(((CompositeCondition)c).right, columns, params);
		}
		else if (c instanceof ComparisonCondition)
		{
			prepare(((ComparisonCondition)c).column, columns, params);
			for (Term t : ((ComparisonCondition)c).values) prepare(t, columns, params);
		}
	}

	private static void prepare(Term t, List<SchemaRow> columns, List<ParameterValue> params) throws DataException
	{
		if (t == null) return;
		if (t.arguments != null)
			for (Object a : t.arguments)
				if (a instanceof Condition) prepare((Condition)a, columns, params);
				else prepare((Term)a, columns, params);
		else if (t.tokenType == TokenType.Parameter && params != null)
		{
			for (ParameterValue p : params)
				if (("@" + p.name).equalsIgnoreCase(t.text) || p.name.equalsIgnoreCase(t.text))
				{
					t.tokenType = p.value == null ? TokenType.Null : TokenType.QuotedStr;
					t.text = p.value;
				}
		}
		else if (t.tokenType == TokenType.UnquotedStr) t.text = respell(t.text, column(t.text, columns));
	}

	/** The column of the tables the (dotted) name denotes, as the table spells it; ColumnCollection's error where it names none. */
	private static String column(String name, List<SchemaRow> columns) throws DataException
	{
		String column = canonical(ColumnIndex.unqualify(name), columns);
		if (column == null) throw ErrorFactory.create("QueryException", "The column [{0}] does not exist", new Object[] { ColumnIndex.strip(name) });
		return column;
	}

	/** The item of the select list named name (its alias, else its column), or null. */
	private static ColumnInfo named(SelectStatement select, String name)
	{
		for (ColumnInfo c : select.columns)
			if (c.name.equalsIgnoreCase(name)) return c;
		return null;
	}

	/** The (dotted) name with its last part spelled as the column. */
	private static String respell(String name, String column)
	{
		name = ColumnIndex.strip(name);
		return name.substring(0, name.lastIndexOf('.') + 1) + column;
	}

	/** The name of the table's column that name denotes, case apart; null where it names none. */
	private static String canonical(String name, List<SchemaRow> columns)
	{
		for (SchemaRow c : columns)
			if (name != null && name.equalsIgnoreCase(c.get("ColumnName"))) return c.get("ColumnName");
		return null;
	}

	private void putValue(Hashtable inputs, String column, Term value, List<ParameterValue> params) throws DataException
	{
		String v = value.text;
		if (value.tokenType == TokenType.Parameter && params != null)
		{
			int index = 0;
			for (ParameterValue p : params)
				if (value.text.equals("?") ? index++ == placeholders : ("@" + p.name).equalsIgnoreCase(value.text) || p.name.equalsIgnoreCase(value.text)) v = p.value;
			if (value.text.equals("?")) placeholders++;
		}
		else if (value.tokenType == TokenType.Null) v = null;
		if (v != null) inputs.put(column, v);
	}

	/** The equality conditions ANDed at the top of the WHERE, as inputs of the script. */
	private static Hashtable inputsOf(Condition where)
	{
		Hashtable inputs = new Hashtable();
		collect(where, inputs);
		return inputs;
	}

	private static void collect(Condition c, Hashtable inputs)
	{
		if (c instanceof CompositeCondition && ((CompositeCondition)c).and && ((CompositeCondition)c).right != null)
		{
			collect(((CompositeCondition)c).left, inputs);
			collect(((CompositeCondition)c).right, inputs);
		}
		else if (c instanceof ComparisonCondition)
		{
			ComparisonCondition cc = (ComparisonCondition)c;
			Term v = cc.values.size() == 1 ? cc.values.get(0) : null;
			if (cc.operator.equals("=") && cc.column != null && cc.column.tokenType == TokenType.UnquotedStr && cc.column.arguments == null
				&& v != null && (v.tokenType == TokenType.QuotedStr || v.tokenType == TokenType.Number))
				inputs.put(ColumnIndex.unqualify(cc.column.text), v.text);
		}
	}

	private static List<SchemaRow> filter(List<SchemaRow> rows, Condition where) throws DataException
	{
		if (where == null) return rows;
		List<SchemaRow> result = new ArrayList<SchemaRow>();
		for (SchemaRow row : rows) if (where.matches(row)) result.add(row);
		return result;
	}

	private QueryResultSet select(SelectStatement select, List<SchemaRow> columns, String script) throws Exception
	{
		// a join reads all rows of each of its tables, their values also under the table's alias ("c.Id")
		List<SchemaRow> rows = readAll(script, select.joins.isEmpty() ? inputsOf(select.where) : new Hashtable());
		if (!select.joins.isEmpty()) qualify(rows, select, select.tableName);
		for (JoinClause join : select.joins)
			rows = join(rows, join, qualify(readAll(connection.getRsdPath(join.tableName, true), new Hashtable()), select, join.tableName));
		List<SchemaRow> result = select(select, filter(rows, select.where));
		connection.setLastResults(select.tableName, result);
		return new QueryResultSet(result, columns, null);
	}

	/** The select list over the rows (COUNT(*) alone: their number), by the ORDER BY, DISTINCT, and the page (OFFSET/LIMIT). */
	List<SchemaRow> select(SelectStatement select, List<SchemaRow> rows) throws DataException
	{
		ColumnInfo first = select.columns.get(0);
		if (select.columns.size() == 1 && first.sqlType != null && first.sqlType.arguments != null && first.sqlType.text.equalsIgnoreCase("COUNT"))
		{
			// COUNT(*) alone: one row, the number of rows the WHERE keeps
			SchemaRow count = ItemFactory.createItem();
			count.setValue(first.name, "" + rows.size());
			rows = new ArrayList<SchemaRow>();
			rows.add(count);
			return rows;
		}
		for (int k = select.orderBy.size() - 1; k >= 0; k--)
		{
			// by the item of the select list the key names (its alias), else by the column
			ColumnInfo by = named(select, select.orderBy.get(k));
			final java.util.Map<SchemaRow, String> keys = new java.util.IdentityHashMap<SchemaRow, String>();
			for (SchemaRow row : rows) keys.put(row, value(by != null ? by : new ColumnInfo(null, select.orderBy.get(k)), row));
			final boolean desc = select.descending.get(k);
			Collections.sort(rows, (a, b) -> {
				String x = keys.get(a), y = keys.get(b);
				int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
				return desc ? -c : c;
			});
		}
		List<SchemaRow> result = new ArrayList<SchemaRow>();
		for (SchemaRow row : rows)
		{
			if (select.columns.size() == 1 && select.columns.get(0).table.endsWith("*"))
			{
				result.add(row);
				continue;
			}
			SchemaRow out = ItemFactory.createItem();
			for (ColumnInfo c : select.columns)
			{
				String value = value(c, row);
				if (value != null) out.setValue(c.name, value);
			}
			result.add(out);
		}
		if (select.distinct)
		{
			// DISTINCT: a row with the values of an earlier row is left out
			java.util.Map<String, SchemaRow> distinct = new java.util.LinkedHashMap<String, SchemaRow>();
			for (SchemaRow row : result)
			{
				StringBuilder key = new StringBuilder();
				for (String name : row.getNames()) key.append(name).append('=').append(row.get(name)).append('\n');
				distinct.putIfAbsent(key.toString(), row);
			}
			result = new ArrayList<SchemaRow>(distinct.values());
		}
		int from = Math.min(select.offset, result.size());
		int to = select.limit < 0 ? result.size() : Math.min(result.size(), from + select.limit);
		return new ArrayList<SchemaRow>(result.subList(from, to));
	}

	/** The value of an item of the select list on a row: its expression's (functions of the connection), else its column's. */
	private String value(ColumnInfo c, SchemaRow row) throws DataException
	{
		if (c.sqlType == null || c.type == ExpressionType.Column) return Condition.columnValue(row, c.table);
		Condition probe = new ComparisonCondition(c.sqlType, "IS NOT NULL", new ArrayList<Term>());
		probe.bind(connection.functionRegistry);
		Object v = probe.valueOf(c.sqlType, row);
		return v == null || v == Condition.UNKNOWN ? null : v.toString();
	}

	/** The rows the script answers for GET with the inputs, with its further pages (rows@next) read by refreshRows. */
	private List<SchemaRow> readAll(String script, Hashtable inputs) throws Exception
	{
		List<SchemaRow> rows = connection.executeCall(script, inputs, 0, RequestType.CALL_TABLE_DATA);
		if (rows.size() > 0) connection.setNextPage(rows.get(rows.size() - 1), inputs, script, connection.activeQuery);
		QueryResultSet pages = new QueryResultSet(rows, null, rows.size() > 0 ? connection.nextPage : null);
		while (pages.nextPage != null) rows.addAll(connection.refreshRows(pages));
		return rows;
	}

	/** The rows with each value also under the table's alias, else its name: "c.Id". */
	private static List<SchemaRow> qualify(List<SchemaRow> rows, SelectStatement select, String table)
	{
		String prefix = StringUtil.orDefault(select.tables.get(table), table) + ".";
		for (SchemaRow row : rows)
			for (String name : row.getNames()) if (name.indexOf('.') < 0) row.put(prefix + name, row.get(name));
		return rows;
	}

	/**
	 * Each row with each row of the joined table that the ON keeps; LEFT JOIN keeps a row that none joins, alone, RIGHT
	 * JOIN a joined row that joins none.
	 */
	private static List<SchemaRow> join(List<SchemaRow> rows, JoinClause join, List<SchemaRow> joined) throws DataException
	{
		List<SchemaRow> result = new ArrayList<SchemaRow>(), unjoined = new ArrayList<SchemaRow>(joined);
		for (SchemaRow left : rows)
		{
			int count = result.size();
			for (SchemaRow right : joined)
			{
				SchemaRow row = ItemFactory.createItem();
				row.addAll(right);
				row.addAll(left);
				if (join.on != null && !join.on.matches(row)) continue;
				result.add(row);
				unjoined.remove(right);
			}
			if (count == result.size() && join.kind.equals("LEFT")) result.add(left);
		}
		if (join.kind.equals("RIGHT")) result.addAll(unjoined);
		return result;
	}

	private static int compare(String x, String y)
	{
		try
		{
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		}
		catch (NumberFormatException ex)
		{
			return x.compareToIgnoreCase(y);
		}
	}
}
