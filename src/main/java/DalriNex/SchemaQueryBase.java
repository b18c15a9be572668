package DalriNex;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Runs the SQL of a wire session: the statements clients send at login (SET, SELECT @@variable, DATABASE(), ...),
 * USE, SHOW DATABASES and SHOW TABLES itself; SELECT over INFORMATION_SCHEMA or the data, CALL, INSERT, UPDATE and
 * DELETE through the hooks of the subclass. A statement's result is the number of rows it changed, or
 * {database, columns (ColumnDefinition[]), rows (Vector of SchemaRow)}.
 */
abstract class SchemaQueryBase
{
	/** The session's variables and current database. */
	protected SessionVariables catalog;

	/** Whether the statement reads INFORMATION_SCHEMA, whose column names are upper case. */
	private boolean informationSchema;

	/** The columns of a table (COM_FIELD_LIST): a ColumnArray. */
	public abstract Object executeStatement(String commandText, String table, int size) throws SqlException;

	protected abstract Vector listTables(Condition c, String table) throws SqlException;

	protected abstract Vector listViews(Condition c) throws SqlException;

	protected abstract Vector listForeignKeys(String table, Condition c) throws SqlException;

	protected abstract Vector listIndexes(String table, Condition c) throws SqlException;

	protected abstract Vector listColumns(String table, Condition c) throws SqlException;

	protected abstract Object[] buildResultFromTable(String commandText, ColumnDefs tableDef, ArrayList<ParameterValue> parameters, int charsetNumber) throws SqlException;

	protected abstract Object[] executeProcedure(String commandText, Term registryTable, int charsetNumber) throws SqlException;

	protected abstract int executeSettingValue(String commandText, SettingValue tableDef, ArrayList<ParameterValue> parameters) throws SqlException;

	protected abstract int executeTextColumn(String commandText, TextColumn tableDef, ArrayList<ParameterValue> parameters) throws SqlException;

	protected abstract int executeStatementNode(String commandText, StatementNode tableDef, ArrayList<ParameterValue> parameters) throws SqlException;

	protected abstract Vector listProcedures(Condition c) throws SqlException;

	protected abstract Vector listFunctions(Condition c) throws SqlException;

	/** The select list, ORDER BY, DISTINCT and LIMIT of a SELECT over the rows of an INFORMATION_SCHEMA table. */
	protected abstract Vector selectRows(SelectStatement select, Vector rows) throws SqlException;

	/** Runs one statement for the session whose variables are given. */
	public Object execute(SessionVariables catalog, String sql, int charsetNumber) throws SqlException
	{
		this.catalog = catalog;
		String text = sql.trim();
		while (text.endsWith(";"))
			text = text.substring(0, text.length() - 1).trim();
		try
		{
			Parent p = new Parent(text);
			Term first = p.nextToken();
			if (first.equals("SET"))
				return setVariables(p);
			if (first.equals("USE"))
				return useDatabase(name(p.nextToken().text)[0]);
			if (first.equals("SHOW"))
				return show(p);
			if (first.equals("DESCRIBE") || first.equals("DESC"))
				return showTable(p, true, false);
			if (first.equals("SELECT"))
				return select(text, p, charsetNumber);
			if (first.equals("CALL"))
				return executeProcedure(text, procedureCall(p), charsetNumber);
			if (first.equals("INSERT"))
				return executeSettingValue(text, new SettingValue(p), null);
			if (first.equals("UPDATE"))
				return executeTextColumn(text, new TextColumn(p), null);
			if (first.equals("DELETE"))
				return executeStatementNode(text, new StatementNode(p), null);
			throw new ExtensionException("The statement is not supported.");
		}
		catch (SqlException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SqlException(1064, "You have an error in your SQL syntax near '" + text + "': " + ExtensionException.describe(e));
		}
	}

	/** SET [SESSION|GLOBAL] name = value, ...: keeps the values of the session's variables. */
	private Integer setVariables(Parent p) throws Exception
	{
		for (Term t = p.nextToken(); t.text != null; t = p.nextToken())
		{
			if (t.equals("SESSION") || t.equals("GLOBAL") || t.equals("LOCAL") || t.equals(","))
				continue;
			if (!p.peek().equals("="))
				break;
			String name = t.text.replaceFirst("^@@((?i)(session|global|local)\\.)?", "");
			p.expect("=");
			StringBuilder value = new StringBuilder();
			int depth = 0;
			for (Term v = p.peek(); v.text != null && (depth > 0 || !v.equals(",")); v = p.peek())
			{
				depth += v.equals("(") ? 1 : v.equals(")") ? -1 : 0;
				value.append(p.nextToken().text);
			}
			catalog.set(name, RowFilter.literal(new Term(value.toString())));
		}
		return 0;
	}

	/** USE name: the name must be one of the user's databases or INFORMATION_SCHEMA. */
	private Integer useDatabase(String name) throws Exception
	{
		if (name.equalsIgnoreCase("INFORMATION_SCHEMA"))
		{
			catalog.useSchema("information_schema");
			return 0;
		}
		for (String schema : catalog.getSchemaNames())
		{
			if (schema.equalsIgnoreCase(name))
			{
				catalog.useSchema(schema);
				return 0;
			}
		}
		throw new SqlException(1049, "Unknown database '" + name + "'.");
	}

	/** SHOW DATABASES, SHOW [FULL] TABLES [FROM db], each [LIKE 'mask']. */
	private Object[] show(Parent p) throws Exception
	{
		Term t = p.nextToken();
		boolean full = t.equals("FULL");
		if (full)
			t = p.nextToken();
		Vector rows = new Vector();
		if (t.equals("DATABASES") || t.equals("SCHEMAS"))
		{
			String mask = like(p);
			rows.add(row("Database", "information_schema"));
			for (String name : catalog.getSchemaNames())
				rows.add(row("Database", name));
			return result("", new String[] { "Database" }, filter(rows, "Database", mask));
		}
		if (t.equals("COLUMNS") || t.equals("FIELDS") || t.equals("INDEX") || t.equals("INDEXES") || t.equals("KEYS"))
			return showTable(p, t.equals("COLUMNS") || t.equals("FIELDS"), full);
		if (!t.equals("TABLES"))
			throw new ExtensionException("SHOW " + t.text + " is not supported.");
		String saved = catalog.getSchemaName();
		if (p.peek().equals("FROM") || p.peek().equals("IN"))
		{
			p.nextToken();
			useDatabase(name(p.nextToken().text)[0]);
		}
		String column = "Tables_in_" + catalog.getSchemaName();
		String mask = like(p);
		try
		{
			Vector tables = listTables(null, "TABLES");
			Vector views = listViews(null);
			for (Object o : tables)
				rows.add(row(column, ((SchemaRow)o).get("TableName"), "Table_type", "BASE TABLE"));
			for (Object o : views)
				rows.add(row(column, ((SchemaRow)o).get("TableName"), "Table_type", "VIEW"));
		}
		finally
		{
			catalog.useSchema(saved);
		}
		return result(catalog.getSchemaName(), full ? new String[] { column, "Table_type" } : new String[] { column }, filter(rows, column, mask));
	}

	/**
	 * SHOW [FULL] COLUMNS|FIELDS FROM table [FROM db] [LIKE 'mask'] and DESCRIBE table: the rows of the listColumns
	 * hook; SHOW INDEX|INDEXES|KEYS FROM table [FROM db]: those of listIndexes. Each column is the hook's value of its
	 * name in upper case.
	 */
	private Object[] showTable(Parent p, boolean columns, boolean full) throws Exception
	{
		String[] names = !columns ? new String[] { "Table", "Non_unique", "Key_name", "Seq_in_index", "Column_name", "Collation", "Cardinality", "Sub_part", "Packed", "Null", "Index_type", "Comment", "Index_comment" }
			: full ? new String[] { "Field", "Type", "Collation", "Null", "Key", "Default", "Extra", "Privileges", "Comment" } : new String[] { "Field", "Type", "Null", "Key", "Default", "Extra" };
		if (p.peek().equals("FROM") || p.peek().equals("IN"))
			p.nextToken();
		String[] table = name(p.nextToken().text);
		String saved = catalog.getSchemaName();
		Vector rows = new Vector();
		try
		{
			if (p.peek().equals("FROM") || p.peek().equals("IN"))
				p.nextToken();
			if (table.length > 1 || p.peek().text != null && !p.peek().equals("LIKE"))
				useDatabase(table.length > 1 ? table[0] : name(p.nextToken().text)[0]);
			for (Object o : columns ? listColumns(table[table.length - 1], null) : listIndexes(table[table.length - 1], null))
			{
				SchemaRow r = ItemFactory.createItem();
				for (String n : names)
					r.setValue(n, ((SchemaRow)o).get(n.toUpperCase()));
				rows.add(r);
			}
		}
		finally
		{
			catalog.useSchema(saved);
		}
		return result(catalog.getSchemaName(), names, columns ? filter(rows, "Field", like(p)) : rows);
	}

	/** SELECT: of expressions only (no FROM), over INFORMATION_SCHEMA, or over the data. */
	private Object[] select(String text, Parent p, int charsetNumber) throws Exception
	{
		ArrayList<ArrayList<Term>> items = new ArrayList<>();
		ArrayList<Term> item = new ArrayList<>();
		int depth = 0;
		Term t;
		for (t = p.nextToken(); t.text != null && !(depth == 0 && (t.equals("FROM") || t.equals("LIMIT") || t.equals("WHERE"))); t = p.nextToken())
		{
			depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
			if (depth == 0 && t.equals(","))
			{
				items.add(item);
				item = new ArrayList<>();
			}
			else
				item.add(t);
		}
		items.add(item);
		if (!t.equals("FROM"))
			return selectExpressions(items);

		ColumnDefs defs = new ColumnDefs();
		String[] table = name(p.nextToken().text);
		defs.schemaName = table.length > 1 ? table[0] : catalog.getSchemaName();
		defs.tableName = table[table.length - 1];
		informationSchema = "INFORMATION_SCHEMA".equalsIgnoreCase(defs.schemaName);
		if (!informationSchema)
			return buildResultFromTable(text, defs, null, charsetNumber);
		// the statement as the provider's parser reads it, over all the columns of the rows its WHERE keeps
		Parent statement = new Parent(text);
		statement.nextToken();
		SelectStatement select = statement(statement);
		defs.columns.add(new ColumnInfo("*", "*"));
		defs.condition = select.where;
		for (int i = 0; i < select.orderBy.size(); i++)
		{
			String[] column = name(select.orderBy.get(i));
			select.orderBy.set(i, upper(column[column.length - 1]));
			defs.sorts.add(new SortItem(select.orderBy.get(i), select.descending.get(i)));
		}
		String schema = catalog.getSchemaName(), database = catalog.getDatabaseName();
		Object[] result;
		try
		{
			result = buildResultFromTable(text, defs, null, charsetNumber);
		}
		finally
		{
			catalog.setSchemaName(schema);
			catalog.setDatabaseName(database);
		}
		for (ColumnInfo c : select.columns)
			if (c.type == ExpressionType.Column && !c.table.equals("*") && !java.util.Arrays.stream((ColumnDefinition[])result[1]).anyMatch(f -> f.getName().equalsIgnoreCase(c.table)))
				throw new SqlException(2, ErrorFactory.format("The column '{0}' cannot be found in table '{1}'.", new Object[] { c.table, defs.tableName }));
		Vector rows = selectRows(select, (Vector)result[2]);
		if (select.columns.size() == 1 && select.columns.get(0).table.equals("*"))
			return new Object[] { result[0], result[1], rows };
		String[] names = new String[select.columns.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = select.columns.get(i).name;
		return result((String)result[0], names, rows);
	}

	/** SELECT of expressions: @@variables, DATABASE(), USER(), VERSION(), CONNECTION_ID(), literals; each [AS alias]. */
	private Object[] selectExpressions(ArrayList<ArrayList<Term>> items) throws Exception
	{
		String[] names = new String[items.size()];
		String[] values = new String[names.length * 2];
		for (int i = 0; i < names.length; i++)
		{
			ArrayList<Term> item = items.get(i);
			String alias = alias(item);
			StringBuilder expr = new StringBuilder();
			for (Term t : item)
				expr.append(t.text);
			String e = expr.toString(), f = e.toUpperCase();
			String value;
			if (f.startsWith("@@"))
			{
				value = catalog.get(e.replaceFirst("^@@((?i)(session|global|local)\\.)?", ""));
				if (value == null)
					throw new SqlException(1193, "Unknown system variable '" + e.substring(2) + "'.");
			}
			else if (f.equals("DATABASE()") || f.equals("SCHEMA()"))
				value = StringUtil.isEmpty(catalog.getSchemaName()) ? null : catalog.getSchemaName();
			else if (f.equals("USER()") || f.equals("CURRENT_USER()") || f.equals("SESSION_USER()") || f.equals("SYSTEM_USER()"))
				value = catalog.getUserName();
			else if (f.equals("VERSION()"))
				value = catalog.get("version");
			else if (f.equals("CONNECTION_ID()"))
				value = catalog.getSessionId();
			else if (f.equals("LAST_INSERT_ID()"))
				value = "0";
			else if (item.size() == 1)
				value = RowFilter.literal(item.get(0));
			else
				throw new ExtensionException("The expression " + e + " is not supported.");
			names[i] = alias != null ? alias : item.size() == 1 && item.get(0).quoted ? value : e;
			values[2 * i] = names[i];
			values[2 * i + 1] = value;
		}
		Vector rows = new Vector();
		rows.add(row(values));
		return result(catalog.getSchemaName(), names, rows);
	}

	/** Removes a trailing "[AS] alias" from a select item and returns the alias, or null. */
	private static String alias(ArrayList<Term> item)
	{
		int n = item.size();
		boolean as = n >= 3 && item.get(n - 2).equals("AS");
		if (!as && (n != 2 || !item.get(1).text.matches("^[\\w`'\"].*")))
			return null;
		Term alias = item.remove(n - 1);
		if (as)
			item.remove(n - 2);
		return alias.quoted ? alias.text : name(alias.text)[0];
	}

	/** The SELECT (the provider's SelectStatement): names as the table's rows hold them; DATABASE() is the current database. */
	private SelectStatement statement(Parent p) throws Exception
	{
		return new SelectStatement(p)
		{
			protected Term parseValue(Parent parent) throws Exception
			{
				Term t = super.parseValue(parent);
				if (t.arguments != null && (t.equals("DATABASE") || t.equals("SCHEMA")))
					return new Term(catalog.getSchemaName(), TokenType.QuotedStr);
				if (t.arguments != null || t.tokenType != TokenType.UnquotedStr)
					return t;
				String[] column = name(t.text);
				return new Term(upper(column[column.length - 1]));
			}
		};
	}

	/** A column name as the rows of the statement's table hold it. */
	private String upper(String column)
	{
		return informationSchema ? column.toUpperCase() : column;
	}

	/** CALL name[(values)]. */
	private static Term procedureCall(Parent p) throws Exception
	{
		Term call = new Term(name(p.nextToken().text)[0]);
		call.arguments = new Vector();
		if (p.peek().equals("("))
		{
			p.nextToken();
			for (Term t = p.peek(); !t.equals(")"); t = p.peek())
			{
				if (t.text == null)
					throw new ExtensionException("Expected ) at the end of the call.");
				if (t.equals(","))
					p.nextToken();
				else
					call.arguments.add(RowFilter.literal(new ServerInfo().parseValue(p)));
			}
			p.nextToken();
		}
		return call;
	}

	/** [LIKE 'mask'] at the end of a SHOW: the mask, or null. */
	private static String like(Parent p) throws Exception
	{
		if (!p.nextToken().equals("LIKE"))
			return null;
		return RowFilter.literal(p.nextToken());
	}

	/** The parts of a dotted name, without their quotes. */
	static String[] name(String token)
	{
		if (token == null)
			throw new ExtensionException("Expected a name.");
		return token.replaceAll("[`\\[\\]\"]", "").split("\\.");
	}

	private static Vector filter(Vector rows, String column, String mask)
	{
		Vector out = new Vector();
		RowFilter.filterByColumn((SchemaRow[])rows.toArray(new SchemaRow[0]), column, mask, out);
		return out;
	}

	/** A row of name, value pairs. */
	private static SchemaRow row(String... namesAndValues) throws DataException
	{
		SchemaRow r = ItemFactory.createItem();
		for (int i = 0; i < namesAndValues.length; i += 2)
			r.setValue(namesAndValues[i], namesAndValues[i + 1]);
		return r;
	}

	/** A result of text columns. */
	private static Object[] result(String db, String[] names, Vector rows)
	{
		ColumnDefinition[] fields = new ColumnDefinition[names.length];
		for (int i = 0; i < names.length; i++)
			fields[i] = new ColumnDefinition(names[i], "", "", names[i], "", ProtocolHandler.UTF8_GENERAL_CI, 256, 253, 0, 0);
		return new Object[] { db, fields, rows };
	}
}
